/*
 * Service connection used when an EpisodeFragment binds to DownloadService. On connect it sets the
 * fragment's bound flag and, if the service is working on the fragment's episode, writes a
 * one-time progress snapshot into the save label. On disconnect it clears bound.
 */
package br.jm.podcasts.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.DownloadBinder;
import br.jm.podcasts.util.DownloadService;
import br.jm.podcasts.util.FormatUtils;

/**
 * Fills the save label with the running download's progress, but only when the service is working
 * on this fragment's episode.
 */
class EpisodeDownloadServiceConnection implements ServiceConnection {

    final EpisodeFragment fragment;

    EpisodeDownloadServiceConnection(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to DownloadBinder, so this connection only works with a service whose
        // onBind returns one.
        DownloadService downloadService = ((DownloadBinder) service).getService();
        // bound is set before the episode check, so it becomes true even when the label is left
        // unchanged.
        fragment.bound = true;
        if (downloadService != null &&
                downloadService.getCurrentEpisodeId() == fragment.episodeId) {
            // progress is treated as a percentage and fileSize as bytes. Example: 40 and 1000 give
            // 400 of 1000.
            int progress = downloadService.getProgress();
            int fileSize = downloadService.getFileSize();
            // A progress of 0 or less is shown as the download starting.
            if (progress > 0) {
                // The text is built with the same string and formatting as the progress broadcasts
                // use, so the snapshot and later updates look alike.
                fragment.saveView.setText(fragment.getString(
                        R.string.downloading_int,
                        progress,
                        FormatUtils.formatFileSize(
                                (int) ((((float) progress) / 100) * fileSize)
                        ),
                        FormatUtils.formatFileSize(fileSize)
                ));
            } else {
                fragment.saveView.setText(fragment.getString(R.string.starting_down));
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the connection is lost unexpectedly, not on a normal
        // unbind.
        fragment.bound = false;
    }
}
