package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrimmerOnCopy(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void pickOpensTrimmerOnWorkingCopy() throws Exception {
        TestHost.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip.getPath(), "clip");
        home.findViewById(R.id.selectVideo).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(MyVideo.class.getName(), start.getComponent().getClassName());
        MyVideo myVideo = Robolectric.buildActivity(MyVideo.class, start).setup().get();
        GridView grid = myVideo.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent[] next = new Intent[1];
        TestHost.waitFor("the trimmer", () -> (next[0] = shadowOf(myVideo).getNextStartedActivity()) != null);
        assertTrimmerOnCopy(next[0]);
    }

    private void assertTrimmerOnCopy(Intent intent) throws Exception {
        assertEquals(VideoTrimmerActivity.class.getName(), intent.getComponent().getClassName());
        File copy = new File(Environment.getExternalStorageDirectory(), "GIFMaker/Video/defaultVideo.mp4");
        assertEquals(copy.getAbsolutePath(), intent.getStringExtra("VideoPath"));
        assertEquals(-1, Files.mismatch(clip.toPath(), copy.toPath()));
        TestHost.register(copy.getPath());
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
        VideoView preview = trimmer.findViewById(R.id.video_loader);
        assertEquals(copy.getAbsolutePath(), shadowOf(preview).getVideoURIString());
    }
}
