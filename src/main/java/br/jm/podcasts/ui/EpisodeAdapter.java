package br.jm.podcasts.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.jm.podcasts.free.R;
import br.jm.podcasts.model.Episode;
import br.jm.podcasts.util.FormatUtils;

/**
 * Lists a podcast's episodes. In portrait, row 0 is a header placeholder. When the last episode is
 * played, a "Played" header row comes before the played section. Rows map to episode indexes
 * through fragment.adjustPosition.
 */
class EpisodeAdapter extends RecyclerView.Adapter {

	public EpisodeAdapter(PodcastFragment fragment_, Context c) {
		fragment = fragment_;
		noDescriptionText = c.getString(R.string.no_desc);
		unknownDateText = c.getString(R.string.unknown_date);
	}

	final PodcastFragment fragment;

	private final String noDescriptionText;
	private final String unknownDateText;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;
		switch (viewType) {
		case VIEW_TYPE_PLACEHOLDER:
			vh = new PlaceholderViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.view_header_placeholder, parent, false)
			);
			break;
		case VIEW_TYPE_PLAIN_EPISODE:
			vh = new PlainEpisodeViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_episode, parent, false)
			);
			break;
		case VIEW_TYPE_EPISODE:
			vh = new PodcastEpisodeViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_episode, parent, false));
			break;
		case VIEW_TYPE_STARRED_EPISODE:
			vh = new StarredEpisodeViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_episode, parent, false));
			break;
		case VIEW_TYPE_SAVED_EPISODE:
			vh = new SavedEpisodeViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_episode, parent, false));
			break;
		case VIEW_TYPE_SAVED_STARRED_EPISODE:
			vh = new SavedStarredEpisodeViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_episode, parent, false));
			break;
		case VIEW_TYPE_PLAYED_HEADER:
			vh = new PlayedHeaderViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_header, parent, false));
			break;
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
		PodcastEpisodeViewHolder h;
		try {
			// Every episode holder extends PodcastEpisodeViewHolder, so only the placeholder and
			// header rows fail this cast.
			h = (PodcastEpisodeViewHolder) holder;
		} catch (ClassCastException e) {
			// Header or placeholder rows have no episode to bind
			return;
		}

		final Episode epi = fragment.episodes.get(fragment.adjustPosition(pos));

		h.titleView.setText(epi.getTitle());

		// A pubDate of -1 marks an unknown publication date.
		if (epi.getDateTime() != -1) {
			h.dateView.setText(FormatUtils.formatDateTime(epi.getDateTime()));
		} else {
			h.dateView.setText(unknownDateText);
		}

		/**
		 * Sets title text color
		 */
		h.titleView.setTextColor(
			h.titleView.getResources().getColor(fragment.podcast != null && fragment.podcast.getId() > 0
				&& epi.isPlayed() ? R.color.text_unfocused : android.R.color.black)
		);

		// Sets description text
		String description = epi.getDescription();
		if (description != null) {
			// fromHtml parses the markup and toString drops the spans, so only plain text is
			// shown.
			h.notesView.setText(Html.fromHtml(description).toString());
		} else {
			h.notesView.setText(noDescriptionText);
		}

		// Selection state and options button
		if (fragment.isInSelectionMode()) {
			// Set activated state only for selection mode
			boolean selected = fragment.getSelectedPositions().get(fragment.adjustPosition(pos));
			h.itemView.setActivated(selected);
			h.moreView.setOnClickListener(null);
		} else {
			h.itemView.setActivated(false);
			// Only subscribed podcasts (id > 0) get the overflow menu action.
			if (fragment.podcast.getId() > 0) {
				h.moreView.setOnClickListener(new EpisodeMenuClickListener(this, epi));
			}
		}

		/**
		 * Sets play button icon and action
		 */
		// First check if the episode is the one currently playing
		if (!epi.isPlayed()) {
			// main stays null when the fragment is detached, so no row counts as playing.
			MainActivity main = null;
			Activity activity = fragment.getActivity();
			if (activity != null) {
				main = (MainActivity) activity;
			}
			boolean isPlaying =
				main != null && epi.getId() == main.getFirstEpisodeId();
			if (isPlaying) {
				// The current episode shows a pause icon only once fragment.isPlaying is set.
				if (fragment.isPlaying) {
					h.playView.setImageResource(R.drawable.ic_pause_circle_fill_white_48dp);
				} else {
					h.playView.setImageResource(R.drawable.ic_play_circle_fill_white_48dp);
				}
				// Only allow this button when not selecting
				if (fragment.isInSelectionMode()) {
					h.playView.setOnClickListener(null);
				} else {
					h.playView.setOnClickListener(new PlayButtonClickListener(this, main));
				}
				// Returning here skips the default play button setup below.
				return;
			}
		}
		// Played episodes, and episodes that are not current, get a plain play button that starts
		// them.
		h.playView.setImageResource(R.drawable.ic_play_circle_fill_white_48dp);
		// Only allow this button when not selecting
		if (fragment.isInSelectionMode()) {
			h.playView.setOnClickListener(null);
		} else {
			h.playView.setOnClickListener(new PlayEpisodeClickListener(this, epi));
		}

	}

	@Override
	public int getItemCount() {
		int count = 0;
		// Count is placeholder + episodes + played header. For example, portrait with 10 episodes
		// whose last one is played gives 1 + 10 + 1 = 12.
		if (fragment.isPortrait) {
			// This is to get the header itself
			count++;
		}
		if (fragment.episodes != null && !fragment.episodes.isEmpty()) {
			count += fragment.episodes.size();
			/**
			 * Account for the "Played Episodes" header
			 */
			if (fragment.podcast != null && fragment.podcast.getId() > 0 &&
				fragment.episodes.get(fragment.episodes.size() - 1).isPlayed()) {
				// Account for "Played" section header
				count++;
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {

		// Any row not resolved to an episode below is the "Played" header.
		int viewType = VIEW_TYPE_PLAYED_HEADER;
		if (fragment.isPortrait && position == 0) {
			// In portrait layout the first row is the header placeholder
			return VIEW_TYPE_PLACEHOLDER;
		}
		/**
		 * Determine header "Played" type
		 */
		boolean headerExists = false;
		// The list is never empty here: for an empty list getItemCount yields at most the portrait
		// placeholder, which returned above.
		if (fragment.podcast != null && fragment.podcast.getId() > 0 &&
			fragment.episodes.get(fragment.episodes.size() - 1).isPlayed()) {
			headerExists = true;
			// Without a placeholder, episodes unplayed, unplayed, played give the header at row 2.
			// Row 3 is past the list size, so it is not a header.
			if (position == (fragment.isPortrait ? 1 : 0)) {
				// First row: the header goes here only when the list starts with played episodes
				headerExists = fragment.episodes.get(position - (fragment.isPortrait ? 1 : 0)).isPlayed();
			} else if (position - (fragment.isPortrait ? 1 : 0) >= fragment.episodes.size()
				|| fragment.episodes.get(position - (fragment.isPortrait ? 1 : 0)).isPlayed() ==
					fragment.episodes.get(position - (fragment.isPortrait ? 1 : 0) - 1).isPlayed()) {
				// The header only goes where the played section begins
				headerExists = false;
			}
		}
		if (!headerExists) {
			// Subscribed podcast: the type depends on the starred and saved state
			if (fragment.podcast.getId() > 0) {
				Episode episode = fragment.episodes.get(fragment.adjustPosition(position));
				// Starred and saved combine into four episode types, each with its own holder
				// class.
				viewType = episode.isStarred() ?
					episode.isSaved() ? VIEW_TYPE_SAVED_STARRED_EPISODE : VIEW_TYPE_STARRED_EPISODE :
					episode.isSaved() ? VIEW_TYPE_SAVED_EPISODE : VIEW_TYPE_EPISODE;
			} else {
				// Podcast not subscribed
				viewType = VIEW_TYPE_PLAIN_EPISODE;
			}
		}
		return viewType;
	}

	/**
	 * These values are what getItemViewType returns and onCreateViewHolder switches on.
	 */
	public static final int VIEW_TYPE_PLACEHOLDER = 0;
	public static final int VIEW_TYPE_PLAYED_HEADER = 1;
	public static final int VIEW_TYPE_PLAIN_EPISODE = 2;
	public static final int VIEW_TYPE_EPISODE = 3;
	public static final int VIEW_TYPE_STARRED_EPISODE = 4;
	public static final int VIEW_TYPE_SAVED_EPISODE = 5;
	public static final int VIEW_TYPE_SAVED_STARRED_EPISODE = 6;
}
