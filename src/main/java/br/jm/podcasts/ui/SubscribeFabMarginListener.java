/*
 * Runs once on the subscribe button's first layout, reaching the button, barView and fabSizeMini
 * through HeaderLayoutListener's parent field. It records the button's measured height, moves its
 * left margin by half the gap between its real width and the mini-FAB size, and then places the
 * button across barView's bottom edge.
 */
package br.jm.podcasts.ui;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import br.jm.podcasts.free.R;

/**
 * Deferred pre-Lollipop button setup that runs once the button has a size. It mirrors the matching
 * branch in HeaderLayoutListener.
 */
class SubscribeFabMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HeaderLayoutListener parent;

    SubscribeFabMarginListener(HeaderLayoutListener parent) {
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so later layout passes can't shift the margin again and the offsets don't
        // build up.
        parent.parent.subscribeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // PodcastScrollListener uses this measured height to center the button on the bar's edge.
        parent.parent.fabSizeMini = parent.parent.subscribeButton.getHeight();
        //move button left to accommodate shadow
        int fab_size_mini = parent.parent.subscribeButton.getContext().getResources()
                .getDimensionPixelSize(R.dimen.fab_size_mini);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                parent.parent.subscribeButton.getLayoutParams();
        // A width of 56 with fab_size_mini 40 lowers the margin by 8.
        layoutParams.leftMargin -=
                (parent.parent.subscribeButton.getWidth() - fab_size_mini) / 2;
        // setLayoutParams asks for a new layout, so the changed margin takes effect.
        parent.parent.subscribeButton.setLayoutParams(layoutParams);
        // Skipped if a scroll has already positioned the button.
        if (parent.parent.subscribeButton.getTranslationY() == 0) {
            // A barView top of 100 and height of 200, with a 40 px button, give 100 + 200 - 20 =
            // 280.
            parent.parent.subscribeButton
                    .setTranslationY(parent.parent.barView.getTop()
                            + parent.parent.barView.getHeight()
                            - parent.parent.subscribeButton.getHeight() / 2);
        }
    }
}
