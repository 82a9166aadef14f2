/*
 * Shows an about screen whose text is filled with an age in whole years, worked out from a fixed
 * birth date and today's date. The toolbar's back arrow finishes the activity, and a separate
 * handler opens a profile web page.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import br.jm.podcasts.free.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AboutDevActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_dev);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		toolbar.setTitle(getTitle());
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
		toolbar.setBackgroundColor(getResources().getColor(R.color.primary));

		// Starts from the current instant and then overwrites only year, month and day. Calendar
		// months are zero-based, so 2 is March.
		final Calendar birthDate = GregorianCalendar.getInstance();

		birthDate.set(Calendar.YEAR, 1995);
		birthDate.set(Calendar.MONTH, 2);
		birthDate.set(Calendar.DAY_OF_MONTH, 4);

		final Calendar today = GregorianCalendar.getInstance();
		int diff = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		// The year difference is one too high while this year's birthday is still ahead. For
		// example, on day 3 of month index 2 the birth day 4 is greater, so diff drops by one.
		if (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH) ||
			(birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthDate.get(Calendar.DATE) > today.get(Calendar.DATE))) {
			-- diff;
		}

		final String aboutDev = getString(R.string.about_dev_text, diff);

		((TextView) findViewById(R.id.about_dev_text)).setText(aboutDev);
	}

	public void twitter(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/example_dev")));
	}
}
