/*
 * Robolectric tests for ExportAsGIF. They cover saving to the gallery, uploading and sharing the
 * link, a redirected link check, and sharing to a messaging app before and after it is installed.
 * open() makes a short clip, turns it into a 320-wide GIF with ffmpeg in app storage, and launches
 * the screen with that GIF's path. The tests click views, then poll for dialogs, toasts, started
 * intents or text until the screen's work has shown its result.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotor.gifmaker.activity.ExportAsGIF;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 11: the export screen saves the GIF, uploads it and shares its link, shares to apps, asks for a rating. */
@RunWith(RobolectricTestRunner.class)
public class ExportGifTest {

    /**
     * Set by open(), so open() must run before a test reads it.
     */
    private File gif;

    /** ExportAsGIF as VideoEditorActivity starts it, with a GIF made by ffmpeg. */
    private ExportAsGIF open() {
        Application app = TestHost.install();
        String clip = TestHost.clip(new File(app.getExternalFilesDir(null), "clip.mp4"), 2, false);
        gif = new File(app.getExternalFilesDir(null), "Gif/Gif_1.gif");
        gif.getParentFile().mkdirs();
        // Needs ffmpeg on the test machine's path; -y overwrites an earlier GIF, and scale=320:-2
        // keeps the aspect ratio with an even height.
        TestHost.run("ffmpeg", "-y", "-loglevel", "error", "-i", clip, "-vf", "scale=320:-2", gif.getPath());
        // The link extra is the literal text null, not a null value.
        Intent intent = new Intent(app, ExportAsGIF.class).putExtra("VideoPath", clip)
                .putExtra("gifpath", gif.getPath()).putExtra("gifurl", "null").putExtra("gifto_sharegif", 0);
        return Robolectric.buildActivity(ExportAsGIF.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly; the
     * loop condition also guards the cast, so a view that is not a group has no children to visit.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void saveOnceThenAlreadySavedAndRate() {
        ExportAsGIF export = open();
        View save = export.findViewById(R.id.btnSave);
        // With the GIF gone nothing is saved, and the next tap tries again.
        File away = new File(gif.getPath() + ".away");
        // With the GIF renamed away the first save fails; the test waits only for the progress
        // dialog to close, then restores the file.
        assertTrue(gif.renameTo(away));
        save.performClick();
        Dialog saving = ShadowDialog.getLatestDialog();
        TestHost.waitFor("the failed save", () -> !saving.isShowing());
        assertTrue(away.renameTo(gif));
        save.performClick();
        TestHost.waitFor("the saved note", () -> shows(export.getWindow().getDecorView(), "GIF saved to the gallery"));
        // Exactly one copy, with the source's byte length, must exist, and the gallery row's path
        // must point to it.
        File[] copies = new File(Environment.getExternalStorageDirectory(), "GIFMaker/Gif").listFiles();
        Cursor row = export.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "mime_type='image/gif'", null, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, copies.length);
        assertEquals(gif.length(), copies[0].length());
        assertEquals(copies[0].getPath(), row.getString(0));

        // A second tap only says so; the rate dialog shows at random on a save tap.
        for (int i = 0; i < 40 && (i == 0 || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            save.performClick();
        }
        // The first note has to slide away before the next one shows.
        TestHost.waitFor("the second save's note", () -> {
            // Moving the main looper's clock on by a second per poll lets the earlier note finish
            // before the new one is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shows(export.getWindow().getDecorView(), "Gif Already Saved");
        });
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "GIFMaker/Gif").listFiles().length);

        // The latest alert is the rate dialog here; its positive button must open the store
        // listing through the market scheme.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.belrotor.gifmaker", shadowOf(export).getNextStartedActivity().getDataString());
    }

    private static String sharedLink(ExportAsGIF export) {
        Intent[] chooser = new Intent[1];
        TestHost.waitFor("the link's chooser", () -> (chooser[0] = shadowOf(export).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real share intent, whose EXTRA_TEXT carries the link.
        return ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void uploadSharesLinkThenReusesIt() throws Exception {
        ExportAsGIF export = open();
        export.findViewById(R.id.btn_upload_gif).performClick();
        String link = sharedLink(export);
        // The link must have the expected prefix and answer a HEAD request with 200, and the
        // stored upload must be as long as the GIF.
        assertTrue(link, link.startsWith("http://gifmaker.example/gifs/"));
        HttpURLConnection head = (HttpURLConnection) new URL(link).openConnection();
        head.setRequestMethod("HEAD");
        assertEquals(200, head.getResponseCode());
        File uploads = new File("target/stub-server-files");
        File stored = new File(uploads, link.substring(link.lastIndexOf('/') + 1));
        assertEquals(gif.length(), stored.length());

        // A second upload must share the same link without adding a file to the upload folder.
        int files = uploads.list().length;
        export.findViewById(R.id.btn_upload_gif).performClick();
        assertEquals(link, sharedLink(export));
        assertEquals(files, uploads.list().length);
    }

    @Test
    public void linkCheckRedirectedSaysServerError() throws Exception {
        // A local server on a free port answers every path with a 301 to another GIF, so the
        // screen's link check meets a redirect.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "/gifs/elsewhere.gif");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
        // open() runs here only to create the GIF; the screen under test is built again with an
        // existing link and share flag 1.
        open();
        ExportAsGIF export = Robolectric.buildActivity(ExportAsGIF.class, new Intent().putExtra("gifpath", gif.getPath())
                .putExtra("gifurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/gifs/moved.gif")
                .putExtra("gifto_sharegif", 1)).setup().get();
        export.findViewById(R.id.btn_upload_gif).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        TestHost.waitFor("the server error", () -> "server error.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checking.isShowing());
        server.stop(0);
    }

    @Test
    public void shareToWhatsAppOnceInstalled() throws Exception {
        ExportAsGIF export = open();
        export.findViewById(R.id.export_share_whatsup).performClick();
        List<String> opened = new ArrayList<>();
        for (Intent i; (i = shadowOf(export).getNextStartedActivity()) != null; ) {
            opened.add(i.getDataString());
        }
        // Before the app is installed, one of the started intents must open its store listing.
        assertTrue(opened.toString(), opened.contains("market://details?id=com.whatsapp"));

        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes the shadow PackageManager report
        // the app as installed.
        shadowOf(export.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(export.getPackageManager()).addIntentFilterForActivity(main, launcher);
        export.findViewById(R.id.export_share_whatsup).performClick();
        Intent sent = null;
        for (Intent i; (i = shadowOf(export).getNextStartedActivity()) != null; ) {
            sent = i; // the newest comes first, so this ends with the screen's own, ahead of the share helper's
        }
        // The last intent read must target the app's package and carry the GIF file as its stream.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(gif), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
