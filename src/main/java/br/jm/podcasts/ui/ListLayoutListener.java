/*
 * Once the header view is laid out, subtracts its height from headerOffset, then attaches the
 * adapter and restores the saved scroll position.
 */
package br.jm.podcasts.ui;

import android.view.ViewTreeObserver;

class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PodcastFragment parent;

    ListLayoutListener(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        parent.headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // add header offset for scroll listener
        parent.headerHeight = parent.headerView.getHeight();
        parent.headerOffset -= parent.headerHeight;
        // The adapter is attached only now, after headerHeight is known, because
        // PodcastScrollListener uses that height in its offset estimate.
        parent.episodeList.setAdapter(parent.adapter);
        parent.adapter.notifyDataSetChanged();
        if (parent.listPosition > 0) parent.layoutManager.scrollToPosition(parent.listPosition);
    }
}
