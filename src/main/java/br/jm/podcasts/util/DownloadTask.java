/*
 * Downloads one queued episode over HTTP into a local file, resuming from the file's current
 * length, and reports progress through the DownloadService notification and a local broadcast.
 * onPreExecute shows the episode title, and doInBackground streams the bytes while
 * ProgressRunnable polls bytesDownloaded every 500 ms on the handler's thread. onPostExecute
 * records the result and clears service.currentTask. The task shares fileSize, progress and
 * currentTask with the service and expects currentTask to be set before execute.
 */
package br.jm.podcasts.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;

import br.jm.podcasts.data.DownloadQueue;
import br.jm.podcasts.data.EpisodeDao;
import br.jm.podcasts.model.DownloadItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

    final DownloadService service;
    private final DownloadItem episode;
    final Handler handler;
    int progressPercent;
    int bytesDownloaded;
    int lastProgressPercent;
    Runnable progressRunnable;

    DownloadTask(DownloadService service, DownloadItem episode) {
        super();
        this.service = service;
        this.episode = episode;
        lastProgressPercent = 0;
        // Bound to the constructing thread's Looper, so the task must be created on a thread that
        // has one; the progress runnable runs there.
        handler = new Handler();
        progressRunnable = new ProgressRunnable(this, service);
    }

    public DownloadItem getEpisode() {
        return episode;
    }

    // Lets the progress runnable publish progress for this task
    void postProgress(int percent) {
        publishProgress(percent);
    }

    @Override
    protected void onPreExecute() {
        service.notificationBuilder.setContentText(service.currentTask.getEpisode().getEpisodeTitle());
        service.notificationManager.notify(2,
                service.notificationBuilder.build());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BufferedInputStream input = null;
        RandomAccessFile output = null;
        // A flag of 1 is reset to 0 before this attempt; a failed attempt sets it to 2 in
        // onPostExecute.
        if (episode.getError() == 1) {
            DownloadQueue.setErrorForItem(service.contentResolver, episode.getId(), 0);
        }
        File file = new File(PodcastFileCache.buildFilePath(episode.getEpisodeTitle(),
                episode.getPodcastTitle(), episode.getUrl()));
        try {
            // A value of -1 skips the notification update but still sends the UI broadcast.
            publishProgress(-1);
            URL requestUrl = new URL(episode.getUrl());
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            if (file.exists()) {
                // Asks only for the bytes after what is already on disk.
                connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
            }
            connection.connect();
            // Integer division keeps the hundreds digit: 206 gives 2, 404 gives 4.
            if (connection.getResponseCode() / 100 != 2) { // 2xx == success
                return false;
            } else {
                String contentRange = connection.getHeaderField("content-range");
                if (contentRange != null) {
                    // Skips the first six characters and takes the number before the dash, so
                    // "bytes 500-999/1000" resumes writing at offset 500.
                    bytesDownloaded = Integer.parseInt(contentRange.substring("bytes="
                            .length()).split("-")[0]);
                } else if (file.exists()) { // Fail and fix
                    file.delete();
                    bytesDownloaded = 0;
                }
                // Content length is -1 when unknown, so a fresh download of unknown length gives a
                // total below 1 and fails. The check also keeps ProgressRunnable from dividing by
                // zero.
                service.fileSize = bytesDownloaded + connection.getContentLength();
                if (service.fileSize < 1) {
                    return false;
                }
            }
            input = new BufferedInputStream(connection.getInputStream());
            output = new RandomAccessFile(file, "rw");
            output.seek(bytesDownloaded);
            byte data[] = new byte[1024];
            int count;
            // Polling starts only after fileSize is known; it stops in onPostExecute or
            // onCancelled.
            handler.post(progressRunnable);
            // Cancellation is checked between 1 KB reads, and the partial file stays for a later
            // resume.
            while (!isCancelled() && (count = input.read(data)) != -1) {
                bytesDownloaded += count;
                output.write(data, 0, count);
            }
            publishProgress(100);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onCancelled() {
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    protected void onProgressUpdate(Integer... percents) {
        service.progress = percents[0];
        if (service.progress >= 0) {
            service.notificationBuilder.setProgress(100, service.progress, false)
                    .setContentInfo(service.progress + "%");
            service.notificationManager.notify(2,
                    service.notificationBuilder.build());
        }
        service.broadcastManager.sendBroadcast(new Intent("br.jm.podcasts.downloads.UPDATE_UI")
                .putExtra("position", service.progress).putExtra("length", service.fileSize)
                .putExtra("episode", episode.getEpisodeId()));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handler.removeCallbacks(progressRunnable);
        if (result) {
            EpisodeDao.setSaved(service.contentResolver, episode.getEpisodeId(), true);
            EpisodeDao.setSize(service.contentResolver, episode.getEpisodeId(), service.fileSize);
            DownloadQueue.deleteByItemId(service.contentResolver, episode.getId());
        } else {
            DownloadQueue.setErrorForItem(service.contentResolver, episode.getId(), 2);
        }
        service.currentTask = null;
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putBoolean("downloading", false).commit();
        service.showDownloadNotification();
    }
}
