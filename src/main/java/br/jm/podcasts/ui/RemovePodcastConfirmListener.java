/*
 * On confirm, shows a non-cancelable progress dialog, destroys the fragment's metadata and episode
 * loaders, and starts DeletePodcastTask with that dialog, the subscribe button and the podcast.
 */
package br.jm.podcasts.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import br.jm.podcasts.free.R;

class RemovePodcastConfirmListener implements DialogInterface.OnClickListener {
    final PodcastFragment parent;

    RemovePodcastConfirmListener(PodcastFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ProgressDialog progressDialog = new ProgressDialog(parent.getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(parent.getString(R.string.removing));
        progressDialog.show();
        parent.getLoaderManager().destroyLoader(PodcastFragment.PODCAST_METADATA_LOADER);
        parent.getLoaderManager().destroyLoader(PodcastFragment.PODCAST_EPISODES_LOADER);
        // The activity is cast to MainActivity, so this listener must only be used while the
        // fragment sits in that activity.
        new DeletePodcastTask((MainActivity) parent.getActivity(), progressDialog,
                parent.subscribeButton,
                parent.podcast).execute(new Void[0]);
    }
}
