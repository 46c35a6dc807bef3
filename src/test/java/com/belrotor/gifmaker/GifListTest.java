/*
 * Checks the exported-GIF list. open() makes two small GIFs with ffmpeg, ages the first by a
 * minute, and records both paths and links in preferences before the list starts. Tapping a row
 * opens the export screen on that file. The report control mails the stored link, or explains that
 * there is none. Delete asks first and, once confirmed, removes the file, the row and the
 * preference entry. A denied storage request must close the loading spinner.
 */
package com.belrotor.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import com.belrotor.gifmaker.activity.ExportAsGIF;
import com.belrotor.gifmaker.activity.GifListActivity;
import com.belrotor.gifmaker.utils.Preferenc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 13: the exported GIFs, newest first; open, report and delete one. */
@RunWith(RobolectricTestRunner.class)
public class GifListTest {

    /**
     * Stored as the older GIF's link. The newer GIF's entry is the string "null", which leads to
     * the no-link dialog in reportWithoutLinkExplains.
     */
    private static final String LINK = "http://gifmaker.example/gifs/gif_1.gif";
    private File older;
    private File newer;
    private GridView grid;

    /** Two exported GIFs, the older one uploaded, listed as the export screen records them. */
    private GifListActivity open() {
        Application app = TestHost.install();
        older = new File(app.getExternalFilesDir(null), "Gif/Gif_1.gif");
        newer = new File(app.getExternalFilesDir(null), "Gif/Gif_2.gif");
        older.getParentFile().mkdirs();
        for (File gif : new File[]{older, newer}) {
            TestHost.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                    "testsrc=size=160x90:rate=5:duration=1", gif.getPath());
        }
        // Backdating by 60 s fixes the order: newer is row 0 and older is row 1.
        older.setLastModified(System.currentTimeMillis() - 60_000);
        Preferenc pref = new Preferenc(app);
        // The path and url lists are parallel: index 0 pairs older with LINK, and index 1 pairs
        // newer with "null".
        pref.putListString("path", new ArrayList<>(Arrays.asList(older.getPath(), newer.getPath())));
        pref.putListString("url", new ArrayList<>(Arrays.asList(LINK, "null")));
        GifListActivity list = Robolectric.buildActivity(GifListActivity.class).setup().get();
        grid = list.findViewById(R.id.gridView);
        // Runs queued main-thread work so the grid has its rows before tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private void click(int row, int id) {
        grid.getChildAt(row).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listOpenReportDelete() {
        GifListActivity list = open();
        assertEquals(2, grid.getChildCount());

        grid.getChildAt(0).performClick();
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(ExportAsGIF.class.getName(), share.getComponent().getClassName());
        assertEquals(newer.getPath(), share.getStringExtra("gifpath"));
        // A tapped row opens the export screen with this flag set to 1.
        assertEquals(1, share.getIntExtra("gifto_sharegif", 0));

        click(1, R.id.report_gif_giflistview);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));

        click(1, R.id.delete_gif_giflistview);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Declining leaves the file in place; the second round confirms.
        ask.findViewById(R.id.btn_no_delete_gif).performClick();
        assertTrue(older.exists());
        click(1, R.id.delete_gif_giflistview);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertEquals(1, grid.getChildCount());
        // The stored path list must shrink in step with the grid, leaving only the newer path.
        assertEquals(Arrays.asList(newer.getPath()), new Preferenc(list).getListString("path"));
    }

    @Test
    public void storageDeniedClosesSpinner() {
        Application app = TestHost.install();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GifListActivity list = Robolectric.buildActivity(GifListActivity.class).setup().get();
        Dialog spinner = ShadowDialog.getLatestDialog();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The denial is fed back by hand, using the request code and permissions the activity
        // actually asked for.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertFalse(spinner.isShowing());
    }

    @Test
    public void reportWithoutLinkExplains() {
        GifListActivity list = open();
        click(0, R.id.report_gif_giflistview);
        Dialog noLink = ShadowDialog.getLatestDialog();
        assertTrue(noLink.isShowing());
        assertNotNull(noLink.findViewById(R.id.btn_nourl_message));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
