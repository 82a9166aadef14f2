/*
 * Handles taps on a search result row: in selection mode it toggles that row's selection,
 * otherwise it opens the result.
 */
package br.jm.podcasts.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final ItemViewHolder holder;
    final SearchResultsAdapter adapter;

    ItemClickListener(ItemViewHolder holder, SearchResultsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.fragment.isInSelectionMode()) {
            holder.adapter.fragment.toggleSelectionAt(holder.position);
            // Redraws only this row, so onBindViewHolder applies its new activated state.
            holder.adapter.notifyItemChanged(holder.position);
        } else {
            holder.adapter.fragment.openResult(holder.position);
        }
    }
}
