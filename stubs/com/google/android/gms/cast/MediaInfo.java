/*
 * Stand-in for the Cast SDK's MediaInfo (play-services-cast): the media item a RemoteMediaPlayer
 * loads.
 */
package com.google.android.gms.cast;

public final class MediaInfo {

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static class Builder {

        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            // The item is built without checking its fields. The Cast SDK rejects an item whose
            // content type or stream type was not set.
            return mediaInfo;
        }
    }
}
