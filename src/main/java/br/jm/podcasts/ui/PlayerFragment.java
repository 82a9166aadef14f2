/*
 * Audio variant of the player screen, built on BasePlayerFragment's shared views and fields. It
 * inflates the audio layout, binds the base views, then adds the episode and podcast titles, the
 * cover art and color tints for the controls. twoPane is set from portrait orientation and picks
 * the starting detail tab: Artwork in portrait, otherwise Notes in place of Artwork. Layout
 * listeners position the star button, and in some layouts the seek bar, once sizes are known.
 */
package br.jm.podcasts.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.jm.podcasts.free.R;

/**
 * Audio player fragment.
 */
public class PlayerFragment extends BasePlayerFragment {
    public PlayerFragment() {
        serviceConnection = new MediaServiceConnection(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player_audio, container, false);
        View bar = rootView.findViewById(R.id.player_bar);

        // Here twoPane means portrait orientation, not a screen size check.
        twoPane = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        super.bindViews(rootView);

        // Star button and its position
        if (starFab != null) {
            starFab.setOnClickListener(PlayerFragment.this);

            // The star button's position depends on the bar's measured size, so it is placed only
            // after layout.
            bar.getViewTreeObserver().addOnGlobalLayoutListener(new FabPositionListener(this, bar));
        }

        // Wait until player & buttons layouts are loaded
        if (!twoPane && (miniRewindMissing || rootView.findViewById(R.id.player_left_pane) == null)) {
            View buttons = rootView.findViewById(R.id.player_buttons);
            buttons.getViewTreeObserver().addOnGlobalLayoutListener(
                    new SeekBarPositionListener(this, buttons));
        }

        // Set up initial fragment mode
        if (twoPane) {
            // The first portrait creation starts on artwork. When a mode already exists, the frame
            // is made fully opaque again.
            if (fragmentMode == null) {
                fragmentMode = DetailTab.Artwork;
            } else {
                // Show the frame content
                frame.setAlpha(1.0f);
            }
        } else {
            // Outside portrait, Artwork is not kept as a mode. For example, rotating from portrait
            // on Artwork to landscape gives Notes.
            if (fragmentMode == null || fragmentMode == DetailTab.Artwork) {
                fragmentMode = DetailTab.Notes;
            }
        }

        return rootView;
    }


    @Override
    protected void updateEpisodeInfo(View rootView) {
        super.updateEpisodeInfo(rootView);

        TextView textView = (TextView) rootView.findViewById(R.id.player_episode);
        textView.setText(episode.getTitle());

        textView = (TextView) rootView.findViewById(R.id.player_podcast);
        textView.setText(podcastTitle);
    }

    @Override
    public void setMiniArt(View rootView, Bitmap image) {
        super.setMiniArt(rootView, image);

        // Cover art
        ImageView imageView = (ImageView)rootView.findViewById(R.id.player_artwork);
        imageView.setImageBitmap(image);
    }

    /**
     * Applies the current colors to the player views.
     */
    @Override
    protected void applyColors(View rootView, boolean seekButtonsOnly) {
        // Nothing is tinted once the fragment is detached.
        if (!isDetached()) {
            super.applyColors(rootView, seekButtonsOnly);

            // Gray out controls without a player or in playback states 6 and 7
            int seekButtonColor = playerService != null && playerService.getPlaybackState() != 6
                    && playerService.getPlaybackState() != 7
                    ? darkVibrantColor
                    : getResources().getColor(android.R.color.darker_gray);

            rewind.setColorFilter(seekButtonColor);
            fastForward.setColorFilter(seekButtonColor);

            // The mini seek buttons are tinted only when the layout has them.
            if (!miniRewindMissing) {
                miniRewind.setColorFilter(seekButtonColor);
                miniFastForward.setColorFilter(seekButtonColor);
            }

            // With seekButtonsOnly, only the control tints are refreshed; the fab and bar colors
            // are left as they are.
            if (!seekButtonsOnly) {
                if (starFab != null) {
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                            vibrantColor, PorterDuff.Mode.SRC_ATOP);
                    // SRC_ATOP tints only the fab's drawn background with the vibrant color.
                    starFab.getBackground().setColorFilter(colorFilter);
                }

                // The player bar gets the dark color only in portrait, or in a layout that has the
                // mini seek buttons.
                if (twoPane || !miniRewindMissing) {
                    rootView.findViewById(R.id.player_bar).setBackgroundColor(darkVibrantColor);
                }
            }
        }
    }
}
