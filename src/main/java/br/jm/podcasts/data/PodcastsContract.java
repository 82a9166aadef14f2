/*
 * Builds the podcasts content URI, through which PodcastQueries reads and writes podcast rows.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class PodcastsContract {

    private final static String PATH = "podcasts";
    public static final Uri podcastsUri = SubscriptionsContract.baseUri.buildUpon().appendPath(PATH).build();

}
