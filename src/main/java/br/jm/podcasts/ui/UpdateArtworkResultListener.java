/*
 * Finishes an artwork update once PaletteTask reports colors. It dismisses the progress dialog,
 * stores both colors on the podcast, shows the new bitmap if the art view exists and reapplies the
 * colors.
 */
package br.jm.podcasts.ui;

import br.jm.podcasts.util.PaletteCallback;

class UpdateArtworkResultListener implements PaletteCallback {

    final UpdateArtworkImageListener l;

    UpdateArtworkResultListener(UpdateArtworkImageListener l) {
        this.l = l;
    }

    @Override
    public void onColors(int pri, int second) {
        l.task.progressDialog.dismiss();
        l.task.parent.podcast.setColor1(pri);
        l.task.parent.podcast.setColor2(second);
        if (l.task.parent.artView != null) {
            l.task.parent.artView.setImageBitmap(l.task.parent.artBitmap);
        }
        l.task.parent.applyColors();
    }
}
