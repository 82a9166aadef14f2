package br.jm.podcasts.media;

import android.graphics.Bitmap;

import java.lang.reflect.Method;

/**
 * Metadata editor that will not fail on older API versions (doing nothing in these cases).
 * Calls are forwarded through reflection.
 */
public class RemoteControlMetadataEditor {

    /**
     * An instance of the {@code android.media.RemoteControlClient.MetadataEditor} class.
     */
    private Object metadataEditor;
    final RemoteControlClientWrapper mediaSession;

    // reflect builder

    private Method putStringMethod, putBitmapMethod, putLongMethod, clearMethod, applyMethod;

    /**
     * Creates a reflect metadata editor wrapper for the given remote control client and
     * metadata object.
     *
     * @param mediaSession the owning {@link RemoteControlClientWrapper}.
     * @param metadataEditor an instance of the
     * {@code android.media.RemoteControlClient.MetadataEditor}.
     */
    RemoteControlMetadataEditor(RemoteControlClientWrapper mediaSession, Object metadataEditor) {
        this.mediaSession = mediaSession;
        // With the API present, a null editor is rejected. Without it, the editor may be null and
        // every call below does nothing.
        if (RemoteControlClientWrapper.hasRemoteControlApi && metadataEditor == null) {
            throw new IllegalArgumentException(
                    "Remote Control API's exist, should not be given a null MetadataEditor");
        }
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            Class<?> metaEd = metadataEditor.getClass();
            // The methods are looked up once here, so each later call costs one reflective invoke.
            // A failed lookup fails construction.
            try {
                // Cache the editor methods
                this.putStringMethod = metaEd.getMethod("putString", int.class, String.class);
                this.putBitmapMethod = metaEd.getMethod("putBitmap", int.class, Bitmap.class);
                this.putLongMethod = metaEd.getMethod("putLong", int.class, long.class);
                this.clearMethod = metaEd.getMethod("clear");
                this.applyMethod = metaEd
                        .getMethod("apply");
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        this.metadataEditor = metadataEditor;
    }

    /**
     * Adds the given {@link String} to the underlying builder.
     *
     * @param field a string key, intended for example as one of the
     * {@link android.media.MediaMetadataRetriever#METADATA_KEY_ALBUM}.
     * @param newValue the {@link String} that will replace the current value
     * associated with key field.
     * @return this object.
     */
    public RemoteControlMetadataEditor putString(int field, String newValue) {
        // Without the API this does nothing and still returns this, so chained calls keep working.
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            // use reflection
            try {
                // Reflection failures are rethrown unchecked, keeping the original cause.
                this.putStringMethod.invoke(metadataEditor, field, newValue);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        return this;
    }

    /**
     * Adds the given {@link Bitmap} to the underlying builder.
     *
     * @param field the identifier for the bitmap to replace.
     * @param newValue the {@link Bitmap} that will replace the current value
     * associated with key field.
     * @return this object.
     */
    public RemoteControlMetadataEditor putBitmap(int field, Bitmap newValue) {
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            // use reflection
            try {
                this.putBitmapMethod.invoke(metadataEditor, field, newValue);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        return this;
    }

    /**
     * Adds the given {@code long} to the underlying builder.
     *
     * @param field a key, intended for example as
     * {@link android.media.MediaMetadataRetriever#METADATA_KEY_DURATION}.
     * @param newValue the {@code long} that will replace the current value
     * associated with key field.
     * @return this object.
     */
    public RemoteControlMetadataEditor putLong(int field, long newValue) {
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            // use reflection
            try {
                // The long is boxed for invoke and unboxed to match the long.class parameter.
                this.putLongMethod.invoke(metadataEditor, field, newValue);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        return this;
    }

    /**
     * Applies the underlying builder.
     */
    public void apply() {
        // Without the API nothing is applied. With it, the staged values are committed in one
        // call.
        if (RemoteControlClientWrapper.hasRemoteControlApi) {
            // use reflection
            try {
                this.applyMethod
                        .invoke(metadataEditor);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }
}
