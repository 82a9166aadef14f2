/*
 * Deletes the episode's cached media file when a dialog button is pressed and clears the saved
 * flag only if that succeeds. Unlike ConfirmDeleteListener, it leaves the played flag alone and
 * uses the fragment's episodeId field instead of episode.getId().
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastFileCache;

class DeleteEpisodeDialogListener implements DialogInterface.OnClickListener {

    final EpisodeFragment fragment;

    DeleteEpisodeDialogListener(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (PodcastFileCache.deleteFile(
                fragment.episode.getTitle(), fragment.podcastTitle,
                fragment.episode.getMediaUrl())) {
            EpisodeDao.setSaved(fragment.getActivity().getContentResolver(),
                    fragment.episodeId, false);
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.succ_ep_del), Toast.LENGTH_SHORT).show();
        } else {
            // On failure the saved flag stays set and the error toast uses the long duration.
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.error_cant_delete),
                    Toast.LENGTH_LONG).show();
        }
    }
}
