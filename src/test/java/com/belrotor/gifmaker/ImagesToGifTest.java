/*
 * Generates three solid-colour pictures of different sizes with ffmpeg, registers them in the
 * media store, picks them in the image grid and saves. The GIF must open the export screen, last
 * about a second per picture, and show each colour in pick order. Sharing it to an app the device
 * lacks leads to that app's store page. Save with nothing picked only prompts.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.belrotor.gifmaker.activity.ExportAsGIF;
import com.belrotor.gifmaker.activity.MyImagesActivity;
import com.belrotor.gifmaker.model.ImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 14: three device pictures picked in the grid become one GIF, opened in the export screen. */
@RunWith(RobolectricTestRunner.class)
public class ImagesToGifTest {

    @Test
    public void threePicturesMakeOneGif() {
        Application app = TestHost.install();
        String[] pictures = {"red.png:400x300", "green.jpg:640x480", "blue.png:300x300"};
        for (String picture : pictures) {
            File file = new File(app.getExternalFilesDir(null), picture.split(":")[0]);
            // The file's base name doubles as the colour, so "red.png:400x300" becomes
            // color=red:size=400x300.
            TestHost.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=" + file.getName().split("\\.")[0]
                    + ":size=" + picture.split(":")[1], "-frames:v", "1", file.getPath());
            TestHost.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file.getPath(), file.getName());
        }
        MyImagesActivity images = Robolectric.buildActivity(MyImagesActivity.class).setup().get();
        GridView grid = images.findViewById(R.id.gridView);
        shadowOf(Looper.getMainLooper()).idle();
        // Grid order need not match creation order, so each picture's row is found by path and
        // clicked in array order: red, green, blue.
        for (String picture : pictures) {
            for (int i = 0; i < 3; i++) {
                if (((ImageInfo) grid.getItemAtPosition(i)).getImagePath().endsWith(picture.split(":")[0])) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                }
            }
        }
        images.findViewById(R.id.btn_save).performClick();

        Intent[] export = new Intent[1];
        TestHost.waitFor("the GIF", () -> (export[0] = shadowOf(images).getNextStartedActivity()) != null);
        assertEquals(ExportAsGIF.class.getName(), export[0].getComponent().getClassName());
        assertEquals(1, export[0].getIntExtra("gifto_sharegif", 0));
        String gif = export[0].getStringExtra("gifpath");
        assertEquals("gif", TestHost.run("ffprobe", "-v", "error", "-show_entries", "format=format_name",
                "-of", "csv=p=0", gif));
        assertEquals(3.0, Double.parseDouble(TestHost.probe(gif, "format=duration")), 0.3);
        // Each picture for one second, in pick order, in the first one's 480x360 frame.
        assertEquals("360", TestHost.probe(gif, "stream=height"));
        // For each second, the middle pixel's channel at index second must be bright and the next
        // channel dark. Second 0 checks red high and green low, second 1 green high and blue low,
        // and second 2 blue high and red low.
        for (int second = 0; second < 3; second++) {
            byte[] rgb = TestHost.frame(gif, second + 0.5, "rgb24");
            // Byte offset of pixel (240, 180) in a 480-wide rgb24 frame: 3 * (180*480 + 240) =
            // 259920.
            int middle = 3 * (180 * 480 + 240);
            assertTrue((rgb[middle + second] & 255) > 100 && (rgb[middle + (second + 1) % 3] & 255) < 50);
        }

        // Sharing this GIF to Instagram, which the device lacks, opens Instagram's store page.
        ExportAsGIF share = Robolectric.buildActivity(ExportAsGIF.class, export[0]).setup().get();
        share.findViewById(R.id.export_share_instagram).performClick();
        assertEquals("market://details?id=com.instagram.android", shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void saveWithNothingPickedSaysSo() {
        TestHost.install();
        MyImagesActivity images = Robolectric.buildActivity(MyImagesActivity.class).setup().get();
        images.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select images", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(images).getNextStartedActivity());
    }
}
