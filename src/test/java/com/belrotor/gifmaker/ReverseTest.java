/*
 * Checks that the reverse screen, opened from the editor, saves a reversed copy of a 2 s clip with
 * and without audio. Each run deletes the source and opens a new editor on the copy. The test
 * compares frames of the copy and the source to show the reversal.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;

import com.belrotor.gifmaker.activity.VideoReverseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 8: save with and without reversed audio → a new editor on the reversed clip. */
@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    @Test
    public void reverseWithAndWithoutAudio() {
        TestHost.install();
        for (boolean audio : new boolean[]{true, false}) {
            String src = TestHost.clip(new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/temp 1.mp4"), 2, true);
            // These are one byte per pixel, so diff compares them pixel by pixel with frames of
            // the same 640x360 size.
            byte[] early = TestHost.frame(src, 0.48, "gray");
            byte[] late = TestHost.frame(src, 1.48, "gray");
            VideoReverseActivity reverse = TestHost.fromEditor(src, R.id.btn_reverseVideo, VideoReverseActivity.class);
            ((CheckBox) reverse.findViewById(R.id.check_rev_audio)).setChecked(audio);
            reverse.findViewById(R.id.btn_save).performClick();

            String out = TestHost.newEditor(reverse);
            assertFalse(new File(src).exists());
            assertEquals(audio ? 1 : 0, TestHost.audioStreams(out));
            byte[] frame = TestHost.frame(out, 0.48, "gray"); // shows what the source showed at 1.48 s
            // The frame must be more than four times closer to the late frame than to the early
            // one: mean differences of 3 and 20 pass, and 6 and 20 fail.
            assertTrue(diff(frame, late) * 4 < diff(frame, early));
        }
    }

    /**
     * Mean absolute difference per byte, from 0 to 255; & 255 reads Java's signed bytes as 0..255,
     * and b must be at least as long as a.
     */
    private static double diff(byte[] a, byte[] b) {
        long sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 255) - (b[i] & 255));
        }
        return sum / (double) a.length;
    }
}
