/*
 * Holds the search results' footer row and gives a FooterClickListener both the holder and its
 * adapter, so a tap anywhere on the row reaches that listener.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Footer row; a tap anywhere on it asks for the next page.
 */
public class SearchFooterViewHolder extends RecyclerView.ViewHolder {

    final SearchResultsAdapter adapter;

    public SearchFooterViewHolder(SearchResultsAdapter adapter, View item) {
        super(item);
        this.adapter = adapter;

        item.setOnClickListener(new FooterClickListener(this, adapter));

    }
}
