/*
 * Holds the title and icon views of one simple-list row, looked up once at creation so binding
 * does not search the row again, along with the adapter that made it.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;

class SimpleViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    ImageView icon;
    final SimpleListAdapter adapter;

    public SimpleViewHolder(SimpleListAdapter adap, View itemView) {
        super(itemView);
        adapter = adap;
        title = (TextView) itemView.findViewById(R.id.list_item_text);
        icon = (ImageView) itemView.findViewById(R.id.list_id_icon);
    }
}
