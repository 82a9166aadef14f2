/*
 * Main-thread handler that drives the activity by msg.what, and each message must carry the
 * MainActivity2 in msg.obj, which is cast unchecked. Depending on the code it opens the first or
 * third drawer item, shows the player for the first queued episode, fills the main list, or
 * handles the activity's view intent.
 */
package br.jm.podcasts.ui;

import android.os.Handler;
import android.os.Message;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import br.jm.podcasts.data.EpisodeDao;

class MainHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        MainActivity2 activity = (MainActivity2) msg.obj;
        switch (msg.what) {
            case MainActivity2.MSG_DEFAULT:
                activity.onDrawerItemSelected(
                        activity.navigationView.getMenu().getItem(0));
                break;
            case MainActivity2.MSG_QUEUE_LOADED:
                // The player is shown only when the panel is hidden and a first episode id is
                // known, -1 meaning none; the media type comes from the content resolver.
                if (activity.slidingPanel.getPanelState()
                        == SlidingUpPanelLayout.PanelState.HIDDEN && activity.firstEpisodeId != -1) {
                    activity.showPlayerAndCollapse(
                            EpisodeDao.getMediaType(
                                    activity.getContentResolver(),
                                    activity.firstEpisodeId));
                }
                break;
            case MainActivity2.MSG_VIEW_DOWNLOADS:
                activity.onDrawerItemSelected(
                        activity.navigationView.getMenu()
                                .getItem(2));
                break;
            case MainActivity2.MSG_MAIN_FRAGMENT:
                // Place the episodes in the main list.
                if (activity.mainFragment != null) {
                    // Podcasts are copied from the id map's values into a new list; the last
                    // argument is true only in two-pane mode with no right fragment attached.
                    activity.mainFragment
                            .setPodcasts(new ArrayList
                                            (activity.podcastsById.values()),
                                    activity.episodeCountsByPodcast,
                                    activity.twoPane &&
                                            !activity.isRightFragAttached
                                                    ());
                }
                break;
            case MainActivity2.MSG_VIEW_INTENT:
                activity.handleViewIntent(activity.getIntent().getData(),
                        false);
                break;
        }
    }
}
