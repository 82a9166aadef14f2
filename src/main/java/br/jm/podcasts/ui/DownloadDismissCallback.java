/*
 * Removes swiped-away downloads. For each dismissed row, it drops the item from the adapter and
 * from the queue table, cancels the service's download if that episode is the one in progress, and
 * deletes its cached file.
 */
package br.jm.podcasts.ui;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.model.DownloadItem;
import br.jm.podcasts.util.PodcastFileCache;

/**
 * Listen to dismiss callback on downloads.
 */
class DownloadDismissCallback implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback {
    final DownloadsFragment fragment;

    DownloadDismissCallback(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
        // Positions arrive in descending order, so removing one item never shifts the index of a
        // row still waiting to be handled.
        for (int position : reverseSortedPositions) {
            DownloadItem item = fragment.downloads.get(position);
            fragment.adapter.remove(item);
            DownloadQueue.deleteByDownloadOrder(fragment.getActivity().getContentResolver(), item.getDownloadOrder());

            if (fragment.service != null && fragment.service.isDownloading()
                    && fragment.service.getCurrentEpisodeId() == item.getEpisodeId())
                fragment.service.cancelDownload(true);

            PodcastFileCache.deleteFile(item.getEpisodeTitle(), item.getPodcastTitle(), item.getUrl());
        }
    }
}
