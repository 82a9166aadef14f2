package br.jm.podcasts.ui;

/**
 * Rebinds every row when called, so the selection highlighting is redrawn.
 */
class ActionModeFinishListener implements ActionCallback {
	
	ActionModeFinishListener(EpisodeLongClickListener2 l) {
		listener = l;
	}
	
	final EpisodeLongClickListener2 listener;
	
	@Override
	public void onAction() {
		listener.holder.adapter.fragment.adapter.notifyDataSetChanged();
	}
}
