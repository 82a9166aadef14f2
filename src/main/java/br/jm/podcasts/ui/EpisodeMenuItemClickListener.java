/*
 * Acts on the item picked from an episode's popup. It reads the episode and the fragment through
 * the EpisodeMenuClickListener that built the menu. Queue changes go straight to QueueQueries and
 * EpisodeDao through the stored resolver, while played, starred, save and delete changes go
 * through fragment methods. Marking a saved episode played opens a yes/no/cancel dialog whose
 * buttons hand off to DeleteMediaDialogListener or KeepMediaDialogListener. Most outcomes are
 * reported with a toast.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;
import br.jm.podcasts.model.QueueItem;
import br.jm.podcasts.widget.SimpleWidgetProvider;

class EpisodeMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	final EpisodeMenuClickListener parent;
	final ContentResolver resolver;

	EpisodeMenuItemClickListener(EpisodeMenuClickListener p, ContentResolver r) {
		parent = p;
		resolver = r;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Stays true for every known id, so the popup treats the click as handled.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.item_episode_del_queue: {
				br.jm.podcasts.data.QueueQueries.deleteQueueByEpisode(resolver, parent.episode.getId());
				Toast.makeText(parent.adapter.fragment.getActivity(), parent.adapter.fragment.getString(R.string.ep_removed_queue), Toast.LENGTH_SHORT).show();

				break;
			}
			case R.id.item_episode_add_queue: {
				//lets first check if this is marked played. if it is, mark unplayed
				if (parent.episode.isPlayed()) {
					// The played flag is cleared before the episode is queued.
					br.jm.podcasts.data.EpisodeDao.setPlayed(resolver, parent.episode.getId(), false);
				}
				// Highest order value currently in the queue
				int queueOrder = br.jm.podcasts.data.QueueQueries.getLastQueueOrder(resolver);
				// On -1 the else branch inserts at order 0 and refreshes the widget. Otherwise the
				// new entry goes after the last one; for example, last order 4 gives order 5.
				if (queueOrder != -1) {
					//check if the episode id exists. if not, insert it. if so, then throw toast
					if (br.jm.podcasts.data.QueueQueries.getQueueOrderByEpisode(resolver, parent.episode.getId()) != -1) {
						Toast.makeText(parent.adapter.fragment.getActivity(), parent.adapter.fragment.getString(R.string.epsiode_in_queue), Toast.LENGTH_SHORT).show();
					} else {
						queueOrder++;
						br.jm.podcasts.data.QueueQueries.insertQueueEntry(resolver, new QueueItem(parent.episode.getId(), parent.adapter.fragment.podcast.getId(), parent.episode.getTitle(), parent.adapter.fragment.podcast.getTitle(), queueOrder));
						Toast.makeText(parent.adapter.fragment.getActivity(), parent.adapter.fragment.getString(R.string.episode_added_queue), Toast.LENGTH_SHORT).show();

					}
				} else {
					//update our queue table then the widget
					queueOrder++;
					// queueOrder has gone from -1 to 0, so this entry is the first in the queue.
					br.jm.podcasts.data.QueueQueries.insertQueueEntry(resolver, new QueueItem(parent.episode.getId(), parent.adapter.fragment.podcast.getId(), parent.episode.getTitle(), parent.adapter.fragment.podcast.getTitle(), queueOrder));
					// This branch alone refreshes the widget, through an explicit broadcast to
					// SimpleWidgetProvider carrying the manual update action.
					parent.adapter.fragment.getActivity().sendBroadcast(new Intent(parent.adapter.fragment.getActivity(), SimpleWidgetProvider.class).setAction("br.jm.podcasts.ACTION_MANUAL_UPDATE"));
				}

				break;
			}
			case R.id.item_episode_played: {
				// Saved episode: ask whether the media file should be deleted too
				if (parent.episode.isSaved()) {
					// The neutral button has no listener, so Cancel leaves the episode unchanged.
					new AlertDialog.Builder(parent.adapter.fragment.getActivity())
						.setTitle(parent.adapter.fragment.getString(R.string.media_file))
						.setMessage(parent.adapter.fragment.getString(R.string.also_delete_one))
						.setPositiveButton(parent.adapter.fragment.getString(R.string.yes), new DeleteMediaDialogListener(this))
						.setNegativeButton(parent.adapter.fragment.getString(R.string.no), new KeepMediaDialogListener(this))
						.setNeutralButton(parent.adapter.fragment.getString(R.string.cancel), null)
						.show();
				} else {
					// There is no media to remove, so the last argument is false and the result is
					// not checked.
					parent.adapter.fragment.setEpisodePlayed(resolver, parent.episode, true, false);
					Toast.makeText(parent.adapter.fragment.getActivity(), parent.adapter.fragment.getString(R.string.ep_marked_played), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.item_episode_unplayed: {
				parent.adapter.fragment.setEpisodePlayed(resolver, parent.episode, false, false);
				Toast.makeText(parent.adapter.fragment.getActivity(), parent.adapter.fragment.getString(R.string.ep_marked_unplayed), Toast.LENGTH_SHORT).show();
				break;
			}
			case R.id.item_episode_star: {
				parent.adapter.fragment.setEpisodeStarred(resolver, parent.episode, true);
				break;
			}
			case R.id.item_episode_unstar: {
				parent.adapter.fragment.setEpisodeStarred(resolver, parent.episode, false);
				break;
			}
			case R.id.item_episode_save: {
				// Download now!
				parent.adapter.fragment.confirmDownload(parent.episode, resolver);
				break;
			}
			case R.id.item_episode_unsave: {
				// The result chooses between cancelling the episode's downloads with a deleted
				// toast and showing only the not-deleted toast.
				if (parent.adapter.fragment.removeDownload(resolver, parent.episode)) {
					Bundle temp = new Bundle();
					temp.putInt("episode", parent.episode.getId());
					AppController.getInstance().startDownloadService("br.jm.podcasts.downloads.CANCEL_BY_EPISODE", temp);
					Toast.makeText(parent.adapter.fragment.getActivity(), R.string.ep_deleted, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(parent.adapter.fragment.getActivity(), R.string.ep_played_not_del, Toast.LENGTH_SHORT).show();
				}

				break;
			}
			default: {
				// Unknown ids return false, reporting the click as not handled.
				result = false;
				break;
			}
		}
		return result;
	}
}
