/*
 * RecyclerView adapter that shows each list item as one row with a fixed feed icon and the item as
 * its text. Items are cast to CharSequence when bound, so the list must hold only CharSequence
 * values.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;

import java.util.ArrayList;

class SimpleListAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    private ArrayList items;

    SimpleListAdapter(ArrayList messages) {
        super();
        // Only the reference is stored, so the caller's later changes show up once the adapter is
        // notified.
        items = messages;
    }

    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.list_item_simple, viewGroup, false);
        return new SimpleViewHolder(this, v);
    }

    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        holder.icon.setImageResource(R.drawable.ic_rss_grey600_24dp);
        holder.title.setText((CharSequence) items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
