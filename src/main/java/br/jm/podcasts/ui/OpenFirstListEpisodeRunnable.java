/*
 * Opens the first episode of a MyListFragment when run, and does nothing when the list holds only
 * the header or a placeholder.
 */
package br.jm.podcasts.ui;

class OpenFirstListEpisodeRunnable implements Runnable {

	final MyListFragment fragment;
	
	OpenFirstListEpisodeRunnable(MyListFragment owner) {
		fragment = owner;
	}
	
	
	@Override
	public void run() {
		// Position 0 is always the first day header, so position 1 is the first episode.
		if (fragment.adapter.getItemCount() > 1 && !fragment.adapter.isPlaceholder()) {
			fragment.openEpisode(1);
		}
	}

	

}
