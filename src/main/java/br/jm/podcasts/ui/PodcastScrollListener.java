/*
 * Drives the collapsing header as the episode list scrolls. It translates the header, shadow, art
 * and subscribe button from an estimated scroll offset, and fades the colored bar in or out near
 * the top limit.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;

import br.jm.podcasts.free.R;

class PodcastScrollListener extends RecyclerView.OnScrollListener {

    final PodcastFragment parent;

    PodcastScrollListener(PodcastFragment parent) {
        this.parent = parent;
    }

    /**
     * Returns an estimate of how far down the device is scrolled,
     * in pixels.
     */
    private int getScrollOffset() {
        View topView = parent.episodeList.getChildAt(0);
        if (topView == null) {
            return 0;
        }
        int position = parent.layoutManager.findFirstVisibleItemPosition();
        int listTop = topView.getTop();
        // Past the first item, the header height is added to the estimate.
        int bottomCorrection = position >= 1 ? parent.headerHeight : 0;
        // Assumes every row is as tall as the top one. Example: position 3, a row height of 100, a
        // top of -20 and a headerHeight of 300 give 300 + 300 + 20 = 620.
        return bottomCorrection + topView.getHeight() * position - listTop;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A positive headerOffset means the bar height has been added but the header height not
        // yet subtracted, so layout isn't ready.
        if (parent.getView() == null || parent.headerOffset > 0) {
            return;
        }
        // trans is the negated offset clamped at headerOffset, so the header follows the scroll
        // until it reaches that limit.
        float trans = Math.max(-getScrollOffset(), parent.headerOffset);

        parent.headerView.setTranslationY(trans);
        parent.shadowView.setTranslationY(-trans);
        // The shadow cancels the header's move, and the art gets two thirds of it back: a trans of
        // -90 gives the shadow 90 and the art 60.
        parent.artView.setTranslationY(-trans + trans / 3);
        parent.subscribeButton.setTranslationY(parent.barView.getY()
                + parent.barHeight
                + trans - parent.fabSizeMini / 2);

        if (parent.headerColorView != null) {
            if (((int) trans) <= parent.headerOffset + parent.actionBarSize / 2) {
                // headerColorShown stops the animation from restarting on each scroll event.
                if (!parent.headerColorShown) {
                    parent.headerColorView.setVisibility(View.VISIBLE);
                    parent.headerColorView.startAnimation(AnimationUtils
                            .loadAnimation(parent.getActivity(), R.anim.show_podcast_bar));
                    parent.headerColorShown = true;
                }
            } else {
                if (parent.headerColorShown) {
                    parent.headerColorView.setVisibility(View.INVISIBLE);
                    parent.headerColorView.startAnimation(AnimationUtils
                            .loadAnimation(parent.getActivity(), R.anim.hide_podcast_bar));
                    parent.headerColorShown = false;
                }
            }
        }

    }
}
