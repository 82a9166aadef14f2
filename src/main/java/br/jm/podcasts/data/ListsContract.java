/*
 * Builds the lists content URI by appending its path to the provider base.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class ListsContract {

    private final static String PATH = "lists";
    public static final Uri listsUri = SubscriptionsContract.baseUri.buildUpon().appendPath(PATH).build();

}
