/*
 * Service connection for the video fragment. On connect it stores the service from the binder and
 * marks the fragment bound; if a surface exists and the state is 8 or 9, it attaches the surface
 * for local playback, schedules one refit after layout and pushes the state to the fragment.
 * Disconnecting only clears the bound flag.
 */
package br.jm.podcasts.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.jm.podcasts.media.PlayerBinder;

class PlayerConnection implements ServiceConnection {

    final VideoPlayerFragment owner;

    PlayerConnection(VideoPlayerFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        PlayerBinder binder = (PlayerBinder) service;
        owner.playerService = binder.getService();
        owner.bound = true;

        if (owner.surfaceTexture != null
                && (owner.playerService.getPlaybackState() == 8
                || owner.playerService.getPlaybackState() == 9)) {

            if (owner.playerService.isLocalPlayback()) {
                owner.playerService.setVideoSurface(owner.surfaceTexture);
                owner.fitVideoToControls();
            }

            // The video is fitted again after the next layout pass. The listener removes itself,
            // so it runs once.
            owner.videoView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ConnectedLayoutListener(this));
            owner.setPlaybackState(owner.playerService.getPlaybackState());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // playerService keeps its last value here; only the bound flag changes.
        owner.bound = false;
    }

}
