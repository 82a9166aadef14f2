/*
 * Runs once the bar view has a size. It records the bar's height into the fragment's header offset
 * and places the mini subscribe button so that its center sits on the bar's bottom edge.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import br.jm.podcasts.free.R;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PodcastFragment parent;

    HeaderLayoutListener(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first so that later layout passes don't add barHeight to
        // headerOffset again.
        parent.barView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        parent.barHeight = parent.barView.getHeight();
        parent.headerOffset += parent.barHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: a bar top of 200, a height of 56 and a fabSizeMini of 40 give a translation
            // of 236.
            parent.subscribeButton.setTranslationY(parent.barView.getTop()
                    + parent.barView.getHeight()
                    - parent.fabSizeMini / 2);
        } else {
            // Before Lollipop, the button's measured size is needed. If it has no height yet,
            // SubscribeFabMarginListener repeats this work after the button's layout.
            if (parent.subscribeButton.getHeight() > 0) {
                // From here on the button's measured height replaces fabSizeMini. The left margin
                // is moved by half of how much the measured width exceeds the fab_size_mini
                // dimension: a width of 56 against 40 moves it left by 8.
                parent.subscribeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                parent.fabSizeMini = parent.subscribeButton.getHeight();
                int fab_size_mini = parent.subscribeButton.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.fab_size_mini);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        parent.subscribeButton.getLayoutParams();
                layoutParams.leftMargin -=
                        (parent.subscribeButton.getWidth() - fab_size_mini) / 2;
                parent.subscribeButton.setLayoutParams(layoutParams);
                // A nonzero translation means the button was already placed, so it is left as is.
                if (parent.subscribeButton.getTranslationY() == 0) {
                    parent.subscribeButton
                            .setTranslationY(parent.barView.getTop()
                                    + parent.barView.getHeight()
                                    - parent.subscribeButton.getHeight() / 2);
                }
            } else {
                parent.subscribeButton.getViewTreeObserver().addOnGlobalLayoutListener(
                        new SubscribeFabMarginListener(this)
                );
            }
        }
    }
}
