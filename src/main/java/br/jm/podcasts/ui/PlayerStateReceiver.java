/*
 * Keeps EpisodeFragment's isPlaying and isCurrentEpisode flags and its play button icon in step
 * with player broadcasts, using the integer "code" extra. Codes 6 and 9 mark the episode not
 * playing and show the play icon. Code 8 marks it playing and shows pause. Code 4 does the same as
 * 8, but only when the episode was not already playing. Every handled code first checks that the
 * fragment has an episode and an activity, and that the activity's first episode id matches; if
 * any check fails, only isCurrentEpisode is cleared.
 */
package br.jm.podcasts.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.jm.podcasts.free.R;

class PlayerStateReceiver extends BroadcastReceiver {

    final EpisodeFragment fragment;

    PlayerStateReceiver(EpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which falls to the default branch and is ignored.
        int code = intent.getIntExtra("code", -1);
        switch (code) {
            case 6:
            case 9:
                if (fragment.episode == null || fragment.getActivity() == null ||
                        ((MainActivity) fragment.getActivity())
                                .getFirstEpisodeId() != fragment.episode.getId()) {
                    fragment.isCurrentEpisode = false;
                } else {
                    fragment.isPlaying = false;
                    fragment.isCurrentEpisode = true;
                    // The flags are updated even without a view, so a later bindEpisodeViews still
                    // picks the right icon; only the icon change needs the view.
                    if (fragment.getView() != null)
                        fragment.playFab.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                }
                break;
            case 8:
                if (fragment.episode == null || fragment.getActivity() == null ||
                        ((MainActivity) fragment.getActivity())
                                .getFirstEpisodeId() != fragment.episode.getId()) {
                    fragment.isCurrentEpisode = false;
                } else {
                    fragment.isPlaying = true;
                    fragment.isCurrentEpisode = true;
                    if (fragment.getView() != null)
                        fragment.playFab.setImageResource(R.drawable.ic_pause_white_36dp);
                }
                break;
            case 4:
                if (fragment.episode == null || fragment.getActivity() == null ||
                        ((MainActivity) fragment.getActivity())
                                .getFirstEpisodeId() != fragment.episode.getId()) {
                    fragment.isCurrentEpisode = false;
                } else {
                    fragment.isCurrentEpisode = true;
                    // The icon changes only when the state goes from not playing to playing, so
                    // repeated code-4 broadcasts leave it alone.
                    if (!fragment.isPlaying) {
                        fragment.isPlaying = true;
                        if (fragment.getView() != null) {
                            fragment.playFab.setImageResource(R.drawable.ic_pause_white_36dp);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
