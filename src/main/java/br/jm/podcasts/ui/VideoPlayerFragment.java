/*
 * Video player screen built on BasePlayerFragment and kept across configuration changes by
 * setRetainInstance. onCreateView inflates the view, reuses a kept SurfaceTexture and, in two-pane
 * layouts, adds an episode notes child fragment plus position listeners. fitVideoToControls scales
 * the TextureView to fit the controls area without changing the video's aspect ratio. Clicks on
 * play/pause post HideControlsRunnable, which fades the controls after 5 seconds. onDestroyView
 * nulls the view fields, and the runnables check for null before using them.
 */
package br.jm.podcasts.ui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.jm.podcasts.free.R;

public class VideoPlayerFragment extends BasePlayerFragment {

    TextureView videoView;
    View controls;
    private View videoContainer;
    /**
     * Created on the thread that builds the fragment, so posted runnables run on that thread's
     * looper.
     */
    final Handler handler = new Handler();
    final Runnable hideControlsRunnable = new HideControlsRunnable(this);
    int animDuration;
    SurfaceTexture surfaceTexture;
    /**
     * The same listener object is attached to each new TextureView that onCreateView inflates.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new SurfaceListener(this);

    public VideoPlayerFragment() {
        super();
        serviceConnection = new PlayerConnection(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fade length HideControlsRunnable uses for the controls.
        animDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as surfaceTexture alive while the view is destroyed and rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player_video, container, false);
        View bar = v.findViewById(R.id.player_bar);
        videoView = (TextureView) v.findViewById(R.id.player_video);
        controls = v.findViewById(R.id.player_video_controls);
        videoContainer = v.findViewById(R.id.player_video_container);
        super.bindViews(v);
        controls.setEnabled(false);
        // starFab is read after bindViews; a layout with the star FAB is treated as two-pane.
        twoPane = starFab != null;
        if (twoPane) {
            bar.getViewTreeObserver().addOnGlobalLayoutListener(new VideoFabPositionListener(this, bar));
            starFab.setOnClickListener(this);
        }
        if (twoPane) {
            final View videoBar = controls.findViewById(R.id.player_video_controls_bar);
            videoBar.getViewTreeObserver().addOnGlobalLayoutListener(new VideoSeekBarPositionListener(this, videoBar));
        }
        // A texture kept from an earlier view is set on the new TextureView, so playback can keep
        // the same surface.
        if (surfaceTexture != null)
            videoView.setSurfaceTexture(surfaceTexture);
        videoView.setSurfaceTextureListener(surfaceListener);

        // episode is nulled in onDestroyView, so a rebuilt view skips the artwork and notes here
        // unless episode is set again first.
        if (episode != null) {
            loadArtwork(v);
            if (twoPane) {
                Bundle args = new Bundle();
                args.putString("notes", episode.getDescription());
                args.putInt("color", vibrantColor);
                EpisodeNotesFragment frag = new EpisodeNotesFragment();
                frag.setArguments(args);
                getChildFragmentManager().beginTransaction().add(R.id.player_frame, frag, "frag").commit();
                fragmentMode = DetailTab.Notes;
            }
        }
        // Keeps fragmentMode non-null only in two-pane layouts. A retained fragment moved to
        // single-pane loses its tab, and a two-pane view with no tab defaults to Notes.
        if (fragmentMode == null) {
            if (twoPane)
                fragmentMode = DetailTab.Notes;
        } else if (!twoPane)
            fragmentMode = null;
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (twoPane) {
            int width = ((MainActivity) getActivity()).getScreenWidth();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            // Divides before multiplying, so the integer height rounds down: a width of 1080 gives
            // 1080/16=67, times 9 = 603.
            params.height = (width / 16) * 9;
            videoContainer.setLayoutParams(params);
        }
        // uiReceiver is replaced on each activity creation.
        videoContainer.setOnTouchListener(new ControlsTouchListener(this));
        uiReceiver = new PlaybackReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on while the fragment is started and is released in onStop.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references so the retained fragment does not hold the destroyed view tree.
        videoView = null;
        controls = null;
        episode = null;
        podcastTitle = null;
    }

    /**
     * Needs playerService, controls and videoView to be non-null, and controls to be measured.
     */
    final void fitVideoToControls() {
        int videoWidth = playerService.getVideoWidth();
        int videoHeight = playerService.getVideoHeight();
        // A zero width or height means the size is unknown; skipping also avoids dividing by zero.
        if (videoHeight != 0 && videoWidth != 0) {
            float windowRatio = (float) controls.getMeasuredWidth() / controls.getMeasuredHeight();
            float videoRatio = (float) videoWidth / videoHeight;
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            // Controls of 1000x1000 with a 1920x1080 video give a video ratio of 1.78 above 1, so
            // the width is 1000 and the height is 1000/1920*1080 = 562. Controls of 1920x1080 with
            // a 640x480 video give 1.33 below 1.78, so the height is 1080 and the width is
            // 1080/480*640 = 1440.
            if (videoRatio > windowRatio) {
                fl.height = (int) (((float) controls.getMeasuredWidth() / videoWidth) * videoHeight);
                fl.width = controls.getMeasuredWidth();
            } else {
                fl.width = (int) (((float) controls.getMeasuredHeight() / videoHeight) * videoWidth);
                fl.height = controls.getMeasuredHeight();
            }
            videoView.setLayoutParams(fl);
        }
    }

    @Override
    protected void updateEpisodeInfo(View v) {
        // episode must be non-null here, since its title is read next.
        super.updateEpisodeInfo(v);
        ((TextView) v.findViewById(R.id.player_episode)).setText(episode.getTitle());
        ((TextView) v.findViewById(R.id.player_podcast)).setText(podcastTitle);
    }

    @Override
    protected void applyColors(View v, boolean seekButtonsOnly) {
        // Colours are applied only while the fragment is attached.
        if (!isDetached()) {
            super.applyColors(v, seekButtonsOnly);
            int seekButtonColor;
            // With no service, or with playback state 6 or 7, the seek buttons turn grey;
            // otherwise they take darkVibrantColor.
            if (playerService == null || playerService.getPlaybackState() == 6 || playerService.getPlaybackState() == 7)
                seekButtonColor = getResources().getColor(android.R.color.darker_gray);
            else
                seekButtonColor = darkVibrantColor;
            rewind.setColorFilter(seekButtonColor);
            fastForward.setColorFilter(seekButtonColor);
            // The mini seek buttons are coloured only when the layout has them.
            if (!miniRewindMissing) {
                miniRewind.setColorFilter(seekButtonColor);
                miniFastForward.setColorFilter(seekButtonColor);
            }
            // The FAB and bar are recoloured only in two-pane and only when not just the seek
            // buttons are.
            if (!seekButtonsOnly && twoPane) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(vibrantColor, PorterDuff.Mode.SRC_ATOP);
                starFab.getBackground().setColorFilter(filter);
                v.findViewById(R.id.player_bar).setBackgroundColor(darkVibrantColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.player_toggle:
            case R.id.player_miniplaypause:
                // Each click posts another delayed hide without removing earlier ones; every run
                // checks the current state before fading.
                handler.postDelayed(hideControlsRunnable, 5000);
                break;
        }
    }
}
