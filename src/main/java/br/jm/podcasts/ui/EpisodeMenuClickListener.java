/*
 * Builds and shows the overflow popup for one episode row. Each item offers the opposite of the
 * episode's current state: queue add or remove, played or unplayed, save or delete media, and star
 * or unstar. Queue and media items appear only when the episode has a media URL. The chosen item
 * goes to EpisodeMenuItemClickListener, which gets this listener and the content resolver.
 */
package br.jm.podcasts.ui;

import android.content.ContentResolver;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;

class EpisodeMenuClickListener implements View.OnClickListener {
	
	EpisodeMenuClickListener(EpisodeAdapter a, Episode e) {
		adapter = a;
		episode = e;
	}
	
	final EpisodeAdapter adapter;
	final Episode episode;
	
	@Override
	public void onClick(View v) {
		PopupMenu menu = new PopupMenu(adapter.fragment.getActivity(), v);
		ContentResolver cr = adapter.fragment.getActivity().getContentResolver();

		// Offer adding to or removing from the queue, depending on whether the episode is queued
		if (episode.getMediaUrl() != null) {
			int queueOrder = br.jm.podcasts.data.QueueQueries.getQueueOrderByEpisode(cr, episode.getId());
			// getQueueOrderByEpisode gives -1 when the episode has no queue entry, so -1 offers
			// Add and any other order offers Remove.
			if (queueOrder != -1) {
				menu.getMenu().add(Menu.NONE, R.id.item_episode_del_queue, 0, adapter.fragment.getString(R.string.rem_from_queue));
			} else {
				menu.getMenu().add(Menu.NONE, R.id.item_episode_add_queue, 0, adapter.fragment.getString(R.string.add_to_queue));
			}
		}

		if (episode.isPlayed()) {
			menu.getMenu().add(Menu.NONE, R.id.item_episode_unplayed, 0, adapter.fragment.getString(R.string.mark_unplayed));
		} else {
			menu.getMenu().add(Menu.NONE, R.id.item_episode_played, 0, adapter.fragment.getString(R.string.mark_played));
		}

		if (episode.getMediaUrl() != null) {
			if (episode.isSaved()) {
				// Order 1 places the save or delete item after the order-0 queue and played items;
				// starring uses 2 so it comes last.
				menu.getMenu().add(Menu.NONE, R.id.item_episode_unsave, 1, adapter.fragment.getString(R.string.delete_media));
			} else {
				menu.getMenu().add(Menu.NONE, R.id.item_episode_save, 1, adapter.fragment.getString(R.string.save));
			}
		}

		if (episode.isStarred()) {
			menu.getMenu().add(Menu.NONE, R.id.item_episode_unstar, 2, adapter.fragment.getString(R.string.mark_not_starred));
		} else {
			menu.getMenu().add(Menu.NONE, R.id.item_episode_star, 2, adapter.fragment.getString(R.string.mark_starred));
		}

		menu.setOnMenuItemClickListener(new EpisodeMenuItemClickListener(this, cr));

		menu.show();
	}
}
