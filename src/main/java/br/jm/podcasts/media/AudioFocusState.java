package br.jm.podcasts.media;

/**
 * Local view of audio focus, updated by requests and by AudioFocusCallback.
 */
enum AudioFocusState {
    NoFocusNoDuck,    // we don't have audio focus, and can't duck
    NoFocusCanDuck,   // we don't have focus, but can play at a low volume
    Focused           // we have full audio focus
}
