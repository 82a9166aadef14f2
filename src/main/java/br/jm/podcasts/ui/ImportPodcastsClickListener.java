/*
 * Click handler that opens the system content picker, limited to openable items of any MIME type.
 * The handler keeps only the fragment that starts the picker.
 */
package br.jm.podcasts.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens a document picker for an OPML file. The fragment itself starts it, so the result comes
 * back to EmptyStateFragment.onActivityResult under 8791.
 */
class ImportPodcastsClickListener implements View.OnClickListener {

    final EmptyStateFragment fragment;

    ImportPodcastsClickListener(EmptyStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*");
        // This request code must stay equal to the one EmptyStateFragment.onActivityResult checks,
        // or the picked file is not handled.
        fragment.startActivityForResult(intent, 8791);
    }
}
