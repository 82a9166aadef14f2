/*
 * One-shot layout listener: on the first layout pass after it is added, it unregisters itself from
 * the video view's tree observer and asks the fragment to fit the video to the controls.
 */
package br.jm.podcasts.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

class ConnectedLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final PlayerConnection connection;

    ConnectedLayoutListener(PlayerConnection conn) {
        connection = conn;
    }

    @Override
    public void onGlobalLayout() {
        // Below API 16 only the older, deprecated removal method exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            connection.owner.videoView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        } else {
            connection.owner.videoView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }
        connection.owner.fitVideoToControls();
    }
}
