/*
 * Holds the episodes of the selected list and turns them into RecyclerView rows, putting a day
 * header row before each run of episodes that share a day. Episodes must be added in display order
 * through addEpisode, because headers are keyed by the adapter position they will occupy.
 * getEpisode maps an adapter position back to an episode by skipping earlier headers. While the
 * placeholder flag is set, or no episodes are held, the adapter shows one header row with a "not
 * found" or "empty list" message instead.
 */
package br.jm.podcasts.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.model.Podcast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

class EpisodeListAdapter extends RecyclerView.Adapter {

	final MyListFragment fragment;
	private ArrayList<Episode> episodes;
	/**
	 * Keys are adapter positions of header rows, values are their texts; the sorted order of the
	 * TreeMap lets getEpisode stop at the first header past the position.
	 */
	private TreeMap<Integer, String> headers;
	/**
	 * True until the first episode arrives or clearEpisodes runs; picks the "list not found"
	 * message and tells MyListFragment whether loader 2 still has to be created.
	 */
	private boolean placeholder;

	EpisodeListAdapter(MyListFragment fragment) {
		super();
		this.fragment = fragment;
		episodes = new ArrayList<>();
		headers = new TreeMap<>();
		placeholder = true;
	}

	public Episode getEpisode(int adapterPosition) {
		//original position without headers
		int cursorPosition = adapterPosition;
		// Each header above the position shifts it down by one. Example: headers at 0 and 3,
		// adapter position 4 passes both keys and maps to episodes index 2.
		for (int headerPos : headers.keySet()) {
			if (headerPos < adapterPosition) cursorPosition--;
			else break;
		}
		return episodes.get(cursorPosition);
	}

	public void addEpisode(Episode episode) {
		int episodeCount = episodes.size();
		Long date = episode.getDay();

		// A header is added only when the day differs from the previous episode's, so episodes
		// arriving in date order get one header per day.
		if (episodes.isEmpty() || episodes.get(episodes.size() - 1).getDay() != date) {
			Calendar cal = Calendar.getInstance();
			Calendar calC = Calendar.getInstance();
			calC.setTimeInMillis(date);
			// Same year and day is labelled today, the previous day of the year yesterday, other
			// days this year as day and month, and older years add the year.
			if (calC.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
				if (calC.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
					// The header takes the next free adapter position: with 2 episodes and 1
					// header already placed, it goes to position 3 and the episode to 4.
					headers.put(episodeCount + headers.size(), fragment.recyclerView.getContext().getString(R.string.today));
				} else if (calC.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR) - 1) {
					headers.put(episodeCount + headers.size(), fragment.recyclerView.getContext().getString(R.string.yesterday));
				} else {
					SimpleDateFormat curFormater = new SimpleDateFormat("dd MMMM", fragment.recyclerView.getContext().getResources().getConfiguration().locale);
					headers.put(episodeCount + headers.size(), curFormater.format(calC.getTime()));
				}
			} else {
				SimpleDateFormat curFormater = new SimpleDateFormat("dd MMMM yyyy", fragment.recyclerView.getContext().getResources().getConfiguration().locale);
				headers.put(episodeCount + headers.size(), curFormater.format(calC.getTime()));
			}
		}
		episodes.add(episode);
		placeholder = false;
	}

	/**
	 * Rebuilds the list in the new order through addEpisode so headers are recomputed for the new
	 * sequence; it does not notify the view.
	 */
	public void sortEpisodes(Comparator<Episode> comparator) {
		ArrayList<Episode> toReorder = new ArrayList<>(episodes);
		Collections.sort(toReorder, comparator);
		episodes.clear();
		headers.clear();
		for (Episode episode : toReorder) {
			addEpisode(episode);
		}
	}

	/**
	 * Leaves the empty-list state rather than the placeholder, so the single row shows the empty
	 * list message.
	 */
	public void clearEpisodes() {
		placeholder = false;
		episodes.clear();
		headers.clear();
		notifyDataSetChanged();
	}

	public void showPlaceholder() {
		placeholder = true;
		episodes.clear();
		headers.clear();
		notifyDataSetChanged();
	}

	public boolean isPlaceholder() {
		return placeholder;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;

		if (viewType == 0) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
			holder = new DayHeaderViewHolder(this, view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple_episode, parent, false);
			holder = new EpisodeViewHolder(this, view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof EpisodeViewHolder) {
			EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;

			// Position is translated past header rows before indexing the episode list.
			Episode episode = getEpisode(position);
			Podcast podcast = (Podcast) ((MainActivity) fragment.getActivity()).getPodcastsById().get(episode.getPodcastId());

			episodeHolder.titleView.setText(episode.getTitle());
			if (podcast != null)
				episodeHolder.dateView.setText(podcast.getTitle());
			else
				episodeHolder.dateView.setText("Error");

			// In selection mode the row is highlighted from the fragment's selection state for
			// this adapter position.
			if (fragment.isInSelectionMode()) {
				boolean isSelected = fragment.getSelectedPositions().get(position);
				episodeHolder.itemView.setActivated(isSelected);
			} else {
				episodeHolder.itemView.setActivated(false);
			}

			if (!episode.isVideo()) {
				MainActivity activity = (MainActivity) fragment.getActivity();
				if (activity != null) {
					// Only the non-video episode whose id matches the activity's first episode
					// gets the pause icon and the playback toggle; it returns early so the generic
					// play setup below is skipped.
					if (episode.getId() == activity.getFirstEpisodeId()) {
						//episode being played
						if (fragment.isPlaying) {
							episodeHolder.playView.setImageResource(R.drawable.ic_pause_circle_fill_white_48dp);
						} else {
							episodeHolder.playView.setImageResource(R.drawable.ic_play_circle_fill_white_48dp);
						}
						if (fragment.isInSelectionMode()) {
							episodeHolder.playView.setOnClickListener(null);
						} else {
							episodeHolder.playView.setOnClickListener(new PlaybackToggleListener(this, activity));
						}
						return;
					}
				}
			}
			episodeHolder.playView.setImageResource(R.drawable.ic_play_circle_fill_white_48dp);
			// Selection mode removes the play button listener so taps there do not start actions
			// while selecting.
			if (fragment.isInSelectionMode()) {
				episodeHolder.playView.setOnClickListener(null);
			} else {
				episodeHolder.playView.setOnClickListener(new EpisodeActionListener(this, episode, podcast));
			}
		} else {
			//header
			if (placeholder) {
				((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.error_list_not_found));
			} else if (episodes.isEmpty()) {
				((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.empty_list_message));
			} else {
				((TextView) holder.itemView).setText(headers.get(position));
			}
		}
	}

	@Override
	public int getItemCount() {
		// The placeholder and empty states are drawn as one header row holding a message.
		if (placeholder || episodes.isEmpty()) return 1;
		return episodes.size() + headers.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows use view type 0 (list_header layout) and episodes type 1.
		if (placeholder || headers.containsKey(position) || episodes.isEmpty()) return 0;
		return 1;
	}

	
}
