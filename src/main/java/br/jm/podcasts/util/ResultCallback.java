/*
 * Callback contract that receives an inventory refresh result and the resulting registry.
 */
package br.jm.podcasts.util;

/**
 * Interface for a callback that will be called when an async inventory refresh
 * completes.
 */
public interface ResultCallback {
    void onResult(IabResult result, PodcastRegistry inventory);
}
