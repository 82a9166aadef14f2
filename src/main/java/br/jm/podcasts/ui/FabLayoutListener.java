/*
 * Finishes setting up EpisodeFragment's play button once the episode bar has been laid out, as a
 * listener that runs once and removes itself. It hides the button when the fragment has no episode
 * id, sends its clicks to the fragment, tints its background with vibrantColor and moves it down
 * relative to the bar. On Lollipop and later the offset is computed here. Earlier releases hand
 * off to FabMarginListener, which waits for the button's own layout.
 */
package br.jm.podcasts.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import br.jm.podcasts.free.R;

class FabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final EpisodeFragment fragment;
    final View view;

    FabLayoutListener(EpisodeFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Before Jelly Bean only the older remove method exists. Without removal, the tint and
        // translation would be applied again on every layout pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (fragment.episodeId == -1)
            fragment.playFab.setVisibility(View.GONE);
        fragment.playFab.setOnClickListener(fragment);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(fragment.vibrantColor,
                PorterDuff.Mode.SRC_ATOP);
        fragment.playFab.getBackground().setColorFilter(colorFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The offset is the bar height minus half the mini button size, with the integer
            // division done first. For example, a 120 px bar and a 40 px size give 120 - 20 = 100
            // px.
            fragment.playFab.setTranslationY(view.getHeight() - fragment.
                    getResources().getDimensionPixelSize(R.dimen.fab_size_mini)/2);
        } else {
            // Pre-Lollipop: adjust margin and offset once the FAB itself has been laid out
            fragment.playFab.getViewTreeObserver().addOnGlobalLayoutListener(new FabMarginListener(this));
        }
    }
}
