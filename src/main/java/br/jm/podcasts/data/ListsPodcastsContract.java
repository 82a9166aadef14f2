/*
 * Builds the URI for podcast-to-list links by appending a package-visible path to the provider
 * base.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class ListsPodcastsContract {

    static final String PATH = "lists_has_podcasts";
    public static final Uri listsPodcastsUri = SubscriptionsContract.baseUri.buildUpon().appendPath(PATH).build();

}
