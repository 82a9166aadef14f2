/*
 * Runs when the controls fade ends and marks them INVISIBLE, skipping this if onDestroyView has
 * already nulled the controls.
 */
package br.jm.podcasts.ui;

import android.view.View;

class HideViewRunnable implements Runnable {

    final HideControlsRunnable hideRunnable;

    HideViewRunnable(HideControlsRunnable hideRunnable) {
        this.hideRunnable = hideRunnable;
    }

    @Override
    public void run() {
        if (hideRunnable.player.controls != null) {
            hideRunnable.player.controls.setVisibility(View.INVISIBLE);
        }
    }
}
