/*
 * AsyncTask that, on a worker thread, scales podcast artwork to a square of the large thumbnail
 * width, caches and saves it, and derives vibrant and dark vibrant colors. It then saves a further
 * downscaled small copy and stores the colors in the database. onPostExecute hands the two colors
 * to the PaletteCallback. The artwork field is reassigned at each resize, so later steps work on
 * the already scaled bitmap.
 */
package br.jm.podcasts.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;

import br.jm.podcasts.AppController;
import br.jm.podcasts.data.PodcastQueries;

/**
 * Task for resizing and saving artwork and generating colors from it.
 */
public class PaletteTask extends AsyncTask<Void, Void, int[]> {

    private int podcastId;
    private Bitmap artwork;
    private PaletteCallback callback;
    private ContentResolver resolver;

    /**
     * Constructor
     *
     * @param podcastId the id of the artwork
     * @param resolver  the content resolver used to save colors
     * @param bitmap    the artwork to generate colors from
     * @param callback  a callback to receive int rgb color
     */
    public PaletteTask(int podcastId, ContentResolver resolver,
                       @NonNull Bitmap bitmap, @NonNull PaletteCallback callback) {
        this.podcastId = podcastId;
        this.artwork = bitmap;
        this.callback = callback;
        this.resolver = resolver;
    }

    /**
     * Resize and save the artwork and generate colors
     *
     * @param params unused
     * @return vibrant and dark vibrant color integer values
     */
    protected
    @ColorInt
    int[] generateColors(Void... params) {
        //resize to a square of the large thumb width
        int thumbWidth = UiHelper.getThumbWidth();
        // filter=false gives unfiltered scaling, and the aspect ratio is not kept, so non-square
        // artwork is stretched to a square.
        artwork = Bitmap.createScaledBitmap(artwork,
                thumbWidth, thumbWidth, false);

        //add full size bitmap to cache
        AppController.getInstance().getImageCache().putBitmap(
                PodcastFileCache.getArtFile(podcastId)
                        .getAbsolutePath(), artwork);

        //generate the palette
        Palette palette = new Palette.Builder(artwork).generate();
        //vibrant and dark vibrant colors, -1 if missing; a missing dark one is made from the vibrant one
        int primaryColor = palette.getVibrantColor(-1);
        int primaryDarkColor = getDarkVibrantColor(palette);

        //save big image
        PodcastFileCache.saveArtwork(podcastId, artwork);

        //downscale to the small thumb width and save small image
        int smallThumbWidth = UiHelper.getSmallThumbWidth();
        // The large copy is square, so the height formula yields the small width again. Example:
        // with a 600 large width and a 270 small width, (270/600)*600 = 270. Nothing is rescaled
        // when the large width is already at or below the small width.
        if (artwork.getWidth() > smallThumbWidth) {
            float downsampledHeight = ((float) smallThumbWidth / artwork.getWidth()) * artwork.getHeight();
            artwork = Bitmap.createScaledBitmap(artwork, smallThumbWidth, (int) downsampledHeight, true);
        }
        PodcastFileCache.saveSmallArtwork(podcastId, artwork);

        //cache small bitmap
        AppController.getInstance().getImageCache().putBitmap(PodcastFileCache.getSmallArtFile(
                        podcastId).getAbsolutePath(), artwork);

        //save colors to the database
        PodcastQueries.updatePodcastColors(resolver, podcastId, primaryColor, primaryDarkColor);

        // Index 0 is the vibrant color and index 1 the dark one; notifyColors relies on this
        // order.
        return new int[]{primaryColor, primaryDarkColor};
    }

    /**
     * The palette's dark vibrant color. Without a dark vibrant swatch, it is the vibrant color at
     * a lightness of 0.26, so that a vibrant color always comes with a dark one.
     *
     * @param palette the generated palette
     * @return the dark vibrant color, -1 if the palette has no vibrant color either
     */
    public static
    @ColorInt
    int getDarkVibrantColor(Palette palette) {
        Palette.Swatch vibrant = palette.getVibrantSwatch();
        // A real dark vibrant swatch wins; when neither swatch exists, this returns the -1
        // default.
        if (palette.getDarkVibrantSwatch() != null || vibrant == null) {
            return palette.getDarkVibrantColor(-1);
        }
        // Cloned before the lightness is overwritten, so the swatch's array is left untouched.
        // Example: HSL (200, 0.8, 0.55) becomes (200, 0.8, 0.26).
        float[] hsl = vibrant.getHsl().clone();
        hsl[2] = 0.26f;
        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * Assign the generated colors via the passed in callback
     *
     * @param colors the primary and dark vibrant colors
     */
    protected void notifyColors(int[] colors) {
        callback.onColors(colors[0], colors[1]);
    }

    /**
     * Generate the colors in the background.
     *
     * @param params the arguments
     * @return the vibrant and dark vibrant colors
     */
    @Override
    @ColorInt
    protected int[] doInBackground(Void[] params) {
        // Runs on a worker thread, so resizing, file writes and the database update all happen off
        // the UI thread.
        return generateColors(params);
    }

    @Override
    protected void onPostExecute(int[] colors) {
        // Runs on the main thread, so the callback can update views directly.
        notifyColors(colors);
    }

}
