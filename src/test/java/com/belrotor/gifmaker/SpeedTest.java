/*
 * Opens the speed screen on a 4 s clip with audio that has a row in the test media store. Its
 * normal button must hand the editor the same path and URI. Its fast button must hand over a new 2
 * s clip with its own media store row, and the trimmed clip's file and row must be deleted.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrotor.gifmaker.activity.VideoEditorActivity;
import com.belrotor.gifmaker.activity.VideoSpeedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 5: the trimmed clip goes to the editor as it is or played twice as fast. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    private String clip;
    private Uri uri;
    private VideoSpeedActivity speed;

    @Before
    public void setUp() {
        TestHost.install();
        // The media row is needed because the screen gets the clip only as the content URI in its
        // intent data.
        clip = TestHost.clip(new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/temp_1.mp4"), 4, true);
        uri = TestHost.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "temp_1");
        speed = Robolectric.buildActivity(VideoSpeedActivity.class, new Intent().setData(uri)).setup().get();
    }

    @Test
    public void normalOpensEditorOnSameClip() {
        // Normal starts the editor at once, with no FFmpeg run, so the started intent can be read
        // without waiting.
        speed.findViewById(R.id.btn_normal).performClick();
        Intent editor = shadowOf(speed).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip, editor.getStringExtra("VideoPath"));
        assertEquals(uri.toString(), editor.getStringExtra("UriVideoPath"));
    }

    @Test
    public void fastOpensEditorOnHalfLengthClip() {
        speed.findViewById(R.id.btn_fast).performClick();
        Intent[] next = new Intent[1];
        // The speed-up runs in background FFmpeg, so this pumps the UI thread until an activity is
        // started; the array lets the lambda keep that intent.
        TestHost.waitFor("the editor", () -> (next[0] = shadowOf(speed).getNextStartedActivity()) != null);
        assertEquals(VideoEditorActivity.class.getName(), next[0].getComponent().getClassName());
        String output = next[0].getStringExtra("VideoPath");
        // Twice as fast halves the 4 s clip to about 2 s, within 0.3 s for encoder rounding.
        assertEquals(2.0, Double.parseDouble(TestHost.probe(output, "format=duration")), 0.3);
        // A content scheme shows the new clip was inserted into the media store rather than passed
        // as a file path.
        assertEquals("content", Uri.parse(next[0].getStringExtra("UriVideoPath")).getScheme());
        // The trimmed clip is gone, and so is its row in the video picker.
        assertFalse(new File(clip).exists());
        // The provider looks rows up by _data, so zero rows means the trimmed clip's entry was
        // removed.
        assertEquals(0, speed.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{clip}, null).getCount());
    }
}
