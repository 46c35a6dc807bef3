// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which is not served here: a
// demo icon event that only logs.
package com.xiaopo.flying.sticker;

import android.util.Log;
import android.view.MotionEvent;

public class HelloIconEvent implements StickerIconEvent {
    private static final String TAG = "HelloIconEvent";

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Log.d(TAG, "Hello!");
    }
}
