/*
 * Posted by DownloadsFragment when the queue is empty; it asks the main activity to show the empty
 * state with screen code 2, downloads.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.os.Bundle;

class OpenEmptyDownloadsRunnable implements Runnable {
    final DownloadsFragment fragment;
    final Activity activity;

    OpenEmptyDownloadsRunnable(DownloadsFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        Bundle args = new Bundle();
        args.putInt("from", 2);
        ((MainActivity)activity).showEmptyStateFragment(args);
    }
}
