package br.jm.podcasts.ui;

import android.os.Handler;
import android.os.Message;

class PlayerMessageCallback implements Handler.Callback {
	final BasePlayerFragment owner;
	PlayerMessageCallback(BasePlayerFragment owner) {
		this.owner = owner;
	}
	/**
	 * Message 1 hides the host's player and message 2 has it show the player for the episode's
	 * media type. Any other message returns false, so the Handler's own handleMessage runs.
	 */
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case 1:
			owner.host.hidePlayer();
			break;
		case 2:
			owner.host.showPlayer(owner.episode.getMediaType());
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
}
