/*
 * Builds the queue content URI and its increment and decrement subpaths. QueueQueries sends order
 * shifts to the subpaths with null values and a range selection.
 */
package br.jm.podcasts.data;

import android.net.Uri;

public class QueueContract {

    private static final String PATH = "queue";
    private static final String PATH_DECREMENT = "decrement";
    private static final String PATH_INCREMENT = "increment";
    public static final Uri queueUri = SubscriptionsContract.baseUri.buildUpon().appendPath(PATH).build();
    public static final Uri decrementQueueUri = queueUri.buildUpon().appendPath(PATH_DECREMENT).build();
    public static final Uri incrementQueueUri = queueUri.buildUpon().appendPath(PATH_INCREMENT).build();

}
