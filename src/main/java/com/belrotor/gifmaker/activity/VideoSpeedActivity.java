/*
 * Receives a content URI, resolves it through the media store to a file path, and loops that file
 * in a VideoView. The normal button passes the file and URI straight to VideoEditorActivity. The
 * fast button asks FFmpegHandler for a sped-up copy and waits for setResult. On success the input
 * file and its media store row are removed and the editor opens on the new file, so only one copy
 * of the clip remains. openEditor finishes this screen in both cases.
 */
package com.belrotor.gifmaker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;

/**
 * Previews the trimmed clip and opens the editor on it as it is (1x) or played twice as fast (2x).
 */
public class VideoSpeedActivity extends BaseActivity implements FFmpegHandler.FFmpegHandlerCallback {

    private static final String TAG = "VideoSpeedActivity";
    private FFmpegHandler fFmpegHandler;
    private Uri videoUri;
    /**
     * videoOutputPath is set when fast is pressed and read back in setResult.
     */
    private String videoInputPath, videoOutputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videospeed);
        setMyFont(findViewById(android.R.id.content));
        fFmpegHandler = new FFmpegHandler(this);

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(VideoSpeedActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(VideoSpeedActivity.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        // The DATA column turns the URI into a file path; if the query gives no cursor or no row,
        // the path stays null.
        videoUri = getIntent().getData();
        Cursor cursor = getContentResolver().query(videoUri,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                videoInputPath = cursor.getString(0);
            }
            cursor.close();
        }
        Log.e(TAG, "recive Video Path: " + videoInputPath);

        VideoView videoView = findViewById(R.id.videoview);
        videoView.setVideoPath(videoInputPath);
        // Playback starts once the video is prepared and restarts on completion, so the preview
        // loops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btn_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The original URI is passed on as text along with the path.
                openEditor(videoInputPath, videoUri.toString());
            }
        });

        findViewById(R.id.btn_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A timestamped name in GIFMaker/Video, so repeated presses never overwrite an
                // earlier output.
                videoOutputPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Video") + "/speed_" + System.currentTimeMillis() + ".mp4";
                fFmpegHandler.speedVideo(VideoSpeedActivity.this, videoInputPath, videoOutputPath);
            }
        });
    }

    private void openEditor(String path, String uri) {
        Intent intent = new Intent(this, VideoEditorActivity.class);
        intent.putExtra("VideoPath", path);
        intent.putExtra("UriVideoPath", uri);
        startActivity(intent);
        finish();
    }

    @Override
    public void setResult(String message, FFmpegHandler.Type type) {
        // Only the speed job's result is acted on.
        if (type.equals(FFmpegHandler.Type.SPEED)) {
            // The input is deleted only after the sped-up file exists, so a failed job leaves it
            // in place.
            deleteFile(videoInputPath);
            deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));
            // The new file's content URI is looked up for the editor; String.valueOf gives the
            // text "null" when none is found.
            Uri outputUri = VideoTrimmerActivity.getVideoContentUri(getApplicationContext(), new File(videoOutputPath));
            openEditor(videoOutputPath, String.valueOf(outputUri));
        }
    }

    @Override
    public void setFaildResult(String message, FFmpegHandler.Type type) {
        // On failure the screen stays open with the original clip, so either button can be tried
        // again.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPermissionResult(boolean isGrand) {

    }
}
