/*
 * Corrects the play button's position once its real size is known, running once after the button's
 * own layout on releases before Lollipop. It moves the left margin by half the difference between
 * the measured width and the mini size, then sets translationY from the bar height and the
 * measured height.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import br.jm.podcasts.free.R;

class FabMarginListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FabLayoutListener layoutListener;

    FabMarginListener(FabLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            layoutListener.fragment.playFab.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            layoutListener.fragment.playFab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        int fabSize = layoutListener.fragment.playFab.getContext()
                .getResources().getDimensionPixelSize(R.dimen.fab_size_mini);
        // The cast requires the play button to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                layoutListener.fragment.playFab.getLayoutParams();
        // For example, a measured width of 56 px with a 40 px size gives (56 - 40) / 2 = 8, so the
        // left margin shrinks by 8 px.
        params.leftMargin = params.leftMargin -
                ((layoutListener.fragment.playFab.getWidth() - fabSize) / 2);
        layoutListener.fragment.playFab.setLayoutParams(params);
        // This uses the measured button height rather than the dimension: a 120 px bar and a 56 px
        // button give 120 - 28 = 92 px.
        layoutListener.fragment.playFab.
                setTranslationY(layoutListener.view.getHeight() -
                        layoutListener.fragment.playFab.getHeight()/2);
    }
}
