/*
 * Selection-mode callback that, each time it runs, tells the fragment's episode adapter that its
 * data changed.
 */
package br.jm.podcasts.ui;

class EpisodeListUpdater implements ActionCallback {

    final PodcastFragment fragment;

    EpisodeListUpdater(PodcastFragment f) {
        fragment = f;
    }

    @Override
    public void onAction() {
        fragment.adapter.notifyDataSetChanged();
    }
}
