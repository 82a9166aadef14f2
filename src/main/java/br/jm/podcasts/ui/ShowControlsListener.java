/*
 * When the controls' fade-in ends, schedules the fragment's hide task on its handler after 5000
 * ms; a later touch removes that pending task first.
 */
package br.jm.podcasts.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ShowControlsListener extends AnimatorListenerAdapter {

    final ControlsTouchListener listener;

    ShowControlsListener(ControlsTouchListener touchListener) {
        listener = touchListener;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        listener.fragment.handler.postDelayed(
                listener.fragment.hideControlsRunnable, 5000);
    }
}
