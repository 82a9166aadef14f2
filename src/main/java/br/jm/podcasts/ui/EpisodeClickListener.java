/*
 * Handles a row click: in selection mode it flips the row's selection and redraws the row;
 * otherwise it opens the episode at that position.
 */
package br.jm.podcasts.ui;

import android.view.View;

class EpisodeClickListener implements View.OnClickListener {
    final EpisodeViewHolder holder;
    final EpisodeListAdapter owner;

    EpisodeClickListener(EpisodeViewHolder holder, EpisodeListAdapter owner){
        this.holder = holder;
        this.owner = owner;
    }

    public void onClick(View v){
        // The position is read on each click, so it matches the row's current place in the adapter
        // rather than where it was when bound.
        int position = holder.getAdapterPosition();
        if(holder.owner.fragment.isInSelectionMode()){
            holder.owner.fragment.toggleSelection(position, holder.owner.fragment.toolbarSpinner);
            holder.owner.notifyItemChanged(position);
        } else {
            holder.owner.fragment.openEpisode(position);
        }
    }
}
