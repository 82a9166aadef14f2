/*
 * Stand-in for the Cast SDK's Cast entry points (play-services-cast), which can't be had here.
 * CastApi acts as the one stand-in receiver device: launching its app (any app id) starts a new
 * session and drops the senders of the old one (their Listener hears onApplicationDisconnected),
 * joining works for the session that runs, and the device keeps its volume. The media channel
 * needs no messages: the RemoteMediaPlayer stand-in plays the media itself, and the app's launch or
 * stop clears it.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class Cast {

    public static final Api<CastOptions> API = new Api<>();

    public static final CastApi CastApi = new Receiver();

    public interface CastApi {

        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId);

        PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId,
                                                                  String sessionId);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        double getVolume(GoogleApiClient client);

        void setVolume(GoogleApiClient client, double volume) throws IOException;

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                         MessageReceivedCallback callbacks) throws IOException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException;
    }

    public interface MessageReceivedCallback {

        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {

        String getSessionId();
    }

    public static class Listener {

        public void onApplicationStatusChanged() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    public static final class CastOptions {

        final Listener castListener;

        private CastOptions(Listener castListener) {
            this.castListener = castListener;
        }

        public static Builder builder(CastDevice castDevice, Listener castListener) {
            return new Builder(castListener);
        }

        public static final class Builder {

            private final Listener castListener;

            private Builder(Listener castListener) {
                this.castListener = castListener;
            }

            public CastOptions build() {
                return new CastOptions(castListener);
            }
        }
    }

    /** Status code of a join whose session does not run (the Cast SDK's APPLICATION_NOT_RUNNING). */
    private static final int APPLICATION_NOT_RUNNING = 2005;

    private static final class Receiver implements CastApi {

        private final Map<GoogleApiClient, String> senders = new WeakHashMap<>();
        private String sessionId;
        private int sessions;
        private double volume = 0.5;

        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                                                                            String applicationId) {
            endSession(client);
            RemoteMediaPlayer.clear();
            sessionId = "session-" + (++sessions);
            return connect(client, sessionId);
        }

        @Override
        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client,
                                                                          String applicationId, String sessionId) {
            // This stub matches only the session id and ignores applicationId. The Cast SDK also
            // checks that the named app is the one running.
            if (sessionId.equals(this.sessionId)) {
                return connect(client, sessionId);
            }
            return new PendingResult<>(client, new ApplicationResult(new Status(APPLICATION_NOT_RUNNING), null));
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            if (sessionId != null && sessionId.equals(this.sessionId)) {
                endSession(client);
                RemoteMediaPlayer.clear();
                this.sessionId = null;
            }
            return new PendingResult<>(client, new Status(0));
        }

        @Override
        public double getVolume(GoogleApiClient client) {
            return volume;
        }

        @Override
        public void setVolume(GoogleApiClient client, double volume) {
            // This stub keeps any value and never calls Listener.onVolumeChanged. The Cast SDK
            // reports a change of the device's volume to that listener.
            this.volume = volume;
        }

        /**
         * The body is empty, so the callbacks are dropped and never called. The Cast SDK hands
         * them the messages that arrive on the namespace.
         */
        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                MessageReceivedCallback callbacks) {
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
        }

        private PendingResult<ApplicationConnectionResult> connect(GoogleApiClient client, String sessionId) {
            senders.put(client, sessionId);
            return new PendingResult<>(client, new ApplicationResult(new Status(0), sessionId));
        }

        /** The running session ends: its senders other than the given one are told. */
        private void endSession(GoogleApiClient by) {
            for (Iterator<Map.Entry<GoogleApiClient, String>> it = senders.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<GoogleApiClient, String> sender = it.next();
                if (sender.getValue().equals(sessionId)) {
                    it.remove();
                    final Listener listener = sender.getKey().getApiOptions(API).castListener;
                    if (sender.getKey() != by && listener != null) {
                        sender.getKey().deliver(() -> listener.onApplicationDisconnected(APPLICATION_NOT_RUNNING));
                    }
                }
            }
        }
    }

    private static final class ApplicationResult implements ApplicationConnectionResult {

        private final Status status;
        private final String sessionId;

        ApplicationResult(Status status, String sessionId) {
            this.status = status;
            this.sessionId = sessionId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }
    }
}
