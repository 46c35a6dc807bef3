package com.valtelor.ffmpeg;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

/**
 * Durations of videos and of FFmpeg's progress times, in milliseconds.
 */
public class VideoUtilsControl {

    private static final String TAG = "VideoUtilsControl";

    /**
     * The duration of the video at uri in ms, or 0 when it can't be read.
     */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return Long.parseLong(time);
        } catch (Exception e) {
            Log.e(TAG, "getDuration: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Converts FFmpeg's "HH:MM:SS.cc" to ms, e.g. "00:01:05.50" gives 65500.
     */
    public static long progressDurationInMs(String time) {
        String[] parts = time.split(":");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        double seconds = Double.parseDouble(parts[2]);
        return hours * 3600000 + minutes * 60000 + Math.round(seconds * 1000);
    }
}
