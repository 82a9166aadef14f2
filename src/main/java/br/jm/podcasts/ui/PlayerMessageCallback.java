package br.jm.podcasts.ui;

import android.os.Handler;
import android.os.Message;

class PlayerMessageCallback implements Handler.Callback {
	final PlayerFragment2 owner;
	PlayerMessageCallback(PlayerFragment2 owner) {
		this.owner = owner;
	}
	/**
	 * Message 1 expands the host and message 2 syncs its position with the episode. Any other
	 * message returns false, so the Handler's own handleMessage runs.
	 */
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case 1:
			owner.host.expand();
			break;
		case 2:
			owner.host.setPosition(owner.episode.getPosition());
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
}
