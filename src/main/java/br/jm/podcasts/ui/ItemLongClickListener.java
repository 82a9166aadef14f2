/*
 * Starts selection mode with the subscribe action bar on the first long press of a search result
 * row.
 */
package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.free.R;

class ItemLongClickListener implements View.OnLongClickListener {

    final ItemViewHolder holder;
    final SearchResultsAdapter adapter;

    ItemLongClickListener(ItemViewHolder holder, SearchResultsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!holder.adapter.fragment.isInSelectionMode()) {
            holder.adapter.fragment.startSelectionModeWithBack(R.menu.subscribe_cab,
                    new SubscribeMenuListener(holder.adapter.fragment),
                    holder.position,
                    new ItemChangeListener(this)
            );
            // Redraws the pressed row so onBindViewHolder reads its selection state again.
            holder.adapter.notifyItemChanged(holder.position);
        }
        // Returns true even when already in selection mode, so the press is consumed and no click
        // follows it.
        return true;

    }
}
