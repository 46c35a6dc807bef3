/*
 * Drives the video export screen with a clip made on disk. One Save writes a single copy into the
 * app's Video folder, and that copy's duration and single audio stream match the source. A second
 * Save only shows "Already Saved" and adds no file. The share control starts a chooser whose
 * wrapped send intent carries the source clip's file URI, not the saved copy.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belrotor.gifmaker.activity.ExportAsVideo;
import com.virani.socialshare.ViraniConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 12: the video export screen saves one copy (a second save says so) and shares the clip. */
@RunWith(RobolectricTestRunner.class)
public class ExportVideoTest {

    @Test
    public void saveOnceAndShare() {
        Application app = TestHost.install();
        String clip = TestHost.clip(new File(app.getExternalFilesDir(null), "edit.mp4"), 2, true);
        ExportAsVideo export = Robolectric.buildActivity(ExportAsVideo.class,
                new Intent(app, ExportAsVideo.class).putExtra("VideoPath", clip)).setup().get();
        View save = export.findViewById(R.id.btn_save);

        save.performClick();
        // The folder is listed once, right after the first save. After the second save,
        // copies[0]'s parent is listed again, so the final count sees any extra file.
        File[] copies = new File(ViraniConstant.getAppFolderPath("GifMaker/"), "Video").listFiles();
        assertEquals(1, copies.length);
        assertEquals(TestHost.probe(clip, "format=duration"), TestHost.probe(copies[0].getPath(), "format=duration"));
        assertEquals(1, TestHost.audioStreams(copies[0].getPath()));
        save.performClick();
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, copies[0].getParentFile().listFiles().length);

        export.findViewById(R.id.export_share_more).performClick();
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(clip)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
