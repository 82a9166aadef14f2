/*
 * Marks the fragment's episode as played in the database when a dialog button is pressed and
 * confirms with a short toast. Unlike the delete listeners, it touches neither the saved flag nor
 * any cached file.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.free.R;

class MarkPlayedDialogListener implements DialogInterface.OnClickListener {

    final EpisodeFragment fragment;

    MarkPlayedDialogListener(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EpisodeDao.setPlayed(fragment.getActivity().getContentResolver(), fragment.episode.getId(),
                true);
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.marked_played),
                Toast.LENGTH_SHORT).show();
    }
}
