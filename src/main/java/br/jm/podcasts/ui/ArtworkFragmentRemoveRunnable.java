/*
 * Removes the owner's child fragment tagged "frag" in a committed transaction, then sets the
 * owner's mode to the artwork tab.
 */
package br.jm.podcasts.ui;

class ArtworkFragmentRemoveRunnable implements Runnable {
	final BasePlayerFragment owner;
	ArtworkFragmentRemoveRunnable(BasePlayerFragment owner) {
		this.owner = owner;
	}
	public void run() {
		owner.getChildFragmentManager().beginTransaction().remove(
				owner.getChildFragmentManager().findFragmentByTag("frag")).commit();
		owner.fragmentMode = DetailTab.Artwork;
	}
}
