package br.jm.podcasts.ui;

import android.support.v7.graphics.Palette;

import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.util.PaletteTask;

class PaletteColorListener implements Palette.PaletteAsyncListener {

    final PodcastFragment parent;

    PaletteColorListener(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onGenerated(Palette palette) {
        // -1 is the fallback when the palette has no such swatch; a missing dark one is made from the
        // vibrant one.
        parent.podcast.setColor1(palette.getVibrantColor(-1));
        parent.podcast.setColor2(PaletteTask.getDarkVibrantColor(palette));

        // Colors are persisted only for a podcast already saved (id > 0). Otherwise they stay on
        // the in-memory object only.
        if (parent.podcast.getId() > 0) {
            PodcastQueries.updatePodcastColors(parent.getActivity().getContentResolver(),
                    parent.podcast.getId(), parent.podcast.getColor1(), parent.podcast.getColor2());
        }
        parent.applyColors();
    }

}
