/*
 * Handles the result of rejoining a saved Cast session. On success it records the session id,
 * stops the current controller without notifying, and installs a fresh CastPlayback for the first
 * queued episode. That controller's RestoreResultCallback then restores the rest of the state. On
 * failure, playback moves back to the device.
 */
package br.jm.podcasts.media;

import br.jm.podcasts.data.QueueQueries;

class SessionRestoreCallback implements com.google.android.gms.common.api.ResultCallback {

    final SessionConnectionCallbacks parent;

    SessionRestoreCallback(SessionConnectionCallbacks parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(com.google.android.gms.common.api.Result result) {
        this.onSessionRestored((com.google.android.gms.cast.Cast.ApplicationConnectionResult) result);
    }

    public void onSessionRestored(com.google.android.gms.cast.Cast.ApplicationConnectionResult result) {
        if (result.getStatus().isSuccess()) {
            parent.service.castSessionId = result.getSessionId();
            parent.service.castApplicationStarted = true;
            int episodeId = QueueQueries.getFirstQueueEpisodeId(parent.service.getContentResolver());
            // stop(false) halts the old controller without an onStopped event.
            parent.service.playbackController.stop(false);
            parent.service.playbackController = new CastPlayback(parent.service.castApiClient);
            parent.service.playbackController.setCallback(parent.service);
            // The episode id is set first so that a later play of the same episode can resume on
            // the receiver instead of reloading.
            parent.service.playbackController.setEpisodeId(episodeId);
            // Setting the status callback also creates the media channel, and its first status
            // update reaches RestoreResultCallback.
            parent.service.playbackController.setStatusCallback(new RestoreResultCallback(this, episodeId));
        } else {
            parent.service.switchToLocalPlayback();
        }
    }
}
