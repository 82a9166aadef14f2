/*
 * Receives the podcast artwork requested by SubscribeTask and hands the bitmap to a PaletteTask; a
 * load error finishes the podcast straight away.
 */
package br.jm.podcasts.util;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class ThumbnailCallback implements ImageLoader.ImageListener {

    final SubscribeTask task;

    ThumbnailCallback(SubscribeTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        task.service.finishLoadedPodcast(task.podcast.getId());
    }

    @Override
    public void onResponse(final ImageLoader.ImageContainer response, boolean fromCache) {
        Bitmap thumbnail = response.getBitmap();
        // Volley can first deliver a response with no bitmap while the request is still pending,
        // so only a real bitmap is passed on.
        if (thumbnail != null) {
            new PaletteTask(task.podcast.getId(), task.service.getContentResolver(), thumbnail,
                    new ThumbnailSaveListener(this)).execute();
        }
    }
}
