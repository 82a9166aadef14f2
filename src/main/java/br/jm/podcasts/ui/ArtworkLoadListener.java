/*
 * Handles the Volley result for the podcast artwork shown in PodcastFragment. On error it sets up
 * the header and toolbar without art. On a loaded bitmap it sets up the toolbar with art and, for
 * a podcast with a local id above 0, writes full and small art to PodcastFileCache and to the app
 * image cache, keyed by each file's absolute path. isRecent decides whether this result also binds
 * the header, hides the progress bar and hooks the scroll listener, and whether the fragment keeps
 * the bitmap afterwards.
 */
package br.jm.podcasts.ui;

import android.graphics.Bitmap;
import android.view.View;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.util.UiHelper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ArtworkLoadListener implements ImageLoader.ImageListener {

    final PodcastFragment parent;
    final View view;
    final boolean isRecent;

    ArtworkLoadListener(PodcastFragment parent, View view, boolean isRecent) {
        this.parent = parent;
        this.view = view;
        this.isRecent = isRecent;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        parent.bindPodcastHeader();
        parent.setupToolbar(false);
        view.findViewById(R.id.podcast_pbar).setVisibility(View.GONE);
        if (parent.headerColorView != null) {
            // The scroll listener is hooked only when the colored header view exists, the same
            // rule onResponse follows.
            parent.episodeList.addOnScrollListener(parent.scrollListener);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        parent.artBitmap = response.getBitmap();
        // Volley's ImageLoader passes a null bitmap while a request is still in flight, so nothing
        // happens until the real image arrives.
        if (parent.artBitmap != null) {
            if (isRecent) {
                parent.bindPodcastHeader();
            }
            parent.setupToolbar(true);
            if (isRecent) {
                view.findViewById(R.id.podcast_pbar).setVisibility(View.GONE);
                if (parent.headerColorView != null) {
                    parent.episodeList.addOnScrollListener(parent.scrollListener);
                }
            }
            if (parent.podcast.getId() > 0) {
                PodcastFileCache.saveArtwork(parent.podcast.getId(), parent.artBitmap);
                AppController.getInstance().getImageCache().putBitmap(PodcastFileCache
                        .getArtFile(parent.podcast.getId())
                        .getAbsolutePath(), parent.artBitmap);
                // Same scaling as AddToListsTask: the width is capped at the small thumb width and
                // the aspect ratio is kept. The fragment keeps the full-size bitmap.
                int smallThumbWidth = UiHelper.getSmallThumbWidth();
                Bitmap small = parent.artBitmap;
                if (small.getWidth() > smallThumbWidth) {
                    float ratio = (float) smallThumbWidth / small.getWidth();
                    small = Bitmap.createScaledBitmap(small,
                            smallThumbWidth,
                            (int) (ratio * small.getHeight()),
                            true);
                }
                PodcastFileCache.saveSmallArtwork(parent.podcast.getId(), small);
                AppController.getInstance().getImageCache().putBitmap(PodcastFileCache
                        .getSmallArtFile(parent.podcast.getId())
                        .getAbsolutePath(), small);
            }
            if (!isRecent) {
                // When isRecent is false the bitmap is not kept once it has been cached.
                parent.artBitmap = null;
            }
        }
    }
}
