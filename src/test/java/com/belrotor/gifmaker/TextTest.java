/*
 * Drives the text screen through the editor. The first test double taps the sticker, and the
 * dialog must refuse blank text and accept "HELLO". It then sets right alignment, red and a font,
 * and saves, checking pixels of the result. The second test checks that a clip tagged as rotated
 * 90° gets an upright output and a text layer of its upright width.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.gifmaker.activity.VideoTextActivity;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 7: double tap the sticker, edit its text (blank is refused), pick a colour and a font, save → a new editor on the clip with the text. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

    @Test
    public void editTextAndSave() {
        TestHost.install();
        // A silent 2 s 640x360 clip, so a gray frame has one byte per pixel and index i is x = i %
        // 640, y = i / 640.
        String src = TestHost.clip(new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/temp_1.mp4"), 2, false);
        byte[] before = TestHost.frame(src, 1, "gray");
        VideoTextActivity text = TestHost.fromEditor(src, R.id.btn_inputText, VideoTextActivity.class);
        // The screen sizes the video and sticker layout from the player's prepared callback, so it
        // must fire before any touch.
        TestHost.prepared((VideoView) text.findViewById(R.id.demovideoview));

        // Double tap on the sticker where it shows on the screen.
        StickerView stickers = text.findViewById(R.id.sticker_view);
        // The mapped bounds are in the sticker view's own coordinates; adding the view's window
        // position gives the point for the activity's dispatchTouchEvent.
        RectF bounds = stickers.getStickers().get(0).getMappedBounds();
        int[] at = new int[2];
        stickers.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Events go down, up, down, up at t, t+80, t+160 and t+240 ms, so two quick taps make one
        // double tap.
        for (int i = 0; i < 4; i++) {
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 80 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_UP, at[0] + bounds.centerX(), at[1] + bounds.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_save);
        // Text of only spaces must be refused: a toast shows and the dialog stays open.
        input.setText("  ");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        input.setText("HELLO");
        dialog.findViewById(R.id.btnAdd).performClick();
        assertFalse(dialog.isShowing());

        // Right alignment, which must survive the colour and font picks as ALIGN_OPPOSITE.
        text.findViewById(R.id.btn_right_text).performClick();
        text.findViewById(R.id.btn_color).performClick();
        // Idling lets the colour grid create its item views, so getChildAt(3) is not null.
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) text.findViewById(R.id.grid_view_color)).getChildAt(3).performClick(); // red
        text.findViewById(R.id.btn_back).performClick(); // closes the colour panel
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) text.findViewById(R.id.font_recycler_view)).getChildAt(1).performClick();
        // The alignment picked stays when a colour and a font are picked.
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, ReflectionHelpers.getField(stickers.getStickers().get(0), "alignment"));
        text.findViewById(R.id.btn_save).performClick();
        // Waits for the FFmpeg render to end and the new editor to open.
        String out = TestHost.newEditor(text);
        assertFalse(new File(src).exists());
        byte[] after = TestHost.frame(out, 1, "gray");
        byte[] rgb = TestHost.frame(out, 1, "rgb24");
        int changed = 0, outside = 0;
        long red = 0, green = 0;
        for (int i = 0; i < after.length; i++) {
            // A pixel counts as changed when its gray level moved by more than 60. It counts as
            // outside when it lies beyond the central box x 200..440, y 120..240 around the
            // frame's centre (320, 180).
            if (Math.abs((after[i] & 255) - (before[i] & 255)) > 60) {
                int x = i % 640, y = i / 640;
                changed++;
                outside += x < 200 || x > 440 || y < 120 || y > 240 ? 1 : 0;
                // In rgb24 each pixel is three bytes, so 3 * i is its red byte and 3 * i + 1 its
                // green byte.
                red += rgb[3 * i] & 255;
                green += rgb[3 * i + 1] & 255;
            }
        }
        // "HELLO" in red in the middle, where the sticker is (the longer default text reaches further out).
        assertTrue(changed > 500);
        assertTrue(outside < 50);
        // Summed over the changed pixels, red must exceed twice the green, which a red text colour
        // gives.
        assertTrue(red > 2 * green);
    }

    @Test
    public void portraitClipGetsTextLayerOfItsUprightWidth() {
        TestHost.install();
        File dir = new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video");
        String src = new File(dir, "temp_1.mp4").getPath();
        // Builds a 640x360 clip and copies its streams into temp_1.mp4 with a rotate=90 tag, so it
        // shows upright as 360x640.
        TestHost.run("ffmpeg", "-y", "-v", "error", "-i", TestHost.clip(new File(dir, "made.mp4"), 1, false),
                "-c", "copy", "-metadata:s:v:0", "rotate=90", src);
        // register stores rotation 0, so it is overwritten here with 90 to match the tag.
        ShadowMediaMetadataRetriever.addMetadata(TestHost.register(src), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        VideoTextActivity text = TestHost.fromEditor(src, R.id.btn_inputText, VideoTextActivity.class);
        TestHost.prepared((VideoView) text.findViewById(R.id.demovideoview));
        text.findViewById(R.id.btn_save).performClick();
        // A height of 640 shows the output was rendered upright.
        assertEquals("640", TestHost.probe(TestHost.newEditor(text), "stream=height"));
        // The text layer is the one Sticker file whose name does not start with IMG_; its width
        // must be the upright width of 360, not 640.
        File[] layers = text.getExternalFilesDir("Sticker").listFiles((folder, name) -> !name.startsWith("IMG_"));
        assertEquals(1, layers.length);
        assertEquals("360", TestHost.probe(layers[0].getPath(), "stream=width"));
    }
}
