/*
 * Refreshes a podcast's artwork. In the background it fetches the feed and, when the feed's art
 * URL differs from the stored one, updates the podcast and its database row. On the main thread a
 * failure ends with a toast, while success asks Volley for the image and continues in
 * UpdateArtworkImageListener.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.PodcastQueries;
import br.jm.podcasts.free.R;
import br.jm.podcasts.util.NetworkUtils;
import br.jm.podcasts.util.UiHelper;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

class UpdateArtworkTask extends AsyncTask<Void, Void, Boolean> {

    final PodcastFragment parent;
    final ProgressDialog progressDialog;

    UpdateArtworkTask(PodcastFragment parent, ProgressDialog progressDialog) {
        this.parent = parent;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadArtworkUrlInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        onArtworkUrlLoaded(success);
    }

    protected Boolean loadArtworkUrlInBackground(Void... params) {
        try {
            // Only IOException and XmlPullParserException are caught and reported as false; the
            // progress dialog then closes in onArtworkUrlLoaded.
            String newArtUrl = NetworkUtils.fetchFeed(parent.podcast.getServerId(),
                    parent.podcast.getFeed()).getPodcast().getArt();
            // An unchanged URL skips the database write.
            if (!newArtUrl.equals(parent.podcast.getArt())) {
                parent.podcast.setArt(newArtUrl);
                PodcastQueries.updatePodcastArt(parent.getActivity()
                                .getContentResolver(),
                        parent.podcast.getId(),
                        newArtUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected void onArtworkUrlLoaded(Boolean success) {
        if (!success) {
            progressDialog.dismiss();
            Toast.makeText(parent.getActivity(), R.string.err_up_art,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The image is requested even when the URL did not change, bounded to the thumb width
            // in both directions.
            AppController.getInstance()
                    .getImageLoader().get(parent.podcast.getArt(),
                    new UpdateArtworkImageListener(this),
                    UiHelper.getThumbWidth(),
                    UiHelper.getThumbWidth());
        }
    }
}
