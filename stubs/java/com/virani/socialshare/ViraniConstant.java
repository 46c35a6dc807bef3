// Stand-in for the social share library (com.virani.socialshare), which is not served here: the
// app folder on external storage and saving a copy of a video into it and into the gallery.
package com.virani.socialshare;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ViraniConstant {

    private static final String TAG = "ViraniConstant";

    /** External storage/name, made if missing. */
    public static String getAppFolderPath(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "Can not make " + folder);
        }
        return folder.getAbsolutePath();
    }

    /** Copies from to to (making its folder) and adds the copy to the gallery. */
    public static void saveVideoFile(Context context, String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "saveVideoFile: " + e);
            Toast.makeText(context, "Video not saved", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            close(in);
            close(out);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, target.getAbsolutePath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.TITLE, target.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "Gallery insert failed: " + e);
        }
        Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
