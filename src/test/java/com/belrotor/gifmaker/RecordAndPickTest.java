/*
 * Covers both ways a clip enters editing: recording through the camera screen's capture request,
 * and picking from the video grid. setUp makes a clip under DCIM and opens the home screen. Each
 * success must end in the trimmer on a byte-identical copy at GIFMaker/Video/defaultVideo.mp4. An
 * unreadable input, either a missing recording or a listed file that was deleted, shows the
 * invalid-file prompt and opens no trimmer.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.VideoView;

import com.belrotor.gifmaker.activity.CameraActivity;
import com.belrotor.gifmaker.activity.MainActivity;
import com.belrotor.gifmaker.activity.MyVideo;
import com.belrotor.gifmaker.activity.VideoTrimmerActivity;
import com.belrotor.gifmaker.model.VideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 2 and 3: a recorded or a picked video becomes the working copy and opens in the trimmer. */
@RunWith(RobolectricTestRunner.class)
public class RecordAndPickTest {

    private File clip;
    private MainActivity home;

    @Before
    public void setUp() {
        TestHost.install();
        clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        TestHost.clip(clip, 2, true);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void recordOpensTrimmerOnWorkingCopy() throws Exception {
        home.findViewById(R.id.recordVideo).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), start.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture result is fed back as if the camera returned the clip's file URI.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrimmerOnCopy(shadowOf(camera).getNextStartedActivity());

        // a recording that can't be read opens no trimmer
        CameraActivity failed = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(clip.getParent(), "missing.mp4"))));
        assertEquals("invalid_video_file", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(failed).getNextStartedActivity().getAction()); // newest: no trimmer
    }

    @Test
    public void pickOpensTrimmerOnWorkingCopy() throws Exception {
        TestHost.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip.getPath(), "clip");
        // a video deleted since the media store listed it
        File gone = new File(clip.getParent(), "gone.mp4");
        // Registered in the media store and then deleted, so the grid lists a path that no longer
        // exists.
        TestHost.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TestHost.clip(gone, 1, false), "gone");
        assertTrue(gone.delete());
        home.findViewById(R.id.selectVideo).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(MyVideo.class.getName(), start.getComponent().getClassName());
        MyVideo myVideo = Robolectric.buildActivity(MyVideo.class, start).setup().get();
        GridView grid = myVideo.findViewById(R.id.gridView);
        // The grid shows both entries: the real clip and the deleted one.
        assertEquals(2, grid.getAdapter().getCount());
        // Order is not fixed, so the deleted entry's index is found by path; 1 - at is then the
        // real clip.
        int at = ((VideoInfo) grid.getAdapter().getItem(0)).getVideoPath().equals(gone.getPath()) ? 0 : 1;
        // getView builds a row for that index, and its click is performed directly.
        grid.getAdapter().getView(at, null, grid).performClick();
        // The prompt can appear after the click returns, so the test polls for it.
        TestHost.waitFor("the note", () -> "invalid_video_file".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(myVideo).getNextStartedActivity());

        grid.getAdapter().getView(1 - at, null, grid).performClick();
        Intent[] next = new Intent[1];
        TestHost.waitFor("the trimmer", () -> (next[0] = shadowOf(myVideo).getNextStartedActivity()) != null);
        assertTrimmerOnCopy(next[0]);
    }

    /**
     * Shared check for both routes. The trimmer must be started on the absolute path of
     * defaultVideo.mp4. The copy must match the source byte for byte (mismatch returns -1 when no
     * byte differs). The trimmer's preview must be given that same path.
     */
    private void assertTrimmerOnCopy(Intent intent) throws Exception {
        assertEquals(VideoTrimmerActivity.class.getName(), intent.getComponent().getClassName());
        File copy = new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/defaultVideo.mp4");
        assertEquals(copy.getAbsolutePath(), intent.getStringExtra("VideoPath"));
        assertEquals(-1, Files.mismatch(clip.toPath(), copy.toPath()));
        // Registered with the test host before the trimmer is built on it.
        TestHost.register(copy.getPath());
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
        VideoView preview = trimmer.findViewById(R.id.video_loader);
        assertEquals(copy.getAbsolutePath(), shadowOf(preview).getVideoURIString());
    }
}
