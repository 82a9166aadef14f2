/*
 * Dialog button handler that starts its AsyncTask with one Boolean argument, false, the opposite
 * of DeleteClickListener.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class NoDeleteClickListener implements DialogInterface.OnClickListener
{
    final EpisodeSelectionMenuListener listener;
    final AsyncTask task;

    NoDeleteClickListener( EpisodeSelectionMenuListener listener, AsyncTask task ) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int id ) {
        // The task reads false as its first parameter, and the same instance cannot be executed a
        // second time.
        task.execute( new Boolean[]{ false } );
    }
}
