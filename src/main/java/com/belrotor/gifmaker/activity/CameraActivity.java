package com.belrotor.gifmaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

/**
 * Records a video with the system camera, copies it to the working file and opens the trimmer.
 */
public class CameraActivity extends BaseActivity {

    private static final String TAG = "CameraActivity";
    private static final int REQUEST_VIDEO_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is still waiting for the camera's result.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String videoPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Video") + "/defaultVideo.mp4";
            try {
                copyFile(getContentResolver().openInputStream(data.getData()), videoPath);
            } catch (Exception e) {
                // no whole copy, so the trimmer is not opened
                Log.e(TAG, "copy failed: " + e);
                Toast.makeText(getApplicationContext(), "invalid_video_file", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Intent intent = new Intent(this, VideoTrimmerActivity.class);
            intent.putExtra("VideoPath", videoPath);
            startActivity(intent);
        }
        finish();
    }
}
