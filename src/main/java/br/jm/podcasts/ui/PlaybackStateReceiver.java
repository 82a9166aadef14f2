package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps parent.isPlaying in step with the "code" extra and refreshes the list only when it changes.
 * Codes 4 and 8 set it, 6 and 9 clear it, and other codes, or a missing extra read as -1, are
 * ignored.
 */
class PlaybackStateReceiver extends BroadcastReceiver {

    final PodcastFragment parent;

    PlaybackStateReceiver(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("code", -1)) {
            case 4:
                if (!parent.isPlaying) {
                    parent.isPlaying = true;
                    if (parent.adapter != null) parent.adapter.notifyDataSetChanged();
                }
                break;
            case 6:
            case 9:
                if (parent.isPlaying) {
                    parent.isPlaying = false;
                    if (parent.adapter != null) parent.adapter.notifyDataSetChanged();
                }
                break;
            case 8:
                if (!parent.isPlaying) {
                    parent.isPlaying = true;
                    if (parent.adapter != null) parent.adapter.notifyDataSetChanged();
                }
                break;
        }
    }

}
