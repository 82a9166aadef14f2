/*
 * Callback passed to the long-click selection mode; when invoked, it redraws the whole episode
 * list through its adapter.
 */
package br.jm.podcasts.ui;

class ActionDoneCallback implements ActionCallback {
    final EpisodeLongClickListener longClickListener;

    ActionDoneCallback(EpisodeLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    @Override
    public void onAction(){
        longClickListener.holder.owner.fragment.adapter.notifyDataSetChanged();
    }
}
