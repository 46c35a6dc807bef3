/*
 * Exercises the FFmpeg wrapper's scale, reverse, merge, speed, trim and audio-merge calls
 * directly, with a bare activity as the callback target that turns each report into a string. Each
 * test builds a fresh host and handler through clip() and starts a job. done() then waits for two
 * reports: a permission result, then the job's outcome, whose text after the type name is the
 * output path. The last test shows that denied storage permissions end the call after the
 * permission report alone.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;

import com.valtelor.ffmpeg.FFmpegHandler;
import com.valtelor.ffmpeg.FFmpegHandler.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 15: FFmpegHandler's calls that no screen makes, run for a host activity that gets the reports. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegHandlerTest {

    /** A caller of the library: keeps every report it gets. */
    public static class Host extends Activity implements FFmpegHandler.FFmpegHandlerCallback {
        /**
         * Entries read "<type> <message>", "failed <type>" or "permission <bool>", in arrival
         * order.
         */
        final List<String> reports = new ArrayList<>();

        @Override
        public void setResult(String message, Type type) {
            reports.add(type + " " + message);
        }

        @Override
        public void setFaildResult(String message, Type type) {
            reports.add("failed " + type);
        }

        @Override
        public void setPermissionResult(boolean isGrand) {
            reports.add("permission " + isGrand);
        }
    }

    private Host host;
    private FFmpegHandler handler;
    private File dir;

    /**
     * Must run before any handler call. It installs the test host, builds a fresh Host and
     * handler, and makes a clip whose name contains a space in the host's external files folder,
     * returning its path.
     */
    private String clip() {
        TestHost.install();
        host = Robolectric.buildActivity(Host.class).setup().get();
        handler = new FFmpegHandler(host);
        dir = host.getExternalFilesDir(null);
        return TestHost.clip(new File(dir, "my clip.mp4"), 2, false);
    }

    /** Waits for the call's one outcome; returns the output it names, registered as a device would. */
    private String done(Type type) {
        // Two reports per call: the permission result, asserted first, then the outcome. Example:
        // for Type.SCALE, the report "SCALE /…/scale.mp4" yields the path after the 6-character
        // prefix "SCALE ".
        TestHost.waitFor(type + " job", () -> host.reports.size() == 2);
        assertEquals("permission true", host.reports.remove(0));
        String report = host.reports.remove(0);
        assertTrue(report, report.startsWith(type + " "));
        return TestHost.register(report.substring(type.toString().length() + 1));
    }

    private static double seconds(String path) {
        return Double.parseDouble(TestHost.probe(path, "format=duration"));
    }

    @Test
    public void scaleReverseMergeMakesClipTwiceAsLong() {
        String clip = clip();
        handler.scaleVideo(host, clip, dir + "/scale.mp4");
        String scaled = done(Type.SCALE);
        assertEquals("480", TestHost.probe(scaled, "stream=width"));
        handler.reverseVideo(host, scaled, dir + "/revrse.mp4");
        String reversed = done(Type.REVERSE);
        assertEquals(seconds(scaled), seconds(reversed), 0.1);
        // The output path already exists here, and the job must still report success.
        handler.reverseVideo(host, scaled, reversed); // again, onto the first one's output
        done(Type.REVERSE);
        for (int i = 0; i < 2; i++) { // the second time onto the first one's output
            handler.mergeVideo(host, scaled, dir + "/merged clip.mp4");
            // The clip is merged with itself, so the result lasts twice the input within 0.2 s.
            // The second pass writes over the first pass's file.
            assertEquals(2 * seconds(scaled), seconds(done(Type.MERGE)), 0.2);
        }
    }

    @Test
    public void speedVideoAllShowsProgressAndReportsSpeed() {
        String clip = clip();
        String out = dir + "/fast.mp4";
        // setpts=0.5*PTS halves every frame timestamp, which is why the result below is about 1
        // second long.
        handler.speedVideoAll(host, new String[]{"-y", "-i", clip, "-filter:v", "setpts=0.5*PTS",
                "-c:v", "libx264", "-preset", "ultrafast", out}, clip, out);
        assertEquals(out, done(Type.SPEED));
        assertEquals(1.0, seconds(out), 0.2);
        String message = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // Example of a matching message: "Please wait...50%".
        assertTrue(message, message.matches("Please wait\\.\\.\\.\\d+%.*"));
    }

    @Test
    public void audioJobsCloseTheirProgress() {
        String clip = clip();
        String song = dir + "/song.mp3";
        handler.trimAudio(host, new String[]{"-y", "-f", "lavfi", "-i", "sine=duration=1", song}, clip, song);
        done(Type.TRIM);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a merge as the first job of a new handler
        handler = new FFmpegHandler(host);
        String out = dir + "/with song.mp4";
        handler.mergeAudio(host, new String[]{"-y", "-i", clip, "-i", song, "-c:v", "copy", "-map", "0:v:0",
                "-map", "1:a:0", out}, clip, out);
        assertEquals(1, TestHost.audioStreams(done(Type.MERGE_AUDIO)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failureAndMissingPermissionAreReported() {
        String clip = clip();
        String out = dir + "/never.mp4";
        // The input file does not exist, so the outcome after the permission report is a failure.
        handler.speedVideoAll(host, new String[]{"-y", "-i", dir + "/missing.mp4", out}, clip, out);
        TestHost.waitFor("the failure", () -> host.reports.size() == 2);
        assertEquals("failed SPEED", host.reports.get(1));

        host.reports.clear();
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        handler.speedVideoAll(host, new String[]{"-y", "-i", clip, out}, clip, out);
        // The permission result is the only report, and no progress dialog is left showing.
        assertEquals(List.of("permission false"), host.reports);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
