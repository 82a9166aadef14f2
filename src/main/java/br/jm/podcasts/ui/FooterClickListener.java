/*
 * Turns a tap on the search results footer into a request for the next page of results.
 */
package br.jm.podcasts.ui;

import android.view.View;

class FooterClickListener implements View.OnClickListener {

    final SearchFooterViewHolder holder;
    final SearchResultsAdapter adapter;

    FooterClickListener(SearchFooterViewHolder holder, SearchResultsAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Reaches the fragment through the holder's adapter; loadNextPage ignores taps while a
        // fetch is running.
        holder.adapter.fragment.loadNextPage();
    }
}
