package com.belrotor.gifmaker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.model.MusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the app's screens: the app font, the app folders, storage permission, and the media
 * and asset lookups the screens share.
 */
public class BaseActivity extends Activity {

    private static final String TAG = "BaseActivity";

    private int STORAGE_PERMISSION_CODE = 23;

    /**
     * Sets the app font on every TextView (buttons and edit texts too) under viewGroup.
     */
    public void setMyFont(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(setCustomFont());
            } else if (child instanceof ViewGroup) {
                setMyFont((ViewGroup) child);
            }
        }
    }

    public Typeface setCustomFont() {
        return Typeface.createFromAsset(getAssets(), "fonts/aftaserifthin.otf");
    }

    /**
     * Makes the folder folderName on external storage if needed and returns its path.
     */
    public String makeAppFolder(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Makes the folder folderName inside parentPath if needed and returns its path.
     */
    public String makeSubAppFolder(String parentPath, String folderName) {
        File folder = new File(parentPath, folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Makes the folder folderName in the app-specific external storage if needed and returns its
     * path.
     */
    public String makeAppDataFolder(String folderName) {
        return getExternalFilesDir(folderName).getAbsolutePath();
    }

    /**
     * Removes the media store row of videoFile.
     */
    public void deleteVideoContentUri(Context context, File videoFile) {
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{videoFile.getAbsolutePath()});
    }

    public boolean isReadStorageAllowed() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permissions; the answer comes to onRequestPermissionsResult with
     * request code 23.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * The file names in the asset folder assetFolder.
     */
    public ArrayList<String> getAllFont(String assetFolder) {
        ArrayList<String> fonts = new ArrayList<String>();
        try {
            fonts.addAll(Arrays.asList(getAssets().list(assetFolder)));
        } catch (IOException e) {
            Log.e(TAG, "getAllFont: " + e.getMessage());
        }
        return fonts;
    }

    /**
     * The drawables of the filter effects.
     */
    public Integer[] getFilterImages() {
        return new Integer[]{R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3,
                R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6};
    }

    /**
     * The songs of the device's media store.
     */
    public ArrayList<MusicInfo> getAudioFiles(Context context) {
        ArrayList<MusicInfo> audioList = new ArrayList<MusicInfo>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                audioList.add(new MusicInfo(
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)),
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM))));
            }
            cursor.close();
        }
        return audioList;
    }

    /**
     * Copies the asset mute10sec.aac to GIFMaker/Audio/mute10sec.aac.
     */
    public void copyAssetsAudio() {
        String outPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/mute10sec.aac";
        try {
            copyFile(getAssets().open("mute10sec.aac"), outPath);
        } catch (IOException e) {
            Log.e(TAG, "copyAssetsAudio: " + e.getMessage());
        }
    }

    /**
     * Writes all of in to the file outPath, replacing it, and closes both.
     */
    public void copyFile(InputStream in, String outPath) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Deletes the file at the absolute path filePath; a null path deletes nothing.
     */
    @Override
    public boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        return new File(filePath).delete();
    }
}
