/*
 * Callback that, when run, rebinds every episode row by telling the fragment's adapter its whole
 * data set changed.
 */
package br.jm.podcasts.ui;

class ActionModeFinishListener implements ActionCallback {
	
	ActionModeFinishListener(EpisodeItemLongClickListener l) {
		listener = l;
	}
	
	final EpisodeItemLongClickListener listener;
	
	@Override
	public void onAction() {
		listener.holder.adapter.fragment.adapter.notifyDataSetChanged();
	}
}
