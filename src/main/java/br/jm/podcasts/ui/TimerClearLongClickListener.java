/*
 * A long press on backspace resets the digits to all zeros and redraws them. Returning false
 * leaves the press unconsumed.
 */
package br.jm.podcasts.ui;

import android.view.View;

class TimerClearLongClickListener implements View.OnLongClickListener {
	final TimerDialogFragment fragment;
	TimerClearLongClickListener(TimerDialogFragment fragment) {
		this.fragment = fragment;
	}
	public boolean onLongClick(View v) {
		fragment.digits = "000000";
		fragment.updateDisplay();
		return false;
	}
}
