/*
 * Local broadcast receiver that follows the download progress of the episode shown in an
 * EpisodeFragment and rewrites its save button text. While a download runs, it swaps the button's
 * click and long-click handlers for cancel handlers. It puts the fragment's own handlers back on
 * cancel or on completion. On completion it also unregisters the fragment's downloadReceiver and
 * clears that field. Broadcasts for other episode ids are ignored.
 */
package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.FormatUtils;

/**
 * Updates the save button of an EpisodeFragment while its episode downloads.
 */
class EpisodeDownloadProgressReceiver extends BroadcastReceiver {

    /**
     * Every field the receiver reads or writes (episodeId, saveView, downloadReceiver) belongs to
     * this fragment.
     */
    final EpisodeFragment episodeFragment;
    /**
     * True while saveView still uses the fragment's own listeners. It makes sure the listeners are
     * swapped only once on the first progress update and restored only once on cancel.
     */
    private boolean listenersDefault = true;

    EpisodeDownloadProgressReceiver(EpisodeFragment episodeFragment) {
        this.episodeFragment = episodeFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an "episode" extra reads as 0, so it only matches when episodeId is
        // 0.
        if (intent.getIntExtra("episode", 0)
                == episodeFragment.episodeId) {
            // A cancel only restores handlers that were swapped earlier; if none were swapped, the
            // button text is left unchanged.
            if (intent.getBooleanExtra("cancelled", false)) {
                if (!listenersDefault) {
                    episodeFragment.saveView.setOnClickListener(episodeFragment);
                    episodeFragment.saveView.setOnLongClickListener(episodeFragment);
                    episodeFragment.saveView
                            .setText(episodeFragment.getString(R.string.in_down_queue));
                    // Set back so that a later progress broadcast for a new download swaps the
                    // cancel handlers in again.
                    listenersDefault = true;
                }
            } else {
                // A missing extra reads as -1, which takes the "starting" branch below.
                int progress = intent.getIntExtra("position", -1);
                // length is the total size in bytes, shown next to the bytes done.
                int fileSize = intent.getIntExtra("length", -1);
                if (listenersDefault) {
                    // Both cancel handlers are built with this receiver as their argument.
                    episodeFragment.saveView.setOnClickListener(new CancelHintClickListener(this));
                    episodeFragment.saveView
                            .setOnLongClickListener(new CancelDownloadLongClickListener(this));
                    // Cleared so later progress broadcasts reuse the installed handlers instead of
                    // building new ones each time.
                    listenersDefault = false;
                }
                // Shows bytes done, derived from the percentage. For example, 40 of 50,000,000
                // gives 0.4 × 50,000,000 = 20,000,000. The float-to-int cast caps the result at
                // Integer.MAX_VALUE.
                if (progress > 0 && progress < 100) {
                    episodeFragment.saveView.setText(
                            episodeFragment.getString(R.string.downloading_int, progress,
                                    FormatUtils
                                            .formatFileSize((int) (progress / 100f * fileSize)),
                                    FormatUtils.formatFileSize(fileSize)));
                } else if (progress == 100) {
                    // On completion, restores the fragment's listeners and stops listening to
                    // further broadcasts.
                    episodeFragment.saveView
                            .setText(episodeFragment.getString(R.string.saved_on_device));
                    // The fragment's own handlers come back together with the saved text, so taps
                    // after completion go to the fragment again.
                    episodeFragment.saveView.setOnClickListener(episodeFragment);
                    episodeFragment.saveView.setOnLongClickListener(episodeFragment);
                    LocalBroadcastManager.getInstance(AppController.getInstance())
                            .unregisterReceiver(episodeFragment.downloadReceiver);
                    // The field is cleared only after unregisterReceiver has read it.
                    episodeFragment.downloadReceiver = null;
                } else {
                    // Any progress of 0 or below, including a missing value, shows the "starting"
                    // text.
                    episodeFragment.saveView
                            .setText(episodeFragment.getString(R.string.starting_down));
                }
            }
        }
    }
}
