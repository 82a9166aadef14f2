/*
 * Events a Playback reports to its owner; onError carries a string resource id, or -1 from the
 * Cast result callbacks.
 */
package br.jm.podcasts.media;

import android.support.annotation.StringRes;

public interface PlaybackCallback {

    void onCompleted();

    void onDurationChanged(int duration);

    void onBufferProgress(int percent);

    void onPlaying();

    void onPositionChanged(int position);

    void onPaused();

    void onStopped();

    void onLoading();

    void onError(@StringRes int res);
}
