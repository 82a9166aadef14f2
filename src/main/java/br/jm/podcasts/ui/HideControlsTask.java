/*
 * End action of the controls' fade-out that marks the transparent controls INVISIBLE rather than
 * just see-through.
 */
package br.jm.podcasts.ui;

import android.view.View;

class HideControlsTask implements Runnable {

    final ControlsTouchListener listener;

    HideControlsTask(ControlsTouchListener touchListener) {
        listener = touchListener;
    }

    @Override
    public void run() {
        listener.fragment.controls.setVisibility(View.INVISIBLE);
    }
}
