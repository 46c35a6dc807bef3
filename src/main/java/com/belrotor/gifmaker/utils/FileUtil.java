package com.belrotor.gifmaker.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app-specific storage.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Creates a new, empty, uniquely named .png file in the app folder folderName (the folder is
     * made if needed). Returns null when the folder or the file can't be made.
     */
    public static File getNewFile(Context context, String folderName) {
        File folder = context.getExternalFilesDir(folderName);
        if (folder == null) {
            return null;
        }
        try {
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".png", folder);
        } catch (IOException e) {
            Log.e(TAG, "getNewFile: " + e.getMessage());
            return null;
        }
    }
}
