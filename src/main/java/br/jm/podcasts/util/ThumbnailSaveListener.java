/*
 * Finishes the subscribing podcast on the service once PaletteTask reports its colors; the colors
 * themselves are not used here.
 */
package br.jm.podcasts.util;

class ThumbnailSaveListener implements PaletteCallback {

    final ThumbnailCallback callback;

    ThumbnailSaveListener(ThumbnailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onColors(int color, int contrastingColor) {
        callback.task.service.finishLoadedPodcast(callback.task.podcast.getId());
    }
}
