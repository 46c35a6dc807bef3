/*
 * Loads a media source from a URI off the UI thread and returns the outcome on the main thread
 * through a two-method callback. A new thread builds the UriSource. Success or any exception is
 * then posted to a Handler bound to the main Looper, so the callback runs on the UI thread.
 */
package com.belrotor.gifmaker.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

/**
 * Media helpers.
 */
public class Utils {

    public interface MediaSourceAsyncCallbackHandler {
        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception exception);
    }

    /**
     * Builds the media source of uri on a background thread and reports it, or the exception,
     * on the UI thread.
     */
    public static void uriToMediaSourceAsync(final Context context, final Uri uri, final MediaSourceAsyncCallbackHandler callback) {
        // Bound to the main Looper rather than the caller's, so results reach the UI thread
        // whichever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource mediaSource = new UriSource(context, uri);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMediaSourceLoaded(mediaSource);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onException(e);
                        }
                    });
                }
            }
        }).start();
    }
}
