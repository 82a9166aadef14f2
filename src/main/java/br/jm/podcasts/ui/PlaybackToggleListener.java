/*
 * Click handler that sends a toggle-playback request to PlayerService by starting it with an
 * intent that carries only the TOGGLE_PLAYBACK action.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.view.View;

import br.jm.podcasts.media.PlayerService;

class PlaybackToggleListener implements View.OnClickListener {
    final EpisodeListAdapter owner;
    final MainActivity activity;

    PlaybackToggleListener(EpisodeListAdapter owner, MainActivity activity){
        this.owner = owner;
        this.activity = activity;
    }

    public void onClick(View v){
        activity.startService((new Intent(activity, PlayerService.class))
                .setAction("br.jm.podcasts.player.action.TOGGLE_PLAYBACK"));
    }
}
