/*
 * Builds the episodes content URI by appending its path to the provider base.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class EpisodesContract {

    private static final String PATH = "episodes";
    public static final Uri episodesUri = SubscriptionsContract.baseUri.buildUpon().appendPath(PATH).build();

}
