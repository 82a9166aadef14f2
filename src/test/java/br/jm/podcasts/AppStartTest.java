/*
 * Drives a cold start through the entry points a device uses and checks the first screen a new
 * user sees: the empty state offering the popular list and an import. It boots TestDevice before
 * the activity so services and billing can be bound. It then waits for the loaders' results on the
 * main looper and renders the window to a PNG.
 */
package br.jm.podcasts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import br.jm.podcasts.free.R;
import br.jm.podcasts.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start, as a device runs it: AppController, then MainActivity through its launcher intent, the loaders run and the
 * first screen is drawn to target/screens/start.png. Run alone with: mvn test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsOnTheEmptyPodcastsScreen() throws Exception {
        // boot registers the bindable services, so it has to run before the activity is built.
        assertTrue(TestDevice.boot() instanceof AppController);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume, as a launch does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        // Waits at most 500 rounds of 20 ms, about 10 seconds, and each round runs what the
        // loaders have posted to the main looper. If the empty button never appears, the views
        // below are null and the test fails.
        for (int i = 0; i < 500 && activity.findViewById(R.id.empty_button) == null; i++) { // the loaders post back
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        TextView button = (TextView) activity.findViewById(R.id.empty_button);
        TextView secondary = (TextView) activity.findViewById(R.id.empty_sec_button);
        assertEquals(activity.getString(R.string.see_popular), button.getText().toString());
        assertEquals(activity.getString(R.string.import_pods), secondary.getText().toString());
        assertEquals(View.VISIBLE, secondary.getVisibility());

        View root = activity.getWindow().getDecorView();
        // Gives the decor view a fixed 480 x 800 size matching the bitmap, so the picture doesn't
        // depend on the emulated screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs does nothing harmful when the
        // folder already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
