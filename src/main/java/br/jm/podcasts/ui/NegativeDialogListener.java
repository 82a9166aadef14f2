package br.jm.podcasts.ui;

import android.content.DialogInterface;

class NegativeDialogListener implements DialogInterface.OnClickListener {

    final EpisodeFragment fragment;

    NegativeDialogListener(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes false to queueDownload. Which button was pressed is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.queueDownload(false);
    }
}
