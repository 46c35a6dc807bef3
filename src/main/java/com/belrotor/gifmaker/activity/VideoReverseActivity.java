/*
 * Shows the incoming video in a looping, aspect-fitted preview and, on Save, runs an FFmpeg job
 * that writes a reversed copy under GIFMaker/Video, with the audio either reversed as well or
 * removed, depending on a checkbox. FFmpegHandler reports back through setResult or
 * setFaildResult: a failure resumes the preview, while a REVERSE result hands the source path to
 * deleteFile and deleteVideoContentUri and reopens the video editor on the reversed file.
 */
package com.belrotor.gifmaker.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.valtelor.ffmpeg.VideoUtilsControl;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;

public class VideoReverseActivity extends BaseActivity implements View.OnClickListener, FFmpegHandler.FFmpegHandlerCallback {

    private static final String TAG = "VideoReverseActivity";
    private ImageView btnBack, btnSave;
    /**
     * videoInputPath comes from the "VideoPath" extra; videooutputPath is set on each Save and
     * read again when the result arrives.
     */
    private String videoInputPath, videooutputPath;
    private FFmpegHandler fFmpegHandler;
    private VideoView videoView;
    private RelativeLayout mRelativeLayout;
    private CheckBox checkReverseAudio;
    private long durationInMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoreverse);

        // The activity itself receives the FFmpeg results through the callback methods below.
        fFmpegHandler = new FFmpegHandler(this);

        //add ads
        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // Same ad setup as the music screen: an existing shared instance shows an interstitial,
        // and otherwise a new one is created, stored on MainActivity and only loads ads.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(VideoReverseActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(VideoReverseActivity.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        //set font
        setMyFont(findViewById(android.R.id.content));

        Intent intent = getIntent();
        if (intent != null) {
            videoInputPath = intent.getStringExtra("VideoPath");

            durationInMs = VideoUtilsControl.getDuration(VideoReverseActivity.this, Uri.parse(videoInputPath));
        }

        videoView = findViewById(R.id.videoview);
        mRelativeLayout = findViewById(R.id.videoLayout);

        videoView.setVideoPath(videoInputPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fits the video inside videoLayout while keeping its aspect ratio. For example, a
                // 1920x1080 video (1.78) in a 1080x1920 layout (0.5625) is the wider of the two,
                // so it gets width 1080 and height 1080 / 1.78 = 607.
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                int screenWidth = mRelativeLayout.getWidth();
                int screenHeight = mRelativeLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the preview loop until Save pauses it.
                mp.start();
            }
        });

        btnBack = findViewById(R.id.btn_back);
        btnSave = findViewById(R.id.btn_save);
        checkReverseAudio = findViewById(R.id.check_rev_audio);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:

                onBackPressed();
                break;
            case R.id.btn_save:

                // onClick already runs on the UI thread, so runOnUiThread executes this Runnable
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This pause pairs with setFaildResult, which starts the preview again if
                        // the job fails.
                        if (videoView != null)
                            videoView.pause();

                        // The timestamp in the name gives each save its own output file.
                        videooutputPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Video") + "/" + "REV_" + System.currentTimeMillis() + ".mp4";
                        try {

                            String command[];
                            if (checkReverseAudio.isChecked()) {

                                // areverse reverses the audio to match the reversed video. The
                                // other branch uses -an, which drops audio completely. Both encode
                                // at 25 fps with min, target and max bitrate all at 5000k. Each
                                // path is one argument, so it may contain spaces.
                                command = new String[]{"-i", videoInputPath, "-vf", "reverse", "-af", "areverse", "-r", "25",
                                        "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                        "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050",
                                        "-c:v", "libx264", "-preset", "superfast", videooutputPath};

                                Log.e(TAG, "audio with video");

                            } else {

                                command = new String[]{"-i", videoInputPath, "-vf", "reverse", "-an", "-r", "25",
                                        "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k",
                                        "-vcodec", "mpeg4", "-ab", "48000", "-ac", "2", "-ar", "22050",
                                        "-c:v", "libx264", "-preset", "superfast", videooutputPath};

                                Log.e(TAG, "video only");

                            }

                            if (command.length != 0) {
                                // Both paths go along with the command, and the outcome comes back
                                // through setResult or setFaildResult.
                                fFmpegHandler.reverseVideoAll(VideoReverseActivity.this, command, videoInputPath, videooutputPath);
                            } else {
                                Toast.makeText(VideoReverseActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void setFaildResult(String msg, FFmpegHandler.Type type) {
        // Resumes the preview that Save paused; the message and type are not read.
        if (videoView != null)
            videoView.start();
    }

    @Override
    public void setResult(String msg, FFmpegHandler.Type type) {

        // Only a REVERSE result is acted on, and other types are ignored.
        if (type.equals(FFmpegHandler.Type.REVERSE)) {

            // The source video is handed to deleteFile and deleteVideoContentUri, so after a
            // reverse the editor goes on with the new file.
            deleteFile(videoInputPath);
            deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));

            // The editor held in VideoEditorActivity.videoEditorActivity is finished and reopened
            // on videooutputPath, and this screen closes.
            VideoEditorActivity.videoEditorActivity.finish();
            Intent intent = new Intent(VideoReverseActivity.this, VideoEditorActivity.class);
            intent.putExtra("VideoPath", videooutputPath);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void setPermissionResult(boolean hasPermission) {

    }
}
