/*
 * One-shot layout callback on the anchor view. It moves the video player's seek bar so its
 * vertical middle sits on the anchor's top edge, shifted down by the two_dp size. It waits for the
 * anchor's layout because getTop and the seek bar's getHeight are 0 until then.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import br.jm.podcasts.free.R;

class VideoSeekBarPositionListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final VideoPlayerFragment fragment;
    /**
     * The view whose observer holds this listener and whose top edge the seek bar follows.
     */
    final View anchor;

    VideoSeekBarPositionListener(VideoPlayerFragment outer, View alignView) {
        fragment = outer;
        anchor = alignView;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so the translation is applied once. Before API 16 only the
        // deprecated name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // This centres the seek bar on the anchor's top edge, shifted down by two_dp. Top 300,
        // height 48 and 4 px give 280.
        fragment.seekBar.setTranslationY(anchor.getTop() -
                fragment.seekBar.getHeight() / 2 +
                fragment.getResources().getDimensionPixelSize(R.dimen.two_dp));
    }
}
