/*
 * Common contract for local and Cast playback, letting the service swap controllers; states are
 * the integers listed below, and events go out through the PlaybackCallback given to setCallback.
 */
package br.jm.podcasts.media;

import br.jm.podcasts.model.Episode;

// Playback states: 6 stopped, 7 loading, 8 playing, 9 paused
public interface Playback {
    void setStatusCallback(StatusCallback callback);

    void play(Episode episode, String title, String artist, String artwork);

    void pause();

    void stop(boolean notify);

    void setEpisodeId(int episodeId);

    void setState(int state);

    int getState();

    int getPosition();

    void seekTo(int position);

    void setPosition(int position);

    int getVideoWidth();

    int getVideoHeight();

    void setCallback(PlaybackCallback callback);

}
