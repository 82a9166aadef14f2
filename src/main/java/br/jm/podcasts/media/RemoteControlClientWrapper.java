/*
 * Holds a lock-screen RemoteControlClient when that class can be loaded at run time, and otherwise
 * turns every call into a no-op. A static probe sets hasRemoteControlApi once, when the class
 * loads. The constructor builds the client only when the flag is true. Each setter and
 * editMetadata test the client for null, so callers use the wrapper the same way on every platform
 * level.
 */
package br.jm.podcasts.media;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * Wraps the lock-screen {@link RemoteControlClient}. RemoteControlHelper and
 * RemoteControlMetadataEditor reach the client and its metadata editor through reflection, and do
 * nothing when hasRemoteControlApi is false.
 */
public class RemoteControlClientWrapper {

    static boolean hasRemoteControlApi;

    static {
        // Loading the class by name throws ClassNotFoundException where the platform lacks it.
        // That is how the flag becomes false without referring to the type directly.
        try {
            loadRemoteControlClientClass(RemoteControlClientWrapper.class.getClassLoader());
            hasRemoteControlApi = true;
        } catch (ClassNotFoundException e) {
            hasRemoteControlApi = false;
        }
    }

    private RemoteControlClient remoteControlClient;

    /**
     * @param mediaButtonIntent the intent sent when a media button is pressed on the remote control.
     */
    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        // Without the API the field stays null, and every later call skips the client.
        if (hasRemoteControlApi) {
            remoteControlClient = new RemoteControlClient(mediaButtonIntent);
        }
    }

    static Class loadRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    /**
     * @return the wrapped {@code RemoteControlClient}, or {@code null} without the API.
     */
    public Object getRemoteControlClient() {
        return remoteControlClient;
    }

    public void setPlaybackState(int state) {
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(state);
        }
    }

    public void setTransportControlFlags(int transportControlFlags) {
        if (remoteControlClient != null) {
            remoteControlClient.setTransportControlFlags(transportControlFlags);
        }
    }

    /**
     * @param startEmpty {@code true} to drop the metadata set before.
     */
    public RemoteControlMetadataEditor editMetadata(boolean startEmpty) {
        // An editor is always returned, wrapping null when there is no client, so callers need no
        // null check on the result.
        return new RemoteControlMetadataEditor(this,
                remoteControlClient != null ? remoteControlClient.editMetadata(startEmpty) : null);
    }
}
