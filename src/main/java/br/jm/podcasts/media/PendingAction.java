/*
 * Status callback that, when a status arrives, applies its stored state to the service's current
 * controller. Loading or paused becomes a pause. Playing becomes a play of the current episode
 * when resume is set, or a notified stop otherwise. Stopped and other states do nothing.
 */
package br.jm.podcasts.media;

class PendingAction implements StatusCallback {

    final PlayerService service;
    final int state;
    final boolean resume;

    PendingAction(PlayerService service, int state, boolean resume) {
        this.service = service;
        this.state = state;
        this.resume = resume;
    }

    @Override
    public void onStatusReceived(int status) {
        switch (state) {
            case 7:
            case 9:
                service.playbackController.pause();
                break;
            case 8:
                if (resume)
                    service.playbackController.play(service.currentEpisode, service.podcastTitle, service.podcastArtist, service.podcastArtUrl);
                else
                    service.playbackController.stop(true);
                break;
            default:
                break;
        }
    }
}
