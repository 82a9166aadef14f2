/*
 * When a dialog button is pressed, deletes the episode's cached media file, identified by episode
 * title, podcast title and media URL. If the delete succeeds, the episode is marked played and not
 * saved, and a short toast confirms it. If the delete fails, the database is left untouched and a
 * long error toast is shown.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastFileCache;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final EpisodeFragment fragment;

    ConfirmDeleteListener(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (PodcastFileCache
                .deleteFile(fragment.episode.getTitle(), fragment.podcastTitle,
                        fragment.episode.getMediaUrl())) {
            // The flags are updated only after the file is gone, so a failed delete never marks
            // the episode unsaved while its file remains.
            EpisodeDao.setPlayed(fragment.getActivity().getContentResolver(),
                    fragment.episode.getId(), true);
            EpisodeDao.setSaved(fragment.getActivity().getContentResolver(),
                    fragment.episode.getId(), false);
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.marked_played),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.error_cant_delete),
                    Toast.LENGTH_LONG).show();
        }
    }
}
