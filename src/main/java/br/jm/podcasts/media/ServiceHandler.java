/*
 * Runs service messages on the handler's thread, and msg.obj must be the PlayerService. Message 0
 * stops playback. Message 1 schedules the next progress update only while the controller is
 * playing (8), and an IllegalStateException from that check is printed instead of propagating.
 */
package br.jm.podcasts.media;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        PlayerService service = (PlayerService) msg.obj;

        switch (msg.what) {
            case 0:
                service.stopPlayback();
                break;
            case 1:
                try {
                    if (service.playbackController.getState() == 8)
                        service.scheduleProgressUpdate();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
}
