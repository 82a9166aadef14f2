/*
 * List dialog handler: an index below durations.length picks a preset in minutes and converts it
 * to milliseconds, so 15 becomes 900,000. Any later index opens the custom timer dialog.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;

class TimerOptionClickListener implements DialogInterface.OnClickListener {
	final int[] durations;
	final BasePlayerFragment owner;
	TimerOptionClickListener(BasePlayerFragment owner, int[] durations) {
		this.owner = owner;
		this.durations = durations;
	}
	public void onClick(DialogInterface dialog, int which) {
		if (which < durations.length) {
			owner.onDurationSet(durations[which] * 60 * 1000);
		} else {
			// Type 0 makes the dialog report back through the owner's onDurationSet.
			TimerDialogFragment.newInstance(owner.darkVibrantColor, 0).show(owner.getChildFragmentManager(), "timer");
		}
	}
}
