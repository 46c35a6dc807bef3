/*
 * Opens the filter screen from the editor and checks Save. With no effect, it prompts and starts
 * nothing. With the second effect picked, it writes a new clip, removes the source and opens a new
 * editor, and the frame's mean colour moves toward green. A byte-copied clip is refused with the
 * invalid-file prompt.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.gifmaker.activity.VideoFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/** Job 9: save without an effect says so; with the green effect the clip turns green → a new editor. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void pickEffectAndSave() {
        TestHost.install();
        String src = TestHost.clip(new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/temp 1.mp4"), 2, true);
        // Mean red, green and blue of the frame at second 1, kept for comparison with the filtered
        // frame.
        long[] before = average(TestHost.frame(src, 1, "rgb24"));
        VideoFilterActivity filter = TestHost.fromEditor(src, R.id.btn_filterVideo, VideoFilterActivity.class);

        filter.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());

        ((RecyclerView) filter.findViewById(R.id.font_recycler_view)).getChildAt(1).performClick();
        filter.findViewById(R.id.btn_save).performClick();
        String out = TestHost.newEditor(filter);
        assertFalse(new File(src).exists());
        // effect_2 is (0, 200, 0) at 35 % over the whole frame
        long[] after = average(TestHost.frame(out, 1, "rgb24"));
        int[] green = {0, 200, 0};
        for (int c = 0; c < 3; c++) {
            // Each channel must equal a 65/35 blend of the old mean and the overlay colour, within
            // 8. Example: a red mean of 100 becomes 100*0.65 + 0*0.35 = 65.
            assertEquals(before[c] * 0.65 + green[c] * 0.35, after[c], 8);
        }

        // Back on the screen for the new clip, the last visit's choice is gone.
        filter = TestHost.fromEditor(out, R.id.btn_filterVideo, VideoFilterActivity.class);
        filter.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipOfUnknownSizeIsNotFiltered() throws Exception {
        TestHost.install();
        File clip = new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/temp_2.mp4");
        // The clip is made as made.mp4 and then byte-copied to temp_2.mp4, so the file the screen
        // opens is not the one TestHost.clip produced.
        Files.copy(Path.of(TestHost.clip(new File(clip.getParent(), "made.mp4"), 1, false)), clip.toPath());
        VideoFilterActivity filter = TestHost.fromEditor(clip.getPath(), R.id.btn_filterVideo, VideoFilterActivity.class);
        ((RecyclerView) filter.findViewById(R.id.font_recycler_view)).getChildAt(1).performClick();
        filter.findViewById(R.id.btn_save).performClick();
        assertEquals("invalid_video_file", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    /**
     * Sums each channel over interleaved rgb24 bytes (index mod 3 picks R, G or B), masking each
     * byte to 0–255, then divides by the pixel count, a third of the array length. Example: bytes
     * 10,20,30,30,40,50 give means 20,30,40.
     */
    private static long[] average(byte[] rgb) {
        long[] sum = new long[3];
        for (int i = 0; i < rgb.length; i++) {
            sum[i % 3] += rgb[i] & 255;
        }
        for (int c = 0; c < 3; c++) {
            sum[c] /= rgb.length / 3;
        }
        return sum;
    }
}
