/*
 * Waits for the first layout of the given view, then moves PlayerFragment's seek bar so its
 * vertical center sits on that view's top edge. Top and height are only meaningful after layout.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import br.jm.podcasts.free.R;

class SeekBarPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PlayerFragment parent;
    /**
     * Its observer is the one this listener must have been added to, since removal goes through
     * it.
     */
    final View view;

    SeekBarPositionListener(PlayerFragment parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Runs once: it removes itself on the first layout. Before Jelly Bean only the older
        // removal method exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Centers the seek bar on the view's top edge, then shifts it down by 2dp. With top 300
        // and height 40, it sits at 280 plus 2dp.
        parent.seekBar.setTranslationY(view.getTop() -
                parent.seekBar.getHeight() / 2
                + parent.getResources().getDimensionPixelSize(R.dimen.two_dp));
    }
}
