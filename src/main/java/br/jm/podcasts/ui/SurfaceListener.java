/*
 * Keeps the fragment's surfaceTexture field in step with the video view on every callback, so the
 * connection and receiver can attach it later. When the texture becomes available and the service
 * is already bound, playing locally in state 8 or 9, it is attached at once.
 */
package br.jm.podcasts.ui;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class SurfaceListener implements TextureView.SurfaceTextureListener {

    final VideoPlayerFragment fragment;

    SurfaceListener(VideoPlayerFragment owner) {
        fragment = owner;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
            int width, int height) {

        fragment.surfaceTexture = surfaceTexture;
        if (fragment.playerService != null
                && fragment.playerService.isLocalPlayback() &&
                (fragment.playerService.getPlaybackState() == 8 ||
                        fragment.playerService.getPlaybackState() == 9)) {
            fragment.playerService.setVideoSurface(fragment.surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
            int width, int height) {
        fragment.surfaceTexture = surfaceTexture;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        fragment.surfaceTexture = texture;
        // Returning false tells TextureView not to release the texture itself, so whoever holds it
        // must release it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        fragment.surfaceTexture = texture;
    }
}
