package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.VideoView;

import com.belrotor.gifmaker.activity.VideoEditorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the parts of the device that the app's jobs need under Robolectric: storage permissions,
 * a MediaStore provider, media facts read by ffprobe from the real files, clips made by ffmpeg,
 * and waiting for the UI thread and FFmpeg to finish.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Grants the storage permissions, registers the media provider and player facts. */
    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) (Double.parseDouble(probe(path(source), "format=duration")) * 1000), 0));
        return app;
    }

    private static String path(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        return s.startsWith("file://") ? Uri.parse(s).getPath() : s;
    }

    /** Runs a command and returns what it printed; fails the test when it exits non-zero. */
    public static String run(String... command) {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                fail(String.join(" ", command) + "\n" + out);
            }
            return out.trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A test clip: 640x360 test pattern, with a mono 440 Hz tone unless silent. */
    public static String clip(File file, int seconds, boolean audio) {
        file.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=size=640x360:rate=25:duration=" + seconds));
        if (audio) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath()));
        run(cmd.toArray(new String[0]));
        return register(file.getPath());
    }

    /** One ffprobe value, e.g. probe(path, "stream=width") or probe(path, "format=duration"). */
    public static String probe(String path, String entry) {
        return run("ffprobe", "-v", "error", "-select_streams", entry.startsWith("stream") ? "v:0" : "0",
                "-show_entries", entry, "-of", "csv=p=0", path).split("\n")[0].split(",")[0];
    }

    /** Number of audio streams in a file. */
    public static int audioStreams(String path) {
        String out = run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
                "-of", "csv=p=0", path);
        return out.isEmpty() ? 0 : out.split("\n").length;
    }

    /** The loudest sample of a file's audio in dB (about -91 for silence). */
    public static double maxVolume(String path) {
        String out = run("ffmpeg", "-nostdin", "-i", path, "-af", "volumedetect", "-f", "null", "-");
        return Double.parseDouble(out.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1"));
    }

    /** One frame of a video from the given second as raw pixels, e.g. pixFmt "gray" or "rgb24". */
    public static byte[] frame(String path, double seconds, String pixFmt) {
        try {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", path,
                    "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", pixFmt, "-").start();
            byte[] out = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0 || out.length == 0) {
                fail("no frame at " + seconds + " s of " + path);
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Tells MediaMetadataRetriever the real duration and size of a file, as a device would. */
    public static String register(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((long) (Double.parseDouble(probe(path, "format=duration")) * 1000)));
        String w = probe(path, "stream=width");
        if (!w.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, w);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    probe(path, "stream=height"));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
        return path;
    }

    /** Adds a row to the device's media store, as the system's scanner would. */
    public static Uri addMedia(Uri table, String path, String title) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("_display_name", new File(path).getName());
        if (!table.toString().contains("images")) {
            values.put("duration", (long) (Double.parseDouble(probe(path, "format=duration")) * 1000));
        }
        values.put("album", "Test Album");
        values.put("album_id", 1);
        values.put("date_added", System.currentTimeMillis() / 1000);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** Opens the editor on a clip, taps one of its buttons and opens the screen that the button starts. */
    public static <T extends Activity> T fromEditor(String clip, int button, Class<T> screen) {
        Activity editor = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent().putExtra("VideoPath", clip)).setup().get();
        editor.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
    }

    /** Waits until the screen has closed the old editor and itself and opened a new editor: that editor's clip. */
    public static String newEditor(Activity screen) {
        Activity old = VideoEditorActivity.videoEditorActivity;
        waitFor("the new clip", screen::isFinishing);
        assertTrue(old.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(VideoEditorActivity.class, next).setup();
        return next.getStringExtra("VideoPath");
    }

    /** Runs the UI thread until the condition holds, while background work (FFmpeg) goes on. */
    public static void waitFor(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 120_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The player of a VideoView has the clip ready: fires the view's prepared callback, with the clip's size. */
    public static void prepared(VideoView videoView) {
        String path = shadowOf(videoView).getVideoPath();
        path = path != null ? path : Uri.parse(shadowOf(videoView).getVideoURIString()).getPath();
        int w = Integer.parseInt(probe(path, "stream=width"));
        int h = Integer.parseInt(probe(path, "stream=height"));
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return w;
            }

            @Override
            public int getVideoHeight() {
                return h;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A MediaStore stand-in: one table each for video, audio and images, rows as inserted. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"video", "audio", "images"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                        + " _display_name TEXT, duration INTEGER, album TEXT, album_id INTEGER, artist TEXT,"
                        + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, size INTEGER)");
            }
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        private static String where(Uri uri, String selection) {
            if (uri.getPathSegments().size() < 4) {
                return selection;
            }
            String id = "_id=" + ContentUris.parseId(uri);
            return selection == null ? id : id + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            Cursor c = query(uri, new String[]{"_data"}, null, null, null);
            c.moveToFirst();
            String path = c.getString(0);
            c.close();
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
