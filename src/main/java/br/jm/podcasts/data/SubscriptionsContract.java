/*
 * Holds the provider authority and the base content URI that the other contracts here append their
 * paths to.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class SubscriptionsContract {

    private final static String AUTHORITY = "br.jm.podcasts.free.subscriptionsprovider";
    static final Uri baseUri = Uri.parse("content://" + AUTHORITY);

}
