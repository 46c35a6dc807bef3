/*
 * Shows a chosen video in a looping preview fitted to its layout, and sends it on to the editing
 * screens (text, reverse, filter, music) or to export. onCreate reads the "VideoPath" extra, sizes
 * the VideoView once the player is prepared, and routes every button to onClick. GIF export goes
 * from resolution_dialog to exportGif, which builds an ffmpeg command and hands it to
 * FFmpegHandler. The handler answers through setResult, which opens ExportAsGIF, or through
 * setFaildResult, which resumes the preview. A static field holds the running instance so that
 * VideoFilterActivity can finish it after producing a new video, and pressing back leaves the
 * screen and then removes the input video.
 */
package com.belrotor.gifmaker.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;

public class VideoEditorActivity extends BaseActivity implements View.OnClickListener,
        FFmpegHandler.FFmpegHandlerCallback {

    private static final String TAG = VideoEditorActivity.class.getSimpleName();

    private ImageView btnInputTextVideo, btnReverseVideo, btnFilterVideo, btnMusicVideo, btnBack;
    private Button btnExportAsGIF, btnExportAsVideo;
    private VideoView videoView;
    private FFmpegHandler fFmpegHandler;
    /**
     * Holds the most recent instance, set in onCreate. VideoFilterActivity.setResult finishes the
     * screen through this field before it opens a new editor on the filtered video.
     */
    public static VideoEditorActivity videoEditorActivity;
    private String videoInputPath;

    /**
     * Set by exportGif before ffmpeg runs and read in setResult, so the result screen gets the
     * file that was just written.
     */
    private String gifOutputPath;
    private RelativeLayout mRelativeLayout;
    private Uri mVideoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videoeditor);
        setMyFont(findViewById(android.R.id.content));

        videoEditorActivity = this;
        fFmpegHandler = new FFmpegHandler(this);

        LinearLayout linearLayout = findViewById(R.id.adsLayout);
        // Ads show only when online. The shared MainActivity.adsClass is reused when present;
        // otherwise one is created and stored there, so later screens can reuse it.
        if (ConnectivityReceiver.isConnected()) {
            linearLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(VideoEditorActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(linearLayout,100);
            }else {
                MainActivity.adsClass = new AdsClass(VideoEditorActivity.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(linearLayout,100);
            }
        }else {
            linearLayout.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Stays null if the extra is missing, and every later step that uses the path depends
            // on it.
            videoInputPath = intent.getStringExtra("VideoPath");
            try {
                // Uri.parse throws on a null string, so a missing "UriVideoPath" extra is caught
                // here and mVideoUri stays null.
                mVideoUri = Uri.parse(intent.getStringExtra("UriVideoPath"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "recive Video Path: " + videoInputPath);
        }
        videoView = findViewById(R.id.videoview);
        mRelativeLayout = findViewById(R.id.videoLayout);
        videoView.setVideoPath(videoInputPath);
        videoView.setVideoURI(Uri.parse(videoInputPath));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Called when the media file is ready for playback.
            @Override
            public void onPrepared(MediaPlayer mp) {
                float videoWidth = mp.getVideoWidth();
                float videoHeight = mp.getVideoHeight();
                float videoProportion = videoWidth / videoHeight;

                int screenWidth = mRelativeLayout.getWidth();
                int screenHeight = mRelativeLayout.getHeight();

                float screenProportion = (float) screenWidth / (float) screenHeight;
                android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                // Fits the video inside the layout and keeps its shape. For a 1920x1080 clip
                // (1.78) in a 1080x1920 layout (0.5625), the video is wider, so width is 1080 and
                // height is 1080/1.78 = 607. A relatively taller video fills the height and scales
                // its width instead.
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                mp.start();
            }
        });


        // Restarting on completion makes the preview loop until the screen pauses it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        btnBack = findViewById(R.id.btn_back);
        btnInputTextVideo = findViewById(R.id.btn_inputText);
        btnReverseVideo = findViewById(R.id.btn_reverseVideo);
        btnFilterVideo = findViewById(R.id.btn_filterVideo);
        btnMusicVideo = findViewById(R.id.btn_musicVideo);
        btnExportAsGIF = findViewById(R.id.btn_exportGIF);
        btnExportAsVideo = findViewById(R.id.btn_exportVideo);

        btnBack.setOnClickListener(this);
        btnInputTextVideo.setOnClickListener(this);
        btnReverseVideo.setOnClickListener(this);
        btnFilterVideo.setOnClickListener(this);
        btnMusicVideo.setOnClickListener(this);
        btnExportAsGIF.setOnClickListener(this);
        btnExportAsVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each editing button passes the current videoInputPath as "VideoPath". Only the text
        // screen also gets a default caption.
        switch (v.getId()) {

            case R.id.btn_back:
                back_button_dialog();
                break;
            case R.id.btn_inputText:
                Intent inputText = new Intent(this, VideoTextActivity.class);
                inputText.putExtra("defaulttext", "Double Tap To Edit");
                inputText.putExtra("VideoPath", videoInputPath);
                startActivity(inputText);
                break;
            case R.id.btn_reverseVideo:
                Intent inputReverse = new Intent(this, VideoReverseActivity.class);
                inputReverse.putExtra("VideoPath", videoInputPath);
                startActivity(inputReverse);
                break;
            case R.id.btn_filterVideo:
                Intent inputFilter = new Intent(this, VideoFilterActivity.class);
                inputFilter.putExtra("VideoPath", videoInputPath);
                startActivity(inputFilter);
                break;
            case R.id.btn_musicVideo:
                Intent inputMusic = new Intent(this, VideoMusicActivity.class);
                inputMusic.putExtra("VideoPath", videoInputPath);
                startActivity(inputMusic);


                break;
            case R.id.btn_exportGIF:
                resolution_dialog();
                break;
            case R.id.btn_exportVideo:
                Intent exportVideo = new Intent(this, ExportAsVideo.class);
                exportVideo.putExtra("VideoPath", videoInputPath);
                startActivity(exportVideo);
                break;
        }

    }


    /**
     * Each of the three buttons dismisses the dialog and then calls exportGif with its width as a
     * string. Closing the dialog any other way starts no export.
     */
    private void resolution_dialog() {
        final Dialog resolution_dialog = new Dialog(this);
        resolution_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resolution_dialog.setContentView(R.layout.resolution_dialog);
        TextView toolbar_title = resolution_dialog.findViewById(R.id.resolu_tootlbar_title);
        toolbar_title.setTypeface(setCustomFont());


        Button resolution320 = resolution_dialog.findViewById(R.id.resolution320);
        resolution320.setTypeface(setCustomFont());
        resolution320.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution_dialog.dismiss();
                exportGif("320");

            }
        });

        Button resolution480 = resolution_dialog.findViewById(R.id.resolution480);
        resolution480.setTypeface(setCustomFont());
        resolution480.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution_dialog.dismiss();
                exportGif("480");
            }
        });

        Button resolution640 = resolution_dialog.findViewById(R.id.resolution640);
        resolution640.setTypeface(setCustomFont());
        resolution640.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolution_dialog.dismiss();
                exportGif("640");
            }
        });
        resolution_dialog.show();
    }

    /**
     * Pauses the preview first. The dialog cannot be cancelled, so the user must pick one of its
     * two buttons: "exit" runs onBackPressed, which also removes the input video, and "no" only
     * resumes playback.
     */
    private void back_button_dialog() {
        videoView.pause();
        final Dialog exit_dialog = new Dialog(this);
        exit_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exit_dialog.setContentView(R.layout.back_button_dialog);
        exit_dialog.setCancelable(false);

        TextView finish_text_hint = exit_dialog.findViewById(R.id.exit_text_hint);
        finish_text_hint.setTypeface(setCustomFont());


        Button exit_to_main_activity = exit_dialog.findViewById(R.id.exit_to_main_activity);
        exit_to_main_activity.setTypeface(setCustomFont());
        exit_to_main_activity.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                onBackPressed();
            }
        });

        Button no_to_main_activity = exit_dialog.findViewById(R.id.no_to_main_activity);
        no_to_main_activity.setTypeface(setCustomFont());
        no_to_main_activity.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                videoView.start();

            }
        });
        exit_dialog.show();
    }

    /**
     * Pausing here stops playback during the export, and setFaildResult restarts it if the export
     * fails.
     */
    public void exportGif(String resolution) {

        if (videoView != null) {
            videoView.pause();
        }

        // The "Gif" folder lives under the app's external files directory. mkdirs also creates any
        // missing parent folders.
        File mediaFolder = new File(getExternalFilesDir(null) + File.separator + "Gif");
        if (!mediaFolder.exists()) {
            mediaFolder.mkdirs();
        }

        // A millisecond timestamp gives each export its own name, so earlier GIFs are not
        // overwritten.
        gifOutputPath = mediaFolder.toString() + "/" + "Gif_" + System.currentTimeMillis() + ".gif";

        // scale=W:-2 sets the width and lets ffmpeg derive a height that keeps the aspect ratio
        // and is divisible by 2. For example, "320" on a 1920x1080 clip gives 320x180.
        // Each path is one argument, so it may contain spaces.
        String[] cmd = {"-i", videoInputPath, "-strict", "experimental", "-vf", "scale=" + resolution + ":-2", gifOutputPath};
        try {
            if (cmd.length != 0) {
                // The activity is also the handler's callback, so the outcome comes back to
                // setResult or setFaildResult on this screen.
                fFmpegHandler
                        .exportAsgIF(VideoEditorActivity.this, cmd, videoInputPath, gifOutputPath);
            } else {
                Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Resumes the preview that onPause stopped.
            videoView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteFile(videoInputPath);
        deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));
    }

    @Override
    public void setResult(String filePath, FFmpegHandler.Type type) {
        // Only GIF results are handled. ExportAsGIF receives the source and GIF paths, the text
        // "null" as gifurl, and 0 as gifto_sharegif.
        if (type.equals(FFmpegHandler.Type.GIF)) {
            Intent intent = new Intent(this, ExportAsGIF.class);
            intent.putExtra("VideoPath", videoInputPath);
            intent.putExtra("gifpath", gifOutputPath);
            intent.putExtra("gifurl", "null");
            intent.putExtra("gifto_sharegif", 0);
            startActivity(intent);
        }
    }

    @Override
    public void setFaildResult(String filePath, FFmpegHandler.Type type) {

        // Restarts the preview that exportGif paused, so a failed export leaves the screen playing
        // again.
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void setPermissionResult(boolean mGranted) {

    }
}
