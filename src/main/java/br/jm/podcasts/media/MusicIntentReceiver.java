/*
 * Turns system broadcasts into commands for PlayerService. An audio-becoming-noisy broadcast
 * becomes a pause carrying the becommingNoisy extra, and a media-button key press becomes a play,
 * pause, toggle, stop, fast-forward or rewind request. Each command is delivered by starting the
 * service with one of its action strings, which its onStartCommand then dispatches.
 */
package br.jm.podcasts.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives intents for pause and media button
 *
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            // The extra lets the service skip this pause while casting, since only the phone's own
            // audio output changed.
            ctx.startService(new Intent(ctx, PlayerService.class)
                    .setAction(PlayerService.ACTION_PAUSE)
                    .putExtra("becommingNoisy", true));
        } else if (intent.getAction().equals(
                Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
                    Intent.EXTRA_KEY_EVENT);
            // Only key-down events act, so a press-and-release pair issues one command instead of
            // two.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                // Falls through, so play/pause and the headset hook both toggle playback.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                case KeyEvent.KEYCODE_HEADSETHOOK:
                    ctx.startService(new Intent(ctx, PlayerService.class)
                            .setAction(PlayerService.ACTION_TOGGLE_PLAYBACK));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ctx.startService(new Intent(ctx, PlayerService.class)
                            .setAction(PlayerService.ACTION_PLAY));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ctx.startService(new Intent(ctx, PlayerService.class)
                            .setAction(PlayerService.ACTION_PAUSE));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    ctx.startService(new Intent(ctx, PlayerService.class)
                            .setAction(PlayerService.ACTION_STOP));
                    break;
                // Next and previous seek by the configured steps rather than skipping episodes.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    ctx.startService(new Intent(ctx, PlayerService.class)
                            .setAction(PlayerService.ACTION_FF));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    ctx.startService(new Intent(ctx, PlayerService.class)
                            .setAction(PlayerService.ACTION_REWIND));
                    break;
            }
        }
    }
}
