/*
 * Static file helpers for three stores. Parsed XML documents are cached per day and per category
 * under the app cache's "pop" folder. Episode files go in a per-podcast folder of the public
 * podcasts directory. Artwork PNGs are kept per item under the app's files directory and read
 * through the app's in-memory BitmapLruCache. Paths come from titles with non-ASCII and forbidden
 * characters removed, so buildFilePath, deleteFile and clearDirectory agree on locations.
 * getPodcastDir and getFilesSubDir return null when external storage isn't mounted, and most
 * errors are printed or logged rather than thrown.
 */
package br.jm.podcasts.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import br.jm.podcasts.AppController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PodcastFileCache {

    private static final String logTag = PodcastFileCache.class.getSimpleName();

    /**
     * Local-date stamp of eight digits, year then month then day, naming the per-day cache folder.
     */
    private static String getTodayStamp() {
        Date today = new Date();
        // A fresh formatter on each call keeps concurrent callers apart, since SimpleDateFormat
        // isn't thread-safe; it uses the default time zone, so the stamp changes at local
        // midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(today);
    }

    /**
     * Cached documents live only for the current day. Returns null when the file is absent,
     * today's folder is missing, or parsing fails.
     */
    public static Document loadCachedDocument(@NonNull Context context, @NonNull String mainCategory, int podcastId) {
        String todayStamp = getTodayStamp();
        Document ret = null;
        File todayDir = new File(context.getCacheDir(), "pop/" + todayStamp);
        if (!todayDir.exists()) {
            // Today's folder is missing, so the whole "pop" tree is wiped, dropping every earlier
            // day's documents.
            deleteRecursively(new File(context.getCacheDir(), "pop"));
        } else {
            // Category "news" and id 7 map to pop/<stamp>/news/7, the same layout
            // saveCachedDocument writes.
            File cachedDoc = new File(context.getCacheDir(), "pop/" + todayStamp + "/" + mainCategory + "/" + podcastId);
            if (cachedDoc.exists()) {
                try {
                    // Built from a new factory with default settings, so the resulting document is
                    // not namespace-aware.
                    ret = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cachedDoc);
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also null on the first load of a new day, because that call only wipes the old folders;
        // the next saveCachedDocument creates today's folder.
        return ret;
    }

    public static void saveCachedDocument(@NonNull Document doc, @NonNull Context context, @NonNull String mainCategory, int podcastId) {
        try {
            // Creates today's category folder as needed. If it cannot be created, nothing is
            // written and no error is reported.
            File categoryDir = new File(context.getCacheDir() + "/pop/" + getTodayStamp() + "/" + mainCategory);
            if (categoryDir.exists() || categoryDir.mkdirs()) {
                // newTransformer() is the identity transform, so the DOM is written out unchanged;
                // the file is named by podcast id alone, so a new save for the same category and
                // id overwrites it.
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(categoryDir, "" + podcastId)));
            }
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    public static String buildFilePath(String episodeTitle, String podcastTitle, String mediaUrl) {
        // The extension is whatever follows the last dot, so "ep1.mp3?a=b" yields "mp3?a=b",
        // trimmed below to "mp3".
        String ext = mediaUrl.substring(mediaUrl.lastIndexOf(".")+1, mediaUrl.length());
        if (ext.contains("?")) {
            ext = ext.substring(0,ext.indexOf("?"));
        }
        // NFD splits accented letters into base letter plus mark, and the marks are then dropped:
        // "Café" becomes "Cafe".
        String normalizedName = Normalizer.normalize(episodeTitle, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // Removes characters that are forbidden in file names on common file systems.
        String withoutForbidden = normalizedName.replaceAll("[/:*?\"<>|]", "");
        // Episode title "Ep: 1?" with an .mp3 URL becomes <podcast dir>/Ep 1.mp3; spaces and dots
        // in the title are kept.
        return getPodcastDir(podcastTitle)+"/"+withoutForbidden+"."+ext;
    }

    public static boolean deleteFile(String episodeTitle, String podcastTitle, String mediaUrl) {
        // Rebuilds the path the same way buildFilePath does, so the arguments must match the ones
        // used when the file was saved.
        File toBeDeleted = new File(buildFilePath(episodeTitle,podcastTitle,mediaUrl));
        // Also true when the file was already absent, so callers only see false when a delete
        // fails.
        return !toBeDeleted.exists() || toBeDeleted.delete();
    }

    public static void clearDirectory(String podcastTitle) {
        // Removes the podcast's folder and everything in it; getPodcastDir may create the folder
        // first.
        deleteRecursively(getPodcastDir(podcastTitle));
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. listFiles is null for
     * a plain file or a missing path, so only the final delete runs. Individual failures are
     * ignored. A null folder (storage not mounted) deletes nothing.
     */
    private static void deleteRecursively(File dirToDelete) {
        if (dirToDelete == null) return;
        // process all folders/files in the path
        File[] allContents = dirToDelete.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                if (file.isDirectory()) {
                    // make recursive call for sub-directories
                    deleteRecursively(file);
                } else {
                    file.delete();
                }
            }
        }
        // delete the (now empty) dir itself
        dirToDelete.delete();
    }

    public static void saveArtwork(int itemId, @NonNull Bitmap artBitmap) {
        // Written as PNG to <files>/<itemId>/art, creating the item folder if needed;
        // loadArtwork(itemId, true) reads it back.
        writeBitmap(new File(getFilesSubDir(itemId, true) + "/art"), artBitmap);
    }

    public static void saveSmallArtwork(int itemId, @NonNull Bitmap artBitmap) {
        // Written to smallart instead, which loadArtwork(itemId, false) reads.
        writeBitmap(new File(getFilesSubDir(itemId, true) + "/smallart"), artBitmap);
    }

    /**
     * A missing parent folder shows up as FileNotFoundException, and the finally block closes the
     * stream on every path.
     */
    private static void writeBitmap(@NonNull File artFile, @NonNull Bitmap artBitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(artFile);
            // PNG is lossless, so the quality value of 90 has no effect.
            artBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getArtFile(int itemId) {
        // Passes create as false, so unlike the save methods this never makes the folder.
        return new File(getFilesSubDir(itemId, false) + "/art");
    }

    public static File getSmallArtFile(int itemId) {
        return new File(getFilesSubDir(itemId, false) + "/smallart");
    }

    /**
     * fullSize selects the full-size art, otherwise the small art. Returns null when the file is
     * absent or cannot be decoded.
     */
    public static Bitmap loadArtwork(int itemId, boolean fullSize) {
        File f;
        if (fullSize) {
            f = getArtFile(itemId);
        } else {
            f = getSmallArtFile(itemId);
        }
        // The in-memory cache is checked before the disk, keyed by the file's absolute path.
        BitmapLruCache cache = AppController.getInstance().getImageCache();
        Bitmap bm = cache.getBitmap(f.getAbsolutePath());
        // A recycled bitmap cannot be drawn, so it counts as a cache miss and is decoded again.
        if (bm == null || bm.isRecycled()) {
            bm = null;
            // A missing file leaves bm null, and nothing is cached.
            if (f.exists()) {
                FileInputStream is = null;
                try {
                    is = new FileInputStream(f);
                    bm = BitmapFactory.decodeStream(is);
                    // Keyed by absolute path, so getArtFile and getSmallArtFile entries never
                    // collide.
                    cache.putBitmap(f.getAbsolutePath(), bm);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bm;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as not mounted.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static File getPodcastDir(@NonNull String podcastTitle) {
        File file = null;
        // Returns null when external storage is not mounted.
        if (isExternalStorageMounted()) {
            // Cleaned the same way as episode titles in buildFilePath, so "Café: Talk" maps to
            // Wondercasts/Cafe Talk.
            String withoutAccents = Normalizer.normalize(podcastTitle, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
            String withoutForbidden = withoutAccents.replaceAll("[/:*?\"<>|]", "");
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), "Wondercasts/"+withoutForbidden);
            // A failed mkdirs is only logged, so the returned directory may not exist.
            if (!file.exists() && !file.mkdirs()) {
                Log.e(logTag, "Directory not created:" + file.getAbsolutePath());
            }
        }
        return file;
    }

    /**
     * Gated on the external storage state even though the path is under the app's files directory.
     * Returns null when that storage is not mounted.
     */
    private static File getFilesSubDir(int itemId, boolean create) {
        File file = null;
        if (isExternalStorageMounted()) {
            // The folder is named by the item id alone, so saveArtwork, saveSmallArtwork, the
            // getters and deleteItemDir all meet at <files>/<itemId>.
            file = new File(AppController.getInstance().getFilesDir()+"/"+itemId);
            if (create && !file.exists() && !file.mkdirs()) {
                Log.e(logTag, "Directory not created:" + file.getAbsolutePath());
            }
        }
        return file;
    }

    public static void deleteItemDir(int itemId) {
        // create is false, so a missing folder isn't made just to be deleted.
        deleteRecursively(getFilesSubDir(itemId, false));
    }

}
