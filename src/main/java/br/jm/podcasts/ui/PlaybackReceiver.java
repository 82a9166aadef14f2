/*
 * Progress receiver for the video fragment that also handles playback code 8 by attaching the
 * surface texture and refitting the video when playback is local, then passes every intent to the
 * base receiver.
 */
package br.jm.podcasts.ui;

import android.content.Context;
import android.content.Intent;

class PlaybackReceiver extends PlaybackProgressReceiver {

    final VideoPlayerFragment fragment;

    PlaybackReceiver(VideoPlayerFragment owner) {
        super(owner);
        fragment = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int playbackCode = intent.getIntExtra("code", -1);
        switch (playbackCode) {
            case 8:
                if (fragment.playerService != null &&
                        fragment.playerService.isLocalPlayback()) {
                    fragment.playerService.setVideoSurface(fragment.surfaceTexture);
                    fragment.fitVideoToControls();
                }
                break;
        }

        super.onReceive(context, intent);
    }

}
