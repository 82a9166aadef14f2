/*
 * Stand-in for the Cast SDK's MediaStatus (play-services-cast): the state of the receiver's player.
 */
package com.google.android.gms.cast;

public final class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    /**
     * Only the player state is kept, whereas the Cast SDK's status also holds position, volume and
     * media.
     */
    private final int playerState;

    MediaStatus(int playerState) {
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}
