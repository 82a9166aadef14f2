package br.jm.podcasts.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * Handles Audio focus requests.
 * <p>
 * Requesting and abandoning audio focus is handled within {@link #requestFocus()} and
 * {@link #abandonFocus()}.
 * Audio focus events are delivered through {@link #onAudioFocusChange(int)}, which
 * forwards them to the {@link #listener}.
 * </p>
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    AudioManager audioManager;
    AudioFocusCallback listener;

    /**
     * Initializes a newly created {@link AudioFocusHelper}, uses {@code context}
     * to get the {@link android.content.Context#AUDIO_SERVICE},
     * and sets the {@link #listener}.
     *
     * @param context  a {@link android.content.Context} object.
     * @param listener a {@link AudioFocusCallback} object.
     */
    public AudioFocusHelper(Context context, AudioFocusCallback listener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Gains AUDIOFOCUS.
     *
     * @return {@code true} if access was granted, {@code false} otherwise.
     */
    public boolean requestFocus() {
        // Request audio focus for playback
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                // Use the music stream.
                // Request permanent focus.
                audioManager.requestAudioFocus(this,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Abandons AUDIOFOCUS.
     *
     * @return {@code true} if access was abandoned, {@code false} otherwise.
     */
    public boolean abandonFocus() {
        // Returns true only when the request to abandon focus is granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this);
    }

    /**
     * Events are dropped when no listener is set. Ducking reports lost(true), while transient and
     * permanent loss both report lost(false). Other changes are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (listener != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onAudioFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onAudioFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    listener.onAudioFocusLost(false);
                    break;
                default:
                    break;
            }
        }
    }
}
