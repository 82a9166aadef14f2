package br.jm.podcasts.util;

import android.graphics.Bitmap;

import com.android.a.a.t;
import com.android.a.a.u;
import com.android.a.aa;

class ThumbnailCallback implements u {

    final SubscribeTask task;

    ThumbnailCallback(SubscribeTask task) {
        this.task = task;
    }

    @Override
    public void a(aa volleyError) {
        task.service.processNextPodcast();
    }

    @Override
    public void a(final t response, boolean fromCache) {
        Bitmap thumbnail = response.a();
        if (thumbnail != null) {
            new PaletteTask(task.podcast.getId(), task.service.getContentResolver(), thumbnail,
                    new ThumbnailSaveListener(this)).execute();
        }
    }
}
