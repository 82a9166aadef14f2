/*
 * A long press on a row starts selection mode with that row selected, unless the mode is already
 * active.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.free.R;

class EpisodeLongClickListener implements View.OnLongClickListener {
    final EpisodeViewHolder holder;
    final EpisodeListAdapter owner;

    EpisodeLongClickListener(EpisodeViewHolder holder, EpisodeListAdapter owner){
        this.holder = holder;
        this.owner = owner;
    }

    public boolean onLongClick(View view){
        if(!holder.owner.fragment.isInSelectionMode()){
            int position = holder.getAdapterPosition();
            // Supplies the episodes_cab menu, a menu listener for its actions, the pressed
            // position and a callback that redraws the list when invoked.
            holder.owner.fragment.startSelectionModeWithHide(R.menu.episodes_cab, new EpisodeMenuItemListener(holder
                    .owner.fragment), position, new ActionDoneCallback(this), holder.owner.fragment
                    .toolbarSpinner);
            // Redraws only the pressed row so it shows as selected.
            holder.owner.notifyItemChanged(position);
        }
        // True marks the long press as consumed, even when selection mode is already on, so the
        // press has no further effect.
        return true;
    }
}
