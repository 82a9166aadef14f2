/*
 * Reports a running DownloadTask's progress. Each run turns bytesDownloaded over the service's
 * fileSize into a truncated percent, so 512 of 2048 gives 25. It then publishes that percent and
 * reposts itself after 500 ms until its callbacks are removed.
 */
package br.jm.podcasts.util;

class ProgressRunnable implements Runnable {

    final DownloadTask task;
    final DownloadService service;

    ProgressRunnable(DownloadTask task, DownloadService service) {
        this.task = task;
        this.service = service;
    }

    @Override
    public void run() {
        task.progressPercent = (int)(((float)task.bytesDownloaded / task.service.fileSize)
                * 100);
        if (task.progressPercent != task.lastProgressPercent) {
            task.lastProgressPercent = task.progressPercent;
        }
        task.postProgress(task.progressPercent);
        task.handler.postDelayed(task.progressRunnable, 500);
    }
}
