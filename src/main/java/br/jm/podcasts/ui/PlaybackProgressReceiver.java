/*
 * Applies playback broadcasts to the owner fragment's views, chosen by the int extra "code". Code
 * 4 moves the seek bar and the elapsed and remaining texts. Code 5 sets the buffered progress.
 * Codes 6 to 9 go to setPlaybackState. Any other code, including -1 for a missing extra, is
 * ignored.
 */
package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.jm.podcasts.util.FormatUtils;

public class PlaybackProgressReceiver extends BroadcastReceiver {
	final BasePlayerFragment owner;
	protected PlaybackProgressReceiver(BasePlayerFragment owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		int code = intent.getIntExtra("code", -1);
		switch (code) {
		case 4:
			if (!owner.seeking && owner.getView() != null 
					&& owner.episode != null) {
				int position = intent.getIntExtra("position", 0);
				owner.seekBar.setProgress(position);
				owner.positionText.setText(FormatUtils.formatDuration(position));
				owner.lengthText.setText("-" + FormatUtils.formatDuration(owner.episode.getDuration() - position));
			}
			break;
		case 5:
			if (owner.seekBar != null) {
				int percent = intent.getIntExtra("percent", 0);
				// The percent is scaled to the bar's max, so 40 percent of a max of 3,600,000
				// gives 1,440,000. Long math keeps percent * max from overflowing int when max is
				// above about 21 million.
				int secondaryProgress = (int) ((long) percent * owner.seekBar.getMax() / 100);
				owner.seekBar.setSecondaryProgress(secondaryProgress);
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			owner.setPlaybackState(code);
			break;
		}
	}
}
