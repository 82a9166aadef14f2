/*
 * Callbacks a host receives when the podcast screen starts and when it stops.
 */
package br.jm.podcasts.ui;

public interface EpisodeListCallbacks {
	void onPodcastScreenStarted();

	void onPodcastScreenStopped();
}
