package br.jm.podcasts.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import br.jm.podcasts.free.R;
import br.jm.podcasts.media.PlayerService;
import br.jm.podcasts.media.PlayerTestBase;
import br.jm.podcasts.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SimpleWidgetTest extends PlayerTestBase {

    @Test
    public void widgetShowsTheQueueHeadFollowsTheServiceAndItsButtonsWork() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(SimpleWidgetProvider.class, R.layout.widget_simple);
        assertEquals(context.getString(R.string.queue_empty), text(widgets.getViewFor(id), R.id.widget_episode));

        queueEpisode("One", 600000, 0);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idleFor(0);
        View widget = widgets.getViewFor(id);
        assertEquals("One", text(widget, R.id.widget_episode));
        assertEquals("Pod", text(widget, R.id.widget_podcast));
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(widget));

        // The service tells the widget (ACTION_MANUAL_UPDATE) when it plays and pauses.
        startService();
        send(PlayerService.ACTION_PLAY);
        assertEquals(R.drawable.ic_pause_white_36dp, icon(widgets.getViewFor(id)));
        send(PlayerService.ACTION_PAUSE);
        assertEquals(R.drawable.ic_play_arrow_white_36dp, icon(widgets.getViewFor(id)));

        widgets.getViewFor(id).findViewById(R.id.widget_toggle).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.ACTION_TOGGLE_PLAYBACK, started.getAction());
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    private static int icon(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.widget_toggle)).getDrawable()).getCreatedFromResId();
    }
}
