/*
 * Restores full opacity to both play/pause controls, or flashes them again while the owner is
 * animating. It does nothing while playPause is null.
 */
package br.jm.podcasts.ui;

class PanelAlphaRunnable implements Runnable {
	final BasePlayerFragment owner;
	PanelAlphaRunnable(BasePlayerFragment owner) {
		this.owner = owner;
	}
	public void run() {
		if (owner.playPause != null) {
			if (owner.animating) {
				owner.flashControls();
			} else {
				owner.playPause.setAlpha(1f);
				owner.miniPlayPause.setAlpha(1f);
			}
		}
	}
}
