/*
 * Holds the footer text view of a FilterListAdapter list and keeps a reference to that adapter.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.jm.podcasts.free.R;

class FooterViewHolder extends RecyclerView.ViewHolder {
    final FilterListAdapter adapter;

    public FooterViewHolder(FilterListAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        footerText = (TextView) view.findViewById(R.id.footer_text);
    }

    final TextView footerText;

}
