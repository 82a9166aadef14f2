/*
 * Dialog button handler that starts the AsyncTask it was given with one Boolean argument, true,
 * when the button is clicked.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class DeleteClickListener implements DialogInterface.OnClickListener
{
    final EpisodeSelectionMenuListener listener;
    final AsyncTask task;

    DeleteClickListener( EpisodeSelectionMenuListener listener, AsyncTask task ) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void onClick( DialogInterface dialogInterface, int id ) {
        // An AsyncTask instance runs only once, so a second click on the same task throws
        // IllegalStateException.
        task.execute( new Boolean[]{ true } );
    }
}
