package br.jm.podcasts.ui;

import android.view.View;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.free.R;

class CancelDownloadLongClickListener implements View.OnLongClickListener {

    final EpisodeDownloadProgressReceiver receiver;

    CancelDownloadLongClickListener(EpisodeDownloadProgressReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Takes the episode out of the download queue, sends CANCEL_CURRENT to the download service and
     * resets the label to "save". Returning false does not consume the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        DownloadQueue.deleteByEpisodeId(v.getContext().getContentResolver(), receiver.episodeFragment.episodeId);
        AppController.getInstance()
                .startDownloadService("br.jm.podcasts.downloads.CANCEL_CURRENT", null);
        receiver.episodeFragment.saveView
                .setText(receiver.episodeFragment.getString(R.string.save));
        return false;
    }
}
