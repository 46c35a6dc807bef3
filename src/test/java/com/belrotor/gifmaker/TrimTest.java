/*
 * Opens the trimmer on a 4 s clip with audio, drags the start thumb or ticks the remove-audio box,
 * and saves. Then it reads the clip the speed screen is started on and checks its length, its
 * width of 480 and its loudness. Cancel must close the screen.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belrotor.gifmaker.activity.VideoSpeedActivity;
import com.belrotor.gifmaker.activity.VideoTrimmerActivity;
import com.belrotor.gifmaker.utils.VideoSliceSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 4: trim a span of at most 10 s, with or without its audio, then on to the speed screen. */
@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    private VideoTrimmerActivity trimmer;
    private VideoSliceSeekBar bar;

    @Before
    public void setUp() {
        TestHost.install();
        File input = new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/defaultVideo.mp4");
        TestHost.clip(input, 4, true);
        trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class,
                new Intent().putExtra("VideoPath", input.getPath())).setup().get();
        bar = trimmer.findViewById(R.id.timeLineBar);
        // Touches need a laid-out bar, because the thumb positions come from its width.
        TestHost.waitFor("the trimmer laid out", () -> bar.getWidth() > 0);
    }

    @Test
    public void trimKeepsAudio() {
        // drag the start thumb about a third along the bar
        touch(MotionEvent.ACTION_DOWN, 0);
        // A third of the 4 s bar puts the start near 1333 ms; the span is then about 2667 ms,
        // which integer division makes 2 s.
        touch(MotionEvent.ACTION_MOVE, bar.getWidth() / 3f);
        touch(MotionEvent.ACTION_UP, bar.getWidth() / 3f);
        int seconds = (bar.getRightProgress() - bar.getLeftProgress()) / 1000;
        assertTrue(bar.getLeftProgress() > 1000 && seconds >= 1);
        String output = save();
        // The output length, rounded to whole seconds, must equal that truncated span.
        assertEquals(seconds, Math.round(Double.parseDouble(TestHost.probe(output, "format=duration"))));
        assertEquals("480", TestHost.probe(output, "stream=width"));
        assertTrue(TestHost.maxVolume(output) > -30);
    }

    @Test
    public void trimDropsAudio() {
        trimmer.findViewById(R.id.checkRemoveAudio).performClick();
        String output = save();
        // With no drag the whole 4 s clip is kept.
        assertEquals(4, Math.round(Double.parseDouble(TestHost.probe(output, "format=duration"))));
        assertEquals("480", TestHost.probe(output, "stream=width"));
        assertTrue(TestHost.maxVolume(output) < -80);
    }

    @Test
    public void cancelFinishes() {
        trimmer.findViewById(R.id.btCancel).performClick();
        assertTrue(trimmer.isFinishing());
    }

    private void touch(int action, float x) {
        // Every event has down time 0 and lies on the bar's vertical middle, so only x moves the
        // thumb.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Saves and returns the path of the clip the speed screen is started on. */
    private String save() {
        trimmer.findViewById(R.id.btSave).performClick();
        Intent[] next = new Intent[1];
        // Saving runs FFmpeg in the background, so this pumps the UI thread until the speed screen
        // is started.
        TestHost.waitFor("the speed screen", () -> (next[0] = shadowOf(trimmer).getNextStartedActivity()) != null);
        assertEquals(VideoSpeedActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("content", next[0].getData().getScheme());
        // The intent carries only a content URI, so the file path is read back from its _data
        // column in the test media provider.
        Cursor c = trimmer.getContentResolver().query(next[0].getData(), new String[]{"_data"}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }
}
