package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.belrotor.gifmaker.activity.ExportAsGIF;
import com.belrotor.gifmaker.activity.MyImagesActivity;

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
        for (String colour : new String[]{"red", "green", "blue"}) {
            File png = new File(app.getExternalFilesDir(null), colour + ".png");
            TestHost.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=" + colour + ":size=320x240",
                    "-frames:v", "1", png.getPath());
            TestHost.addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png.getPath(), colour);
        }
        MyImagesActivity images = Robolectric.buildActivity(MyImagesActivity.class).setup().get();
        GridView grid = images.findViewById(R.id.gridView);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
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
