/*
 * Holds one search result row's title and artist views and wires its tap and long-press listeners;
 * position is set by SearchResultsAdapter.onBindViewHolder and read by those listeners.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    final SearchResultsAdapter adapter;

    TextView titleText;
    TextView artistText;
    /**
     * Adapter position of the bound result, rewritten on each bind because RecyclerView reuses
     * holders.
     */
    int position;

    public ItemViewHolder(SearchResultsAdapter adapter, View item) {
        super(item);
        this.adapter = adapter;

        titleText = (TextView) item.findViewById(R.id.item_podcast_title);
        artistText = (TextView) item.findViewById(R.id.item_podcast_artist);

        item.setOnClickListener(new ItemClickListener(this, adapter));
        item.setOnLongClickListener(new ItemLongClickListener(this, adapter));
    }
}
