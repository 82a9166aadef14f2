/*
 * Forwards a receiver component straight to AudioManager's media-button registration, so hardware
 * media buttons reach that component, with no checks.
 */
package br.jm.podcasts.media;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the media buttons to a receiver of the app.
 */
public class MediaButtonHelper {

    /**
     * @param receiver the manifest receiver that gets the MEDIA_BUTTON intents.
     */
    public static void registerMediaButtonReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
