/*
 * Looks up AudioManager's remote control client register and unregister methods by reflection,
 * once, when the class loads, and records whether the lookup succeeded. registerClient invokes the
 * register method with the wrapped client and does nothing when the lookup failed.
 */
package br.jm.podcasts.media;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {

    private static Method registerMethod;
    private static Method unregisterMethod;
    /**
     * False when the client class or either method is missing, which turns registerClient into a
     * no-op.
     */
    private static boolean remoteControlSupported;

    static {
        try {
            Class remoteControlClient = RemoteControlClientWrapper.loadRemoteControlClientClass(RemoteControlHelper.class.getClassLoader());
            registerMethod = AudioManager.class.getMethod("registerRemoteControlClient", remoteControlClient);
            unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", remoteControlClient);
            remoteControlSupported = true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | SecurityException ex) {
            remoteControlSupported = false;
        }
    }

    public static void registerClient(AudioManager audioManager, RemoteControlClientWrapper clientWrapper) {
        if (remoteControlSupported) {
            try {
                registerMethod.invoke(audioManager, clientWrapper.getRemoteControlClient());
            } catch (Exception e) {
                // Invocation failures are logged rather than thrown to the caller.
                Log.e("RemoteControlHelper", e.getMessage(), e);
            }
        }
    }
}
