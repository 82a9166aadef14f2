/*
 * Subscribes the fragment's podcast in two phases. On a background thread it makes sure the
 * podcast has a server id, looking it up by feed or else uploading it, then stores the podcast,
 * its episodes and its artwork locally. Back on the main thread it starts the episode loader and,
 * if any user lists exist, shows a multi-choice dialog whose ListChoiceClickListener and
 * AddToListsConfirmListener share one SparseBooleanArray of checked positions. The progress dialog
 * passed in is dismissed by that dialog's OK handler, or directly here when no lists exist.
 */
package br.jm.podcasts.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.SparseBooleanArray;

import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.data.MyListDao;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PodcastApi;
import br.jm.podcasts.util.PodcastFileCache;
import br.jm.podcasts.util.UiHelper;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONException;

class AddToListsTask extends AsyncTask<Void, Void, Void> {

    final PodcastFragment parent;
    final ContentResolver resolver;
    final ProgressDialog progressDialog;

    AddToListsTask(PodcastFragment parent, ContentResolver resolver, ProgressDialog progressDialog) {
        this.parent = parent;
        this.resolver = resolver;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return updateInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showListChooser(result);
    }

    protected Void updateInBackground(Void... params) {
        // look up the remote id if it's missing
        if (parent.podcast.getServerId() == null) {
            // Any failure in the lookup or upload is only logged, so the podcast is still saved
            // locally, without a server id.
            try {
                parent.podcast.setServerId(PodcastApi.findIdByFeed(parent.podcast.getFeed()));
                // if the podcast isn't known remotely yet, upload it now
                if (parent.podcast.getServerId() == null) {
                    parent.podcast.setServerId(PodcastApi.uploadPodcast(parent.podcast));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // add the podcast to the database
        String id = PodcastQueries.insertPodcast(resolver, parent.podcast).toString();
        // The local id is parsed from the text after the first '/' of the value insertPodcast
        // returns. It must be set before the episodes and artwork below, which are keyed by it.
        parent.podcast.setId(Integer.parseInt(id.substring(id.indexOf('/') + 1)));

        // save episodes
        Collections.reverse(parent.episodes);
        EpisodeDao.insertEpisodes(resolver, parent.episodes, parent.podcast.getId(),
                true);
        // The list is reversed in place before the insert and emptied after it, so the fragment
        // keeps no episodes in memory once they are stored.
        parent.episodes.clear();

        // save art
        if (parent.artBitmap != null) {
            PodcastFileCache.saveArtwork(parent.podcast.getId(), parent.artBitmap);
            int smallThumbWidth = UiHelper.getSmallThumbWidth();
            // Only wider images are shrunk. The width becomes smallThumbWidth and the height keeps
            // the aspect ratio: for example, 400x300 with a width of 100 gives a ratio of 0.25 and
            // a size of 100x75.
            if (parent.artBitmap.getWidth() > smallThumbWidth) {
                float ratio = (float) smallThumbWidth / parent.artBitmap.getWidth();
                int newHeight = (int) (ratio * parent.artBitmap.getHeight());
                parent.artBitmap = Bitmap.createScaledBitmap(parent.artBitmap,
                        smallThumbWidth, newHeight, true);
            }
            PodcastFileCache.saveSmallArtwork(parent.podcast.getId(), parent.artBitmap);
            // The full-size copy was already saved above, and the field now holds the small one,
            // so it is cleared.
            parent.artBitmap = null;
        }
        return null;
    }

    protected void showListChooser(Void result) {
        // Bail if fragment is no longer attached to activity
        if (parent.isDetached() || parent.getActivity() == null) {
            return;
        }

        // The loader is started only after the podcast and its episodes were stored in the
        // background step.
        parent.getLoaderManager().initLoader(PodcastFragment.PODCAST_EPISODES_LOADER, null, parent);

        final Cursor c = MyListDao.getListNamesCursor(resolver);
        if (c.getCount() > 0) {
            final int[] ids = new int[c.getCount()];
            String[] names = new String[c.getCount()];
            final SparseBooleanArray checked = new SparseBooleanArray();

            c.moveToFirst();
            int i = 0;
            // ids and names are parallel arrays indexed by dialog position. This is how
            // AddToListsConfirmListener maps a checked position back to a list id.
            do {
                ids[i] = c.getInt(c.getColumnIndex(BaseColumns._ID));
                names[i] = c.getString(c.getColumnIndex("name"));
                i++;
            } while (c.moveToNext());
            c.close();
            new AlertDialog.Builder(parent.getActivity())
                    .setTitle(parent.getString(R.string.add_to_lists))
                    .setMultiChoiceItems(names, null, new ListChoiceClickListener(this, checked))
                    .setPositiveButton(parent.getString(android.R.string.ok),
                            new AddToListsConfirmListener(this, checked, ids))
                    .show();
        } else {
            // With no lists there is nothing to choose, so the subscription finishes here the same
            // way the confirm listener ends it.
            c.close();
            parent.subscribeButton.setImageResource(R.drawable.ic_done_white_24dp);
            progressDialog.dismiss();
        }
    }
}
