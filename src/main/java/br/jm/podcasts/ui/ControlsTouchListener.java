/*
 * Touch handler for the video fragment that, on each finger release, fades the playback controls
 * out when fully opaque and fades them in otherwise; it consumes every touch event.
 */
package br.jm.podcasts.ui;

import android.view.MotionEvent;
import android.view.View;

class ControlsTouchListener implements View.OnTouchListener {

    final VideoPlayerFragment fragment;

    ControlsTouchListener(VideoPlayerFragment outer) {
        fragment = outer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Toggle the controls' visibility on touch release.
            fragment.handler.removeCallbacks(fragment.hideControlsRunnable);
            // Any alpha other than exactly 1, including a fade still running, counts as hidden and
            // starts a fade-in.
            if (fragment.controls.getAlpha() == 1f) {
                fragment.controls.animate().alpha(0f).setDuration(fragment.animDuration)
                        .withEndAction(new HideControlsTask(this));
            } else {
                // The view must be made visible first, since the fade-out's end action leaves it
                // INVISIBLE.
                fragment.controls.setVisibility(View.VISIBLE);
                fragment.controls.animate().alpha(1f).setDuration(fragment.animDuration)
                        .setListener(new ShowControlsListener(this));
            }
        }
        return true;
    }
}
