/*
 * One-shot layout callback on the anchor view that places the video player's star FAB across the
 * anchor's bottom edge. From Lollipop on, it sets the translation directly from the mini-FAB size.
 * Below that, it hands off to VideoFabMarginListener, which waits for the FAB's measured size and
 * also corrects its margin.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import br.jm.podcasts.free.R;

class VideoFabPositionListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * VideoFabMarginListener reads the FAB and the anchor through these two fields.
     */
    final VideoPlayerFragment fragment;
    final View anchor;

    VideoFabPositionListener(VideoPlayerFragment outer, View alignView) {
        fragment = outer;
        anchor = alignView;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before positioning so later layout passes don't move the FAB
        // again.
        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This centres the mini FAB on the anchor's bottom edge. Anchor top 100, height 200
            // and mini size 40 give 100 + 200 - 20 = 280.
            fragment.starFab.setTranslationY(anchor.getTop() + anchor.getHeight() -
                    fragment.getResources().getDimensionPixelSize(R.dimen.fab_size_mini) / 2);
        } else {
            // Need to correct the horizontal layout margin, so add another listener.
            fragment.starFab.getViewTreeObserver().addOnGlobalLayoutListener(
                    new VideoFabMarginListener(this));
        }
    }
}
