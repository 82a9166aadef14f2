/*
 * Loads the podcast for the fragment's "feed" argument off the main thread, then updates the
 * screen on it. A stored podcast is read from the content provider; otherwise the feed is fetched
 * with "serverId" and parsed. Both paths write fragment fields in the background, and handleResult
 * reads them afterwards. The result is a status code: negative for a network load, 3 for a stored
 * podcast, and 1, 2 or 4 for failures that toast and navigate up.
 */
package br.jm.podcasts.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.FeedParser;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.UiHelper;

import java.io.IOException;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

class LoadEpisodesTask extends AsyncTask<Void, Void, Integer> {

	LoadEpisodesTask(PodcastFragment f) {
		fragment = f;
	}

	final PodcastFragment fragment;

	protected Integer loadInBackground(Void... voids) {
		// Stays -1 when the feed was fetched and parsed into a podcast.
		int result = -1;
		@SuppressWarnings("ConstantConditions")
		String serverId = fragment.getArguments().getString("serverId");
		@SuppressWarnings("ConstantConditions")
		String feed = fragment.getArguments().getString("feed");
		int id = fragment.findPodcastIdByFeed(feed);
		if (id > 0) {
			fragment.podcast = PodcastQueries.getPodcast(fragment.getActivity().getContentResolver(), id);
			// Episodes are not read here; handleResult starts the episodes loader for code 3.
			result = 3;
		} else {
			FeedParser parser;
			try {
				parser = NetworkUtils.fetchFeed(serverId, feed);
				if (parser.isPodcastMissing()) {
					// The feed parsed but holds no podcast, giving code 4, shown as not a valid
					// feed.
					return 4;
				}
				fragment.podcast = parser.getPodcast();
				fragment.episodes = parser.getEpisodes();
			} catch (IOException e) {
				e.printStackTrace();
				// A network failure gives code 1, the same code as a null podcast below.
				return 1;
			} catch (DOMException | XmlPullParserException e) {
				e.printStackTrace();
				return 2;
			}
			if (fragment.podcast == null) {
				result = 1;
			} else {
				// Make sure the episodes are ordered in reverse (latest episode goes first)
				if (!UiHelper.isDescending(fragment.episodes)) {
					// A feed listed oldest first is reversed so that index 0 is the newest
					// episode.
					Collections.reverse(fragment.episodes);
				}
			}
		}
		return result;
	}

	protected void handleResult(Integer data) {
		if (data < 0) {
			// Feed was fetched from the network
			fragment.loadPodcast(fragment.getView());
			fragment.setupMenu();
			fragment.adapter.notifyDataSetChanged();
		} else if (data == 3) {
			// Podcast already stored: load its episodes
			fragment.loadPodcast(fragment.getView());
			fragment.setupMenu();
			// Hide the progress bar
			fragment.getView().findViewById(R.id.podcast_pbar).setVisibility(View.GONE);
			// Unlike the network path, the episodes come from this loader, with the fragment as
			// its callbacks.
			fragment.getLoaderManager().initLoader(PodcastFragment.PODCAST_EPISODES_LOADER, null, fragment);
		} else {
			String error = null;
			switch (data) {
			case 0:
				error = fragment.getString(R.string.eror_cant_read_pod);
				break;
			case 1:
				error = fragment.getString(R.string.podcast_not_found);
				break;
			case 2:
				error = fragment.getString(R.string.pod_feed_error);
				break;
			case 4:
				error = fragment.getString(R.string.not_valid_feed);
				break;
			}
			Toast.makeText(fragment.getActivity(), error, Toast.LENGTH_SHORT).show();
			// Leave this screen
			((MainActivity) fragment.getActivity()).navigateUp();
		}
	}

	@Override
	protected Integer doInBackground(Void[] params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(Integer integer) {
		handleResult(integer);
	}
}
