/*
 * Reports audio focus gains and losses, and whether a loss still permits ducking.
 */
package br.jm.podcasts.media;

public interface AudioFocusCallback {

    void onAudioFocusGained();

    void onAudioFocusLost(boolean canDuck);
}
