/*
 * Adapts the fragment's queue list to rows showing episode, podcast and a one-based number, and
 * lets drag-and-drop swap rows in that list. It is built over fragment.queue itself, so refills in
 * populateQueue and remove calls on the adapter act on one shared list.
 */
package br.jm.podcasts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.QueueItem;

import com.nhaarman.listviewanimations.util.Swappable;

class QueueAdapter extends ArrayAdapter implements Swappable {

    final QueueFragment fragment;

    public QueueAdapter(QueueFragment fragment, Context context) {
        super(context, R.layout.list_item_queue, fragment.queue);
        this.fragment = fragment;
    }

    /**
     * Called as a dragged row passes another; it changes only the in-memory list, and
     * QueueMoveListener writes the new order to the database after the drop.
     */
    @Override
    public void swapItems(int from, int to) {

        // Swaps the entries at from and to; fromItem holds the original entry at from.
        QueueItem fromItem = (QueueItem) fragment.queue.get(from);
        fragment.queue.set(from, fragment.queue.get(to));
        fragment.queue.set(to, fromItem);

    }

    /**
     * The stored item order serves as the row id, so the id stays with the item while its list
     * position changes during a drag.
     */
    @Override
    public long getItemId(int position) {
        return ((QueueItem) fragment.queue.get(position)).getItemOrder();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_queue, parent, false);

            QueueViewHolder holder = new QueueViewHolder(this);
            holder.episodeTitle = (TextView) convertView.findViewById(R.id.item_queue_episode);
            holder.podcastTitle = (TextView) convertView.findViewById(R.id.item_queue_podcast);
            holder.orderText = (TextView) convertView.findViewById(R.id.item_queue_order);

            convertView.setTag(holder);
        }

        QueueViewHolder holder = (QueueViewHolder) convertView.getTag();
        holder.episodeTitle.setText(((QueueItem) fragment.queue.get(position)).getEpisodeTitle());
        holder.podcastTitle.setText(((QueueItem) fragment.queue.get(position)).getPodcastTitle());
        // Shows the one-based list position, not the stored item order: position 0 shows 1.
        holder.orderText.setText("" + (position + 1));

        return convertView;
    }

}
