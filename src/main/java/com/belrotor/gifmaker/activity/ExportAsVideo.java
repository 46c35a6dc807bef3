/*
 * Plays an exported video on a loop, fitted inside its container, and offers save and share
 * actions for it. onCreate reads the file path from the "VideoPath" intent extra, sets up ads
 * through the shared MainActivity.adsClass, starts playback once the player is prepared, and wires
 * every button to onClick. onClick hands that same path to a ViraniShare helper or saves a
 * timestamped copy. rateDialog sometimes shows a rating prompt before the "more" share and before
 * a save. onPause and onResume pause and resume the player along with the activity.
 */
package com.belrotor.gifmaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.view.RateThisApp;
import com.virani.socialshare.ViraniConstant;
import com.virani.socialshare.ViraniShare;

import java.util.Random;

public class ExportAsVideo extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ExportAsVideo";
    private VideoView videoView;
    private String videoInputPath;
    private ImageView btnShareFacebook,btnShareInstagram,btnShareMore,btnShareHike,btnShareWhatsApp,btnShareTwitter;
    private RelativeLayout mRelativeLayout;
    private ImageView btnSave,btnBack;

    private ProgressDialog mProgressDialog;

    /**
     * Static, so it is shared by all instances; rateDialog only considers showing the prompt while
     * this is 0, and nothing in this class changes it.
     */
    public static int rateAppFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exportasvideo);

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // When online, an existing shared ads object is reused and also shows an interstitial;
        // when it is null, a new one is created and stored in MainActivity for later screens, and
        // only the native ad is loaded. When offline, the ad area is removed from layout.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null){
                MainActivity.adsClass.showInterstitial(ExportAsVideo.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(ExportAsVideo.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        }else {
            adsLayout.setVisibility(View.GONE);
        }
        ViewGroup vg = findViewById(android.R.id.content);
        // Passes the root content view to setMyFont so the whole view tree below it is handled in
        // one call.
        setMyFont(vg);

        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the intent lacks this extra; playback, every share and the save all
            // use this one path.
            videoInputPath = intent.getStringExtra("VideoPath");
        }

        videoView = findViewById(R.id.videoview);
        mRelativeLayout = findViewById(R.id.videoLayout);


        videoView.setVideoPath(videoInputPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fit the video inside the layout while keeping its aspect ratio
                float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();
                // The container size is read here, at preparation time, rather than in onCreate,
                // where a view that has not been laid out yet reports 0.
                int w = mRelativeLayout.getWidth();
                int h = mRelativeLayout.getHeight();
                float screenRatio = w / (float) h;

                ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                // A video wider than the container fills its width. Example: a 1080x1920 container
                // gives 0.5625, and a 1280x720 video gives 1.78, so the width is 1080 and the
                // height is 1080 / 1.78 = 607. Otherwise the height is filled and the width is
                // scaled.
                if (videoRatio > screenRatio) {
                    lp.width = w;
                    lp.height = (int) ((float) w / videoRatio);
                } else {
                    lp.width = (int) (videoRatio * (float) h);
                    lp.height = h;
                }
                videoView.setLayoutParams(lp);
                mp.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the preview loop until the activity pauses.
                mp.start();
            }
        });

        btnBack = findViewById(R.id.btn_back);
        btnSave=findViewById(R.id.btn_save);
        btnShareMore=findViewById(R.id.export_share_more);
        btnShareInstagram=findViewById(R.id.export_share_instagram);
        btnShareFacebook=findViewById(R.id.export_share_facebook);
        btnShareWhatsApp=findViewById(R.id.export_share_whatsup);
        btnShareHike=findViewById(R.id.export_share_hike);
        btnShareTwitter=findViewById(R.id.export_share_twitter);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnShareMore.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareWhatsApp.setOnClickListener(this);
        btnShareHike.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.export_share_instagram:
                ViraniShare.shareVideoToInstagram(this,videoInputPath);
                break;

            case R.id.export_share_facebook:
                ViraniShare.shareVideoToFacebook(this,videoInputPath);
                break;

            case R.id.export_share_whatsup:
                ViraniShare.shareVideoToWhatsApp(this,videoInputPath);
                break;

            case R.id.export_share_hike:
                ViraniShare.shareVideoToHike(this,videoInputPath);
                break;

            case R.id.export_share_more:
                // The rating prompt is requested before the share chooser opens, so both may
                // appear together.
                rateDialog();
                ViraniShare.shareVideo(this,videoInputPath);
                break;

            case R.id.export_share_twitter:
                ViraniShare.shareVideoToTwitter(this,videoInputPath);
                break;

            case R.id.btn_save:
                rateDialog();
                // oneTimeSave allows only one copy per activity instance; later taps show a toast
                // instead of writing another file.
                if (oneTimeSave == 0){
                    oneTimeSave = 1;
                    // The name is taken from the current time in milliseconds, so separate saves
                    // get distinct .mp4 names in the Video subfolder.
                    String outFilePath = ViraniConstant.getAppFolderPath("GifMaker/") + "/Video/" + System
                            .currentTimeMillis() + ".mp4";
                    ViraniConstant.saveVideoFile(this, videoInputPath, outFilePath);
                }else {
                    Toast.makeText(this, "Already Saved", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void rateDialog(){
        Log.e(TAG, "rateDialog: "+rateAppFlag );
        if (rateAppFlag == 0) {
            Random random = new Random();
            int min = 1;
            int max = 2;
            // nextInt(2) gives 0 or 1, so r is 1 or 2 and the prompt shows on about half of the
            // calls while rateAppFlag is 0.
            int r = random.nextInt(max) + min;
            if (r == 2){
                RateThisApp.showRateDialog(this, R.style.MyAlertDialogStyle2);
            }
        }
    }

    /**
     * Per instance rather than static, so opening this screen again allows another save.
     */
    int oneTimeSave = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // The null guard covers lifecycle calls arriving before findViewById has assigned the
        // view.
        if (videoView != null)
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null)
        videoView.resume();
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
}
