package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrotor.gifmaker.activity.VideoMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 10: save without a song says so; pick a song, move its start, save → the clip's audio is the song from there. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void pickSongMoveStartAndSave() {
        TestHost.install();
        File dir = Environment.getExternalStorageDirectory();
        String src = TestHost.clip(new File(dir, "GIFMaker/Video/temp 1.mp4"), 4, true);
        File song = new File(dir, "Music/song.m4a");
        song.getParentFile().mkdirs();
        TestHost.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=1000:duration=5", song.getPath());
        TestHost.addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getPath(), "Test Song");
        VideoMusicActivity music = TestHost.fromEditor(src, R.id.btn_musicVideo, VideoMusicActivity.class);

        music.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(music).getNextStartedActivity());

        // Until the picked song is copied, Save only says so and the player's controls stay hidden.
        ((ListView) music.findViewById(R.id.audioListView)).getChildAt(0).performClick();
        music.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, music.findViewById(R.id.music_control_layout).getVisibility());
        TextView name = music.findViewById(R.id.song_name);
        TestHost.waitFor("the song to play", () -> name.getText().toString().equals("Test Song"));
        shadowOf(Looper.getMainLooper()).idle();

        // Drag the start thumb from the left end to the middle of the bar: 2.5 s of the 5 s song.
        int[] at = new int[2];
        View bar = music.findViewById(R.id.seek_bar);
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        music.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], y, 0));
        music.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + bar.getWidth() / 2f, y, 0));
        music.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at[0] + bar.getWidth() / 2f, y, 0));

        music.findViewById(R.id.btn_save).performClick();
        String out = TestHost.newEditor(music);
        // the song (aac, made mp3) from second 2 on: 3 s left
        String[] audio = TestHost.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=codec_name,duration", "-of", "csv=p=0", out).split(",");
        assertEquals("mp3", audio[0]);
        assertEquals(3, Double.parseDouble(audio[1]), 0.25);
    }
}
