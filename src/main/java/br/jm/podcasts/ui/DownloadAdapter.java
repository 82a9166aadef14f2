/*
 * Binds the fragment's downloads list to list rows, reading fragment.downloads, service, receiver,
 * progress and totalBytes directly instead of keeping state of its own. Rows fall into two view
 * types: the row whose episode id matches the service's current episode, and all others as
 * pending. For the current row, getView hands its progress bar and status text to the fragment's
 * receiver, so later progress broadcasts write straight into that row. swapItems and ids taken
 * from the download order support the list's drag-and-drop reordering.
 */
package br.jm.podcasts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.util.FormatUtils;

/**
 * Adapter related to downloads in progress list.
 */
class DownloadAdapter extends ArrayAdapter implements com.nhaarman.listviewanimations.util.Swappable {
    final DownloadsFragment fragment;

    private final LayoutInflater inflater;

    public DownloadAdapter(DownloadsFragment fragment, Context context) {
        // The fragment's own list is passed in, so ArrayAdapter.remove(), used by the dismiss
        // callback, removes from the same list that getCount and getView read.
        super(context, R.layout.list_item_download, fragment.downloads);
        this.fragment = fragment;

        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return fragment.downloads.size();
    }

    public Object getItem(int position) {
        return getDownload(position);
    }

    public DownloadItem getDownload(int position) {
        return fragment.downloads.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values returned by getItemViewType, 0 for the current download and 1 for
        // the rest, so the list recycles those rows separately.
        return 2;
    }

    /**
     * With no bound service, every row is type 1, pending.
     */
    @Override
    public int getItemViewType(int position) {
        // The item being downloaded
        if (fragment.service != null && fragment.service.getCurrentEpisodeId() == fragment.downloads.get(position).getEpisodeId())
            return 0;
            // Others are pending
        else
            return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_download, parent, false);
            holder = new DownloadViewHolder(this);
            holder.episodeText = (TextView)convertView.findViewById(R.id.item_download_episode);
            holder.podcastText = (TextView)convertView.findViewById(R.id.item_download_podcast);
            holder.statusText = (TextView)convertView.findViewById(R.id.item_download_status);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.item_download_bar);

            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder)convertView.getTag();
        }

        DownloadItem item = fragment.downloads.get(position);
        holder.episodeText.setText(item.getEpisodeTitle());
        holder.podcastText.setText(item.getPodcastTitle());

        // The outer else covers a null service or one that is not downloading, and shows each row
        // as not downloading or failed.
        if (fragment.service != null && fragment.service.isDownloading()) {
            // If this one is waiting
            if (getItemViewType(position) == 1) {
                // If it had an error
                if (item.getError() == 2) {
                    holder.statusText.setText(R.string.failed);
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(0);
                    // Otherwise
                } else {
                    holder.statusText.setText(R.string.waiting);
                    holder.progressBar.setIndeterminate(true);
                }
            } else {
                // Only the current row's views are linked to the receiver. They are linked again
                // on every bind, because a recycled convertView may have belonged to another row.
                fragment.receiver.setProgressBar(holder.progressBar);
                fragment.receiver.setStatusView(holder.statusText);

                // If started downloading
                if (fragment.progress > 0) {
                    holder.progressBar.setIndeterminate(false);
                    // progress is a percentage, so the downloaded size is derived from it. For
                    // example, progress 40 and totalBytes 1000000 give 40 / 100f * 1000000 =
                    // 400000 bytes, shown next to the total.
                    holder.progressBar.setProgress(fragment.progress);
                    // Calculate downloaded bytes
                    holder.statusText.setText(
                            fragment.getString(R.string.downloading_int, fragment.progress,
                                    FormatUtils.formatFileSize((int)(fragment.progress / 100f * fragment.totalBytes)),
                                    FormatUtils.formatFileSize(fragment.totalBytes)));

                    // If is still starting up
                } else {
                    holder.progressBar.setIndeterminate(true);
                    holder.statusText.setText(R.string.starting_down);
                }
            }
        } else {
            // If wasn't downloading
            if (item.getError() == 0) {
                holder.statusText.setText(R.string.not_downloading);
                // If downloading stopped due to an error
            } else {
                holder.statusText.setText(R.string.failed);
            }

            // The bar is reset explicitly because a recycled row may still be indeterminate or
            // show an old progress.
            holder.progressBar.setIndeterminate(false);
            holder.progressBar.setProgress(0);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the download order, which the drag-and-drop list uses to follow rows while they
        // move.
        return true;
    }

    @Override
    public void swapItems(int origin, int target) {
        // Swaps only the in-memory list while dragging. The database order is written by the move
        // listener once the drop ends.
        DownloadItem item = fragment.downloads.get(origin);
        fragment.downloads.set(origin, fragment.downloads.get(target));
        fragment.downloads.set(target, item);
    }

    @Override
    public long getItemId(int position) {
        // Uses the same download_order column that the loader sorts by.
        return fragment.downloads.get(position).getDownloadOrder();
    }
}
