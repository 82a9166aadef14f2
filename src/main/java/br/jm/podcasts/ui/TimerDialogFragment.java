/*
 * Shows a keypad dialog for entering a time as hours, minutes and seconds, then reports it in
 * milliseconds to the parent fragment. newInstance stores the color and the type in the arguments,
 * and onCreate reads the type. onCreateView wires the keys, tints the header and the OK button,
 * and resets the digits. Each key press edits the six-character digits string and calls
 * updateDisplay. OK converts the string, calls the parent's listener and dismisses the dialog.
 */
package br.jm.podcasts.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class TimerDialogFragment extends DialogFragment implements View.OnClickListener {
	private TextView display;
	/**
	 * Always six characters from '0' to '9', read as hh, mm and ss. It is package-visible because
	 * TimerClearLongClickListener resets it.
	 */
	String digits;
	/**
	 * Selects which parent listener OK calls: 0 or 1. With any other value, OK only dismisses the
	 * dialog.
	 */
	private int type;
	/**
	 * @param color color of the header and the OK button
	 * @param type 0 reports to a DurationListener parent, 1 to a TimerListener parent
	 * @return new instance
	 */
	public static TimerDialogFragment newInstance(int color, int type) {
		Bundle args = new Bundle();
		args.putInt("color", color);
		args.putInt("type", type);
		TimerDialogFragment f = new TimerDialogFragment();
		f.setArguments(args);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null unless the fragment was built through newInstance or given
		// arguments, so create it with newInstance.
		type = getArguments().getInt("type");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedState) {
		// Window features must be requested before the dialog's content is set, so this call comes
		// before the inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dialog_timer, container, false);
		v.findViewById(R.id.timer_0).setOnClickListener(this);
		v.findViewById(R.id.timer_1).setOnClickListener(this);
		v.findViewById(R.id.timer_2).setOnClickListener(this);
		v.findViewById(R.id.timer_3).setOnClickListener(this);
		v.findViewById(R.id.timer_4).setOnClickListener(this);
		v.findViewById(R.id.timer_5).setOnClickListener(this);
		v.findViewById(R.id.timer_6).setOnClickListener(this);
		v.findViewById(R.id.timer_7).setOnClickListener(this);
		v.findViewById(R.id.timer_8).setOnClickListener(this);
		v.findViewById(R.id.timer_9).setOnClickListener(this);
		View backspace = v.findViewById(R.id.timer_backspace);
		backspace.setOnClickListener(this);
		backspace.setOnLongClickListener(new TimerClearLongClickListener(this));
		int color = getArguments().getInt("color");
		TextView ok = (TextView) v.findViewById(R.id.timer_ok);
		ok.setOnClickListener(this);
		ok.setTextColor(color);
		// The digits reset on every view creation, so a recreated view starts again at 00h00m00s.
		digits = "000000";
		display = (TextView) v.findViewById(R.id.timer_display);
		// updateDisplay writes to display, so display must be assigned before this call.
		updateDisplay();
		v.findViewById(R.id.timer_header).setBackgroundColor(color);
		return v;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timer_backspace:
			// Backspace drops the last digit and shifts a '0' in from the left, so "012345"
			// becomes "001234" and the length stays six.
			digits = "0" + digits.substring(0, digits.length() - 1);
			updateDisplay();
			break;
		case R.id.timer_1:
			// Each digit key drops the leftmost digit and appends its own, so pressing 3 on
			// "000012" gives "000123".
			digits = digits.substring(1, digits.length()) + "1";
			updateDisplay();
			break;
		case R.id.timer_2:
			digits = digits.substring(1, digits.length()) + "2";
			updateDisplay();
			break;
		case R.id.timer_3:
			digits = digits.substring(1, digits.length()) + "3";
			updateDisplay();
			break;
		case R.id.timer_4:
			digits = digits.substring(1, digits.length()) + "4";
			updateDisplay();
			break;
		case R.id.timer_5:
			digits = digits.substring(1, digits.length()) + "5";
			updateDisplay();
			break;
		case R.id.timer_6:
			digits = digits.substring(1, digits.length()) + "6";
			updateDisplay();
			break;
		case R.id.timer_7:
			digits = digits.substring(1, digits.length()) + "7";
			updateDisplay();
			break;
		case R.id.timer_8:
			digits = digits.substring(1, digits.length()) + "8";
			updateDisplay();
			break;
		case R.id.timer_9:
			digits = digits.substring(1, digits.length()) + "9";
			updateDisplay();
			break;
		case R.id.timer_0:
			digits = digits.substring(1, digits.length()) + "0";
			updateDisplay();
			break;
		case R.id.timer_ok:
			// The pairs are parsed separately, so minutes and seconds can exceed 59. For example,
			// "009930" gives 99 min 30 s = 5,970,000 ms, and the largest value, 99h99m99s, still
			// fits in an int.
			int h = Integer.parseInt(digits.substring(0,2));
			int m = Integer.parseInt(digits.substring(2,4));
			int s = Integer.parseInt(digits.substring(4,6));
			int timerMillis = h * 3600000 + m * 60000 + s * 1000;
			// The parent fragment is cast to the listener that matches type, so a parent that does
			// not implement it throws ClassCastException. TimerOptionClickListener shows this
			// dialog on the owner's child fragment manager for this reason.
			switch (type) {
			case 0:
				((DurationListener) getParentFragment()).onDurationSet(timerMillis);
				break;
			case 1:
				((TimerListener) getParentFragment()).onTimerSet(timerMillis);
				break;
			}
			// Dismisses after any type, including one with no matching listener.
			dismiss();
			break;
		}
	}
	final void updateDisplay() {
		// Builds "HHhMMmSSs", nine characters: the digit pairs sit at 0-2, 3-5 and 6-8, and the
		// letters h, m and s at 2, 5 and 8.
		SpannableString text = new SpannableString(digits.substring(0,2) + 
				"h" + digits.substring(2,4) + "m" + digits.substring(4,6) + "s");
		// All nine characters are white. Each digit pair then gets the light face and the
		// TimerDisplay appearance, and each unit letter gets bold sans-serif.
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new TypefaceSpan("sans-serif-light"), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new TextAppearanceSpan(getActivity(), R.style.TimerDisplay), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new StyleSpan(Typeface.BOLD), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new TypefaceSpan("sans-serif"), 2, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new TypefaceSpan("sans-serif-light"), 3, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new TextAppearanceSpan(getActivity(), R.style.TimerDisplay), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new StyleSpan(Typeface.BOLD), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new TypefaceSpan("sans-serif"), 5, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new TypefaceSpan("sans-serif-light"), 6, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setSpan(new TextAppearanceSpan(getActivity(), R.style.TimerDisplay), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new StyleSpan(Typeface.BOLD), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new TypefaceSpan("sans-serif"), 8, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		display.setText(text, TextView.BufferType.SPANNABLE);
	}
}
