package br.jm.podcasts.ui;

/**
 * Re-creates loader 0. The move listener destroyed it, so initLoader starts a new load.
 */
class ReloadRunnable implements Runnable {

    final QueueMoveListener moveListener;

    ReloadRunnable(QueueMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void run() {
        moveListener.fragment.getLoaderManager().initLoader(0, null, moveListener.fragment);
    }
}
