/*
 * Builds content URIs for downloads under the provider base: the plain downloads path, plus
 * increment and decrement subpaths beneath it, such as base/downloads/decrement.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class DownloadsContract {

    private static final String PATH = "downloads";
    private static final String PATH_DECREMENT = "decrement";
    private static final String PATH_INCREMENT = "increment";
    public static final Uri downloadsUri = SubscriptionsContract.baseUri.buildUpon().appendPath(PATH).build();
    public static final Uri decrementDownloadsUri = downloadsUri.buildUpon().appendPath(PATH_DECREMENT).build();
    public static final Uri incrementDownloadsUri = downloadsUri.buildUpon().appendPath(PATH_INCREMENT).build();

}
