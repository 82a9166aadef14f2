/*
 * Play button of the episode the player currently has first. A tap sends PlayerService a
 * toggle-playback intent instead of starting a new episode.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.view.View;

import br.jm.podcasts.media.PlayerService;

class PlayButtonClickListener implements View.OnClickListener {

	PlayButtonClickListener(EpisodeAdapter a, MainActivity m) {
		adapter = a;
		activity = m;
	}

	final EpisodeAdapter adapter;
	final MainActivity activity;

	@Override
	public void onClick(View v) {
		activity.startService(new Intent(activity, PlayerService.class).setAction("br.jm.podcasts.player.action.TOGGLE_PLAYBACK"));
	}

}
