package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.os.Handler;

import br.jm.podcasts.data.DownloadQueue;

/**
 * Listens to downloads reorder.
 */
class DownloadItemMoveListener implements com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener {
    final DownloadsFragment fragment;

    DownloadItemMoveListener(DownloadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMoved(int originalPosition, int proposedPosition) {
        // If the dragged item was moved, then update database
        if (proposedPosition != originalPosition) {
            // The list was already swapped during the drag, so the moved item now sits at
            // proposedPosition. Example: orders 1,2,3,4 and the first item dragged to index 2. The
            // neighbour at index 1 has order 3, the others shift, and the moved item takes 3.
            int neighbourOrder;
            // Save new order on database
            if (proposedPosition > originalPosition)
                neighbourOrder = fragment.downloads.get(proposedPosition - 1).getDownloadOrder();
            else
                neighbourOrder = fragment.downloads.get(proposedPosition + 1).getDownloadOrder();

            ContentResolver resolver = fragment.getActivity().getContentResolver();
            // Destroyed so the writes below cannot reload the list mid-drop; the runnable restarts it.
            fragment.getLoaderManager().destroyLoader(0);
            // Shift the download order of the other items
            DownloadQueue.shiftDownloadOrder(resolver,
                    fragment.downloads.get(proposedPosition).getDownloadOrder(), neighbourOrder);
            // Give the moved episode its neighbour's download order
            DownloadQueue.setDownloadOrderForEpisode(resolver,
                    fragment.downloads.get(proposedPosition).getEpisodeId(), neighbourOrder);

            // Reload the list after a short delay
            new Handler().postDelayed(new ReloadLoaderRunnable(this), 500);
        }
    }
}
