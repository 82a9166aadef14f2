/*
 * Callback through which a listener receives a single playback status code.
 */
package br.jm.podcasts.media;

public interface StatusCallback {

    /**
     * status uses the Playback state codes, or -1 when the state is unknown.
     */
    void onStatusReceived(int status);
}
