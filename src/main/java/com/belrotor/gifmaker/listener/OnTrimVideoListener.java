package com.belrotor.gifmaker.listener;

import android.net.Uri;

/**
 * Events of the video trimmer view.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    /**
     * The span the user saved, in milliseconds, and whether the audio is to be removed.
     */
    void getPosition(int startMillisecond, int endMillisecond, boolean removeAudio);

    void cancelAction();

    void onError(final String message);
}
