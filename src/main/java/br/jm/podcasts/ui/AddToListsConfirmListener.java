/*
 * Runs when the list chooser's OK button is pressed. It turns each checked dialog position into a
 * row pairing that list's id with the podcast's local id, bulk-inserts the rows, then marks the
 * subscribe button done and dismisses the progress dialog that AddToListsTask left open.
 */
package br.jm.podcasts.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import br.jm.podcasts.data.ListsPodcastsContract;
import br.jm.podcasts.free.R;

class AddToListsConfirmListener implements DialogInterface.OnClickListener {

    final AddToListsTask parent;
    final SparseBooleanArray checked;
    final int[] listIds;

    AddToListsConfirmListener(AddToListsTask parent, SparseBooleanArray checked, int[] listIds) {
        this.parent = parent;
        this.checked = checked;
        this.listIds = listIds;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // With nothing checked no insert is made, but the button and the progress dialog are still
        // finished below.
        if (checked.size() > 0) {
            ContentValues[] listsPodcasts = new ContentValues[checked.size()];
            for (int j = 0; j < checked.size(); j++) {
                // Example: checking positions 0 and 2 gives keys 0 and 2, so the rows pair
                // listIds[0] and listIds[2] with the podcast id.
                if (checked.valueAt(j)) {
                    // keys of the array are the positions of the checked items
                    int position = checked.keyAt(j);
                    listsPodcasts[j] = new ContentValues();
                    listsPodcasts[j].put("list_id", listIds[position]);
                    listsPodcasts[j].put("podcast_id", parent.parent.podcast.getId());
                }
            }
            parent.resolver.bulkInsert(ListsPodcastsContract.listsPodcastsUri, listsPodcasts);
        }

        parent.parent.subscribeButton.setImageResource(R.drawable.ic_done_white_24dp);
        parent.progressDialog.dismiss();
    }
}
