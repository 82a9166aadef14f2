package br.jm.podcasts.ui;

import android.content.DialogInterface;

class PositiveDialogListener implements DialogInterface.OnClickListener {

    final EpisodeFragment fragment;

    PositiveDialogListener(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes true to queueDownload. Which button was pressed is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.queueDownload(true);
    }
}
