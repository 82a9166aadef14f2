/*
 * Fades out the video controls once the delay posted by VideoPlayerFragment.onClick has passed,
 * and only while the user is not seeking and the service reports local playback in state 8.
 */
package br.jm.podcasts.ui;

class HideControlsRunnable implements Runnable {

    final VideoPlayerFragment player;

    HideControlsRunnable(VideoPlayerFragment player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (!player.seeking) {
            if (player.playerService != null) {
                if ((player.playerService.isLocalPlayback()) && player.playerService.getPlaybackState() == 8) {
                    if (player.controls != null) {
                        // When the fade ends, HideViewRunnable also makes the controls INVISIBLE.
                        player.controls.animate().alpha(0).setDuration(player.animDuration).withEndAction(new HideViewRunnable(this));
                    }
                }
            }
        }
    }
}
