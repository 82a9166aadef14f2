/*
 * Decodes an image file off the UI thread, optionally scales it, caches it under the file's
 * absolute path and shows it in an ImageView. loadInto installs an OwnedBitmapDrawable that holds
 * the placeholder and points back at the new task. getTask reads that drawable, so a newer request
 * for a different file cancels the older task. onPostExecute shows the bitmap only if the view
 * still belongs to this task.
 */
package br.jm.podcasts.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import br.jm.podcasts.AppController;
import br.jm.podcasts.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into image views off the UI thread, optionally scaled to the requested size.
 */
public class BitmapLoadTask extends AsyncTask<File, Void, Bitmap> {

    private final int reqWidth;
    private final int reqHeight;
    /**
     * Set when doInBackground starts; a null seen by shouldLoad means the task has not begun
     * decoding yet.
     */
    private File file = null;
    /**
     * Held weakly so a pending task does not keep the view alive.
     */
    private final WeakReference imageViewRef;

    /**
     * Instances are created only through loadInto.
     */
    private BitmapLoadTask(ImageView imageView, int reqWidth, int reqHeight) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(File... files) {
        file = files[0];
        Bitmap bitmap = null;
        try {
            bitmap = decodeFile(file, reqWidth, reqHeight);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        AppController.getInstance().getImageCache()
                .putBitmap(files[0].getAbsolutePath(), bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }
        if (bitmap != null) {
            ImageView imageView = (ImageView)imageViewRef.get();
            // The view may have been given to another file since this task started; only the task
            // its current drawable still points at may set the bitmap.
            BitmapLoadTask task = getTask(imageView);
            if (this == task && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private Bitmap decodeFile(File file, int reqWidth, int reqHeight) throws FileNotFoundException {
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
            // Both sizes must be nonzero to scale; the result is stretched to exactly reqWidth by
            // reqHeight without keeping the aspect ratio, and passing 0 for either keeps the
            // decoded size.
            if (bitmap != null && reqWidth != 0 && reqHeight != 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static void loadInto(Resources res, File file, ImageView imageView,
            int reqWidth, int reqHeight) {
        // Replacing the drawable here also detaches any running task for this view, so that task's
        // result will not be shown.
        if (!file.exists()) {
            imageView.setImageResource(R.drawable.placeholder);
        } else if (shouldLoad(file, imageView)) {
            BitmapLoadTask loadTask = new BitmapLoadTask(imageView, reqWidth, reqHeight);
            OwnedBitmapDrawable ownedDrawable = new OwnedBitmapDrawable(res,
                    BitmapFactory.decodeResource(res, R.drawable.placeholder), loadTask);
            imageView.setImageDrawable(ownedDrawable);
            loadTask.execute(file);
        }
    }

    /**
     * Returns false only when the owning task holds this very File object. Any other owner,
     * including one that has no file yet, is cancelled with interruption and a new load is
     * allowed.
     */
    private static boolean shouldLoad(File file, ImageView imageView) {
        BitmapLoadTask loadTask = getTask(imageView);
        if (loadTask != null) {
            File associatedFile = loadTask.file;
            if (associatedFile == null || associatedFile != file) {
                loadTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapLoadTask getTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof OwnedBitmapDrawable) {
                return ((OwnedBitmapDrawable)drawable).getOwner();
            }
        }
        return null;
    }

}
