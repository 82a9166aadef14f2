/*
 * Second step of placing the video player's star FAB before Lollipop, added by
 * VideoFabPositionListener once the anchor is laid out. On the FAB's own first layout it trims the
 * left margin by half of the extra width over the mini size. It then sets the vertical translation
 * so the FAB sits across the anchor's bottom edge, reading the fragment and anchor through the
 * parent listener.
 */
package br.jm.podcasts.ui;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import br.jm.podcasts.free.R;

class VideoFabMarginListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final VideoFabPositionListener parent;

    VideoFabMarginListener(VideoFabPositionListener listener) {
        parent = listener;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so the margin shift is applied only once and never
        // accumulates.
        parent.fragment.starFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Shift the left margin by half the difference between the real width and the
        // mini size, then align the FAB vertically to the anchor's bottom edge.
        Context ctx = parent.fragment.starFab.getContext();
        int miniSize = ctx.getResources().getDimensionPixelSize(R.dimen.fab_size_mini);
        // The cast requires the FAB's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) parent.fragment.starFab.getLayoutParams();
        // With a real width of 56 and a mini size of 40, the left margin shrinks by 8.
        params.leftMargin -= (parent.fragment.starFab.getWidth() - miniSize) / 2;
        // setLayoutParams asks for a new layout, so the trimmed margin takes effect.
        parent.fragment.starFab.setLayoutParams(params);
        // Unlike the API 21 path, this uses the measured height, not the mini size.
        parent.fragment.starFab.setTranslationY(parent.anchor.getTop() +
                parent.anchor.getHeight() - parent.fragment.starFab.getHeight() / 2);
    }
}
