/*
 * Shows a short toast with the cancel_down_long_press string when the view is tapped. It reaches
 * the episode fragment through the progress receiver for both the context and the text.
 */
package br.jm.podcasts.ui;

import android.view.View;
import android.widget.Toast;

import br.jm.podcasts.free.R;

class CancelHintClickListener implements View.OnClickListener {

    final EpisodeDownloadProgressReceiver receiver;

    CancelHintClickListener(EpisodeDownloadProgressReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(receiver.episodeFragment.getActivity(),
                receiver.episodeFragment.getString(R.string.cancel_down_long_press),
                Toast.LENGTH_SHORT).show();
    }
}
