package com.belrotor.gifmaker;

import android.app.Application;

/**
 * The application; keeps itself in a static field so that code without a Context (e.g.
 * ConnectivityReceiver) can reach the application context.
 */
public class GifMakerApp extends Application {

    private static GifMakerApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static GifMakerApp getInstance() {
        return mInstance;
    }
}
