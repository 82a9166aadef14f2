/*
 * Checks the player's media integration through PlayerService. Media-button and
 * audio-becoming-noisy broadcasts must each turn into a service start with the matching action.
 * The lock-screen RemoteControlClient must carry the queued episode's metadata and follow play,
 * ducking, focus loss and stop. PlayerTestBase provides the context, the queued episode, the
 * running service and the helpers used here. The client keeps its state in private fields, which
 * field() reads by reflection.
 */
package br.jm.podcasts.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaControlsTest extends PlayerTestBase {

    @Test
    public void mediaKeysAndUnpluggedHeadphonesReachTheServiceAsActions() {
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        // Seven keys are each sent down and up, 14 broadcasts in all, but only seven actions are
        // expected, so only one of each pair starts the service.
        for (int key : keys) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .setPackage(context.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
            }
        }
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(context.getPackageName()));
        // Idling delivers the queued broadcasts before the starts are read.
        idleFor(0);

        List<String> started = new ArrayList<>();
        Intent i;
        // Every start must target PlayerService. Its action keeps only the part after the prefix,
        // and the becommingNoisy extra appends "+noisy".
        while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(PlayerService.class.getName(), i.getComponent().getClassName());
            started.add(i.getAction().substring("br.jm.podcasts.player.action.".length())
                    + (i.getBooleanExtra("becommingNoisy", false) ? "+noisy" : ""));
        }
        // PLAY_PAUSE and HEADSETHOOK both toggle, NEXT becomes FAST_FORWARD and PREVIOUS becomes
        // REWIND; the noisy broadcast comes last as a pause.
        assertEquals(Arrays.asList("TOGGLE_PLAYBACK", "TOGGLE_PLAYBACK", "PLAY", "PAUSE", "STOP", "FAST_FORWARD",
                "REWIND", "PAUSE+noisy"), started);
    }

    @Test
    public void lockScreenClientShowsTheEpisodeAndFollowsTheState() throws Exception {
        queueEpisode("One", 600000, 0);
        startService();
        send(PlayerService.ACTION_PLAY);
        RemoteControlClient client = (RemoteControlClient) service.mediaSession.getRemoteControlClient();
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, field(client, "mPlaybackState"));
        // While playing, the client enables previous, play, pause, stop and next.
        assertEquals(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT, field(client, "mTransportControlFlags"));
        android.os.Bundle metadata = (android.os.Bundle) field(client, "mMetadata");
        // The Bundle keys are the retriever's metadata constants in String form.
        assertEquals("One", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals("Pod", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
        assertEquals("Artist", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));

        // Losing audio focus pauses; ducking lowers the volume and regaining focus restores it.
        ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // The listener comes from the last focus request, the one registered before these checks.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the left volume to 0.1; regaining focus sets it back to 1.
        assertEquals(0.1f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A full focus loss changes the service's state and moves the client to paused.
        assertEquals(9, service.getPlaybackState());
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, field(client, "mPlaybackState"));

        send(PlayerService.ACTION_STOP);
        assertEquals(RemoteControlClient.PLAYSTATE_STOPPED, field(client, "mPlaybackState"));
    }

    private static Object field(Object target, String name) throws Exception {
        // Looks only at fields declared on RemoteControlClient itself, not on its superclasses,
        // and makes them readable.
        Field f = RemoteControlClient.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
