/*
 * Holds the title and icon views, looked up once from a list_item_simple row.
 * LicensesAdapter.onBindViewHolder can then set them for each position without searching the view
 * tree again.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;

class LicenseViewHolder extends RecyclerView.ViewHolder {

    final LicensesAdapter adapter;
    TextView titleView;
    ImageView iconView;

    public LicenseViewHolder(LicensesAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleView = (TextView) itemView.findViewById(R.id.list_item_text);
        iconView = (ImageView) itemView.findViewById(R.id.list_id_icon);
    }
}
