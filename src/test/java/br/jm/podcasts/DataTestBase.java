/*
 * Gives each database test a clean process-wide state and helpers over the content resolver and
 * the view tree. freshDatabase runs before a subclass's own @Before methods, so those can already
 * use context and resolver. The helpers read rows back as plain strings, build images, send finger
 * taps and set the emulated network.
 */
package br.jm.podcasts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import br.jm.podcasts.data.PodcastsContract;
import br.jm.podcasts.util.PodcastApi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests that use the app's database. DatabaseHelper keeps one instance
 * per process, while Robolectric gives each test a new application and an empty database, so the
 * instance left by the previous test is dropped first; so are the backend URL and purchases a previous test set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DataTestBase {

    /**
     * Both fields are set anew in freshDatabase and point at the current test's application.
     */
    protected Context context;
    protected ContentResolver resolver;

    @Before
    public void freshDatabase() throws Exception {
        Field instance = Class.forName("br.jm.podcasts.data.DatabaseHelper").getDeclaredField("instance");
        instance.setAccessible(true);
        // The old helper is closed before the static is cleared, so the next DatabaseHelper access
        // opens a database in this test's application.
        if (instance.get(null) != null) ((SQLiteOpenHelper) instance.get(null)).close();
        instance.set(null, null);
        // A fresh process has no receivers of an earlier test's screens.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        PodcastApi.baseUrl = "http://127.0.0.1:9"; // closed: no test reaches the address the code names
        // Each test starts with ads_removal not owned, whatever an earlier test bought.
        BillingServiceStandIn.setOwned("ads_removal", false);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /** A 300 x 300 PNG of the one colour rgb. */
    protected static byte[] png(int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, and java.awt.Color uses only the low 24 bits of rgb.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 300, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The first podcast's stored color_2, asserted to be set and darker than its color_1. */
    protected int storedDarkColor() {
        // Rows come in _id order, so index 0 is the lowest-id podcast; each row is the two colours
        // as decimal ints joined by a space, hence the split.
        String[] colors = rows(PodcastsContract.podcastsUri, new String[]{"color_1", "color_2"}, null).get(0).split(" ");
        int color1 = Integer.parseInt(colors[0]), color2 = Integer.parseInt(colors[1]);
        assertTrue(color2 != -1 && Color.luminance(color2) < Color.luminance(color1));
        return color2;
    }

    /** Rows of the table behind uri that match the selection. */
    protected int count(Uri uri, String selection, String... args) {
        // An empty vararg is passed as null, so selections without placeholders work; a null
        // selection counts every row.
        Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The given columns of each row, in _id order, joined by spaces. */
    protected List<String> rows(Uri uri, String[] columns, String selection, String... args) {
        Cursor c = resolver.query(uri, columns, selection, args, "_id");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // A null column comes out as the word null, through String.valueOf here and
            // StringBuilder.append below, so a row can read "Alpha null".
            StringBuilder row = new StringBuilder(String.valueOf(c.getString(0)));
            for (int i = 1; i < columns.length; i++) row.append(' ').append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /** Touches the window at the view's centre as a finger does, wherever the view was laid out and moved. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 100) sized 200 x 60 is touched at (140,
        // 130).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events go to the root view, so the window's own hit testing picks the target, as it
        // does for a real touch.
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
    }

    protected static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Sets the Wi-Fi or mobile network (ConnectivityManager.TYPE_*) as connected or not. */
    protected void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is always reported available, with subtype 0, and connected only when asked.
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }
}
