/*
 * Robolectric tests for VideoEditorActivity. Each test starts the editor with a clip path and that
 * clip's media-store URI as extras, then checks one path. The three paths are GIF export through
 * the resolution dialog, video export, and the back button's confirm dialog, which either keeps or
 * deletes the clip.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.belrotor.gifmaker.activity.ExportAsGIF;
import com.belrotor.gifmaker.activity.ExportAsVideo;
import com.belrotor.gifmaker.activity.VideoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 6: the editor exports a GIF or the video, and back asks before it discards the clip. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private String clip;
    private VideoEditorActivity editor;

    @Before
    public void setUp() {
        // Runs before each test, so every test gets a fresh clip, media row and activity.
        TestHost.install();
        clip = TestHost.clip(new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/temp 1.mp4"), 2, true);
        Uri uri = TestHost.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip, "temp_1");
        editor = Robolectric.buildActivity(VideoEditorActivity.class, new Intent()
                .putExtra("VideoPath", clip).putExtra("UriVideoPath", uri.toString())).setup().get();
    }

    @Test
    public void exportGif320() {
        editor.findViewById(R.id.btn_exportGIF).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.resolution320).performClick();
        Intent[] next = new Intent[1];
        // The GIF screen may start later, so the test polls for it and keeps the intent in a
        // one-element array the lambda can write to.
        TestHost.waitFor("the GIF screen", () -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(ExportAsGIF.class.getName(), next[0].getComponent().getClassName());
        // Reads the width from the produced file, which checks that the 320 preset reached the
        // output.
        assertEquals("320", TestHost.probe(next[0].getStringExtra("gifpath"), "stream=width"));
    }

    @Test
    public void exportVideo() {
        editor.findViewById(R.id.btn_exportVideo).performClick();
        // Video export starts the next screen at once, so the intent is read without waiting.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ExportAsVideo.class.getName(), next.getComponent().getClassName());
        assertEquals(clip, next.getStringExtra("VideoPath"));
    }

    @Test
    public void backAsksThenDiscardsClip() {
        editor.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining must close the dialog but leave both the activity and the clip file in place.
        dialog.findViewById(R.id.no_to_main_activity).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        assertTrue(new File(clip).exists());

        editor.findViewById(R.id.btn_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_to_main_activity).performClick();
        assertTrue(editor.isFinishing());
        // Confirming must finish the editor, delete the clip file and remove its media-store row,
        // leaving zero rows.
        assertFalse(new File(clip).exists());
        Cursor rows = editor.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }
}
