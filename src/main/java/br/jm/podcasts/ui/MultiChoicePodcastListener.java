/*
 * Keeps a working copy of selected podcast ids in step with the podcast checklist, mapping each
 * row to the id in the owner's podcastChoices at that position.
 */
package br.jm.podcasts.ui;

import android.content.DialogInterface;
import android.util.Pair;

import java.util.ArrayList;

class MultiChoicePodcastListener implements DialogInterface.OnMultiChoiceClickListener {
    final CreateListDialog owner;
    final ArrayList selected;

    MultiChoicePodcastListener(CreateListDialog owner, ArrayList selected) {
        this.owner = owner;
        this.selected = selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            selected.add((Integer) ((Pair) owner.podcastChoices.get(which)).first);
        } else {
            // The cast to Integer selects remove(Object), so the id itself is removed rather than
            // the element at that index.
            selected.remove((Integer) ((Pair) owner.podcastChoices.get(which)).first);
        }
    }
}
