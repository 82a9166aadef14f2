/*
 * Callback contract for delivering an IabResult together with its Purchase.
 */
package br.jm.podcasts.util;

/**
 * Callback interface that receives a result together with a purchase.
 */
public interface FeedCallback {

    void onComplete(IabResult result, Purchase purchase);
}
