/*
 * Receives the new artwork from Volley for UpdateArtworkTask. An error dismisses the progress
 * dialog and shows a toast. A bitmap is stored on the fragment and handed to a PaletteTask, whose
 * result goes to UpdateArtworkResultListener.
 */
package br.jm.podcasts.ui;

import android.graphics.Bitmap;
import android.widget.Toast;

import br.jm.podcasts.free.R;
import br.jm.podcasts.util.PaletteTask;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class UpdateArtworkImageListener implements ImageLoader.ImageListener {

    final UpdateArtworkTask task;

    UpdateArtworkImageListener(UpdateArtworkTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        task.progressDialog.dismiss();
        Toast.makeText(task.parent.getActivity(), R.string.err_up_art,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap newArt = response.getBitmap();
        // A null bitmap only means the request is still in flight. The progress dialog stays up
        // until the palette result arrives.
        if (newArt != null) {
            task.parent.artBitmap = newArt;
            // save the new art and extract its colors
            PaletteTask paletteTask = new PaletteTask(task.parent.podcast.getId(),
                    task.parent.getActivity().getContentResolver(),
                    task.parent.artBitmap,
                    new UpdateArtworkResultListener(this));
            paletteTask.execute(new Void[0]);
        }
    }
}
