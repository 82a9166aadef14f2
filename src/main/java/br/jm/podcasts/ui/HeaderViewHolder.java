/*
 * Holds the header text view of a FilterListAdapter list and keeps a reference to that adapter.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.jm.podcasts.free.R;

class HeaderViewHolder extends RecyclerView.ViewHolder {
    final FilterListAdapter adapter;

    public HeaderViewHolder(FilterListAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        headerText = (TextView) view.findViewById(R.id.header_text);
    }

    final TextView headerText;

}
