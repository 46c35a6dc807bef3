/*
 * Shows a finished GIF, or the video it was made from, on a full-screen preview and lets the user
 * save, upload or share it. onCreate reads the intent extras. When "gifto_sharegif" is 1 it shows
 * the GIF with Glide; otherwise it loops the video muted and appends the GIF path, with a "null"
 * url, to the stored "path" and "url" preference lists. Every tap goes through onClick, which
 * starts a background copy into the app's Gif folder, the upload flow, or a share intent. Upload
 * either probes an already known web url with HEAD requests on a worker thread, or posts the file
 * and records and shares the returned url. Fields such as dialog, client, progressBar and
 * stopThread are shared by these steps, so uploadDialog must run before the cancel button or the
 * upload callbacks touch them.
 */
package com.belrotor.gifmaker.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.utils.Preferenc;
import com.belrotor.gifmaker.view.RateThisApp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.virani.socialshare.ViraniShare;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for all nine buttons in onCreate, and
 * onClick tells them apart by view id.
 */
public class ExportAsGIF extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "ExportAsGIF";
    private ImageView btnShareMore;
    private Button btn_save_gif, btnUploadGIF;
    private ImageView btnBack;
    /**
     * Filled from the "gifpath" and "VideoPath" extras; the video path is used only in video mode
     * and by the Instagram share.
     */
    private String gifInputPath,videoInputPath;
    private VideoView videoView;
    private RelativeLayout mRelativeLayout;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView txtPercentage;
    private Button btnCancelUpload;
    private ProgressDialog progressDialog;
    private boolean isConnected;
    private ImageView btnShareInstagram;
    private ImageView btnShareFacebook;
    private ImageView btnShareWhatsApp;
    private ImageView btnShareHike;
    private ImageView btnShareTwitter;
    /**
     * Base web prefix; onSuccess appends the server's relative "path" to it to form the shareable
     * url.
     */
    private String response_gif_path;
    private AsyncHttpClient client;
    private String success_response;
    private Preferenc pref;
    /**
     * The text "null" means no uploaded url is known. uploadGIF treats both a Java null and this
     * text as "not uploaded yet", and onCreate overwrites the value with the "gifurl" extra.
     */
    private String gif_web_url="null";
    ArrayList<String> uploaded_gif_url;
    /**
     * Parallel lists: entry i of the path list pairs with entry i of the url list, and both are
     * persisted under the "path" and "url" keys.
     */
    ArrayList<String> arrayListPath = new ArrayList<>();
    ArrayList<String> arrayListUrl = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private ImageView gifPlay;
    /**
     * 1 means the screen shows an existing GIF; any other value, including 0 when the extra is
     * missing, selects video mode.
     */
    private int gifListToGif;
    /**
     * Volatile because it is written by the checkURL worker thread and read and written by
     * runnables posted to the UI thread.
     */
    private volatile boolean stopThread=false;
    /**
     * 0 until a save is started in this activity instance, then 1; the save task resets it to 0
     * when the copy throws.
     */
    private int oneTimeSave=0;
    /**
     * Static, so it is shared by every instance; rateDialog only considers showing the rating
     * dialog while it is 0.
     */
    public static int rateAppFlag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are set before setContentView, so the layout is laid out without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exaportasgif);


        // The ad container is shown only when connected. The ad helper held in MainActivity is
        // reused if present; otherwise one is created and loads ads first.
        LinearLayout linearLayout = findViewById(R.id.adsLayout);
        if (ConnectivityReceiver.isConnected()) {
            linearLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {

                MainActivity.adsClass.showInterstitial(ExportAsGIF.this);
                MainActivity.adsClass.loadGoogleNativeAds(linearLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(ExportAsGIF.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(linearLayout, 100);
            }
        }else {
            linearLayout.setVisibility(View.GONE);
        }


        ViewGroup vg = findViewById(android.R.id.content);
        setMyFont(vg);

        response_gif_path="http://gifmaker.example/gifs/";

        pref=new Preferenc(getApplicationContext());

        Intent mIntent = getIntent();
        if (mIntent!=null){
            videoInputPath = mIntent.getStringExtra("VideoPath");
            gifInputPath=mIntent.getStringExtra("gifpath");
            // getString returns null when "gifurl" is absent, and uploadGIF treats that null the
            // same as the text "null".
            gif_web_url=getIntent().getExtras().getString("gifurl");
            // getInt returns 0 when the key is missing, which puts the screen into video mode.
            gifListToGif=getIntent().getExtras().getInt("gifto_sharegif");


        }

        uploaded_gif_url=new ArrayList<>();

        if (gifListToGif==1){
            gifPlay=findViewById(R.id.img_gif);
            gifPlay.setVisibility(View.VISIBLE);
            // Disk and memory caching are both off, so each load reads the file at gifInputPath
            // afresh.
            Glide.with(getApplicationContext()).load(gifInputPath).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).placeholder(R.drawable.video_place_holder)
                    .into(gifPlay);

        }else{

            // The stored lists are loaded before the append, so the new pair goes after earlier
            // ones. Each video-mode open appends again, so the same path can appear at several
            // indexes.
            arrayListPath= pref.getListString("path");
            arrayListUrl=pref.getListString("url");


            //add your gif to array
            putDataInJson(gifInputPath,"null");

            videoView = findViewById(R.id.videoview);
            videoView.setVisibility(View.VISIBLE);
            mRelativeLayout = findViewById(R.id.videoLayout);
            videoView.setVideoPath(videoInputPath);
            // Fits the video inside the layout while keeping its aspect ratio. For example,
            // 1280x720 (ratio 1.78) in a 1080x1500 area (ratio 0.72) takes the first branch: width
            // 1080, height 1080/1.78 ≈ 607. A 720x1280 video (ratio 0.5625) takes the second
            // branch: width 0.5625*1500 ≈ 843, height 1500.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    float videoWindowWidth, videoWindowHeight;
                    // Muted on every start; the completion listener mutes again before restarting.
                    mp.setVolume(0, 0);
                    float videoRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                    videoWindowWidth = mRelativeLayout.getWidth();
                    videoWindowHeight = mRelativeLayout.getHeight();
                    float windowRatio = videoWindowWidth / videoWindowHeight;
                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                    if (videoRatio > windowRatio) {
                        params.width = (int) videoWindowWidth;
                        params.height = (int) (videoWindowWidth / videoRatio);
                    } else {
                        params.width = (int) (videoRatio * videoWindowHeight);
                        params.height = (int) videoWindowHeight;
                    }
                    videoView.setLayoutParams(params);
                    mp.start();
                }
            });
            // Restarting on completion makes the preview loop for as long as the activity is
            // shown.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    mp.start();
                }
            });


        }

        //ids
        btnBack = findViewById(R.id.btn_back);
        btn_save_gif=findViewById(R.id.btnSave);
        btnUploadGIF=findViewById(R.id.btn_upload_gif);
        //share ids
        btnShareMore = findViewById(R.id.export_share_more);
        btnShareInstagram = findViewById(R.id.export_share_instagram);
        btnShareFacebook = findViewById(R.id.export_share_facebook);
        btnShareWhatsApp = findViewById(R.id.export_share_whatsup);
        btnShareHike = findViewById(R.id.export_share_hike);
        btnShareTwitter = findViewById(R.id.export_share_twitter);


        //onclicks events
        btnBack.setOnClickListener(this);
        btn_save_gif.setOnClickListener(this);
        btnUploadGIF.setOnClickListener(this);
        //share onclicks
        btnShareMore.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareWhatsApp.setOnClickListener(this);
        btnShareHike.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);


    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back:
                onBackPressed();  //exit preview activity
                break;
            case R.id.btnSave:

                // The rating prompt may appear first; the save check below runs whether or not it
                // is shown.
                rateDialog();

                    // The flag is set before the copy finishes, so a second tap cannot start a
                    // second copy. A failed copy clears it, so only a successful save runs once
                    // per activity instance.
                    if (oneTimeSave==0){
                        oneTimeSave=1;
                        saveGifFile(gifInputPath,view);
                    }else{
                        Snackbar.make(view,"Gif Already Saved",Snackbar.LENGTH_LONG).show();
                    }
                break;
            case R.id.btn_upload_gif:
                uploadGIF(view);
                break;

            case R.id.export_share_more:

                rateDialog();

                ViraniShare.shareImage(ExportAsGIF.this,gifInputPath);  //show all applications which can receive the gif

                break;
            case R.id.export_share_instagram:

                // Each social case first starts this class's own intent aimed at that app, then
                // also calls the share library's matching method with the same path.
                sendInstagramAppMsg(videoInputPath,view);
                ViraniShare.shareVideoToInstagram(ExportAsGIF.this,videoInputPath);

                break;
            case R.id.export_share_facebook:
            sendFacebookAppMsg(gifInputPath, view);
                ViraniShare.shareImageToFacebook(ExportAsGIF.this,gifInputPath);

                break;
            case R.id.export_share_whatsup:
            sendwhatsupVideo(gifInputPath, view);
                ViraniShare.shareImageToWhatsaApp(ExportAsGIF.this,gifInputPath);

                break;
            case R.id.export_share_hike:
                sendHikeAppMsg(gifInputPath,view);
                ViraniShare.shareImageToHike(ExportAsGIF.this,gifInputPath);

                break;
            case R.id.export_share_twitter:
               sendShareTwitter(gifInputPath, view);
                ViraniShare.shareImageToTwitter(ExportAsGIF.this,gifInputPath);

                break;
        }

    }

    /**
     * nextInt(2) gives 0 or 1, so rateRandom is 1 or 2, and the dialog shows on roughly half of
     * the calls while rateAppFlag is 0.
     */
    private void rateDialog() {
        Log.e(TAG, "rateDialog: "+rateAppFlag );
        if (rateAppFlag==0){

            Random random=new Random();
            int  rateRandom=random.nextInt(2)+1;
            if (rateRandom==2){

                RateThisApp.showRateDialog(ExportAsGIF.this,R.style.MyAlertDialogStyle2);

            }

        }
    }

    /**
     * Three outcomes. A known url is probed by checkURL. With no url and no upload yet in this
     * instance, the upload dialog opens. Otherwise the old dialog is dismissed and the url is
     * probed. With no connection, only a snackbar is shown.
     */
    private void uploadGIF(View v) {   //this is for when we upload gif to server so we get gif uri which will be shareable.
        isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {

                if (gif_web_url!=null&&!gif_web_url.equals("null")){


                    // A finished probe leaves stopThread true, so it must be cleared or checkURL's
                    // loop would exit at once.
                    stopThread=false;
                    checkURL(gif_web_url,v);

                }else {

                    if (oneTimeUploadGif==0) {

                        uploadDialog(v);

                    } else {

                        dialog.dismiss();

                        stopThread=false;
                        checkURL(gif_web_url,v);

                    }

                }
        } else {
            Snackbar.make(v, getResources().getString(R.string.no_internet_connection),
                    Snackbar.LENGTH_LONG).show();
        }

    }
    /**
     * Set to 1 only in onSuccess when the server answers "true".
     */
    private int oneTimeUploadGif = 0;
    /**
     * Builds a non-cancelable progress dialog and starts the upload right after showing it, so
     * client is already assigned by the time the cancel button can be tapped.
     */
    private void uploadDialog(View view) {

        dialog = new Dialog(ExportAsGIF.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gif_upload_dialog);
        dialog.setCancelable(false);
        progressBar = dialog.findViewById(R.id.upload_progressBar);
        // This white filter is replaced by the accent-color filter set on the same drawable below,
        // so only the accent color shows.
        progressBar.getProgressDrawable().setColorFilter(
                Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);


        txtPercentage = dialog.findViewById(R.id.txtPercentage);
        btnCancelUpload = dialog.findViewById(R.id.btnCancel);

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black_mediam),
                android.graphics.PorterDuff.Mode.SRC_IN);

        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                android.graphics.PorterDuff.Mode.SRC_IN);


        btnCancelUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shuts down the HTTP client's connection manager to stop the running POST, then
                // hides the dialog.
                client.getHttpClient().getConnectionManager().shutdown();
                dialog.dismiss();
            }
        });

        dialog.show();


        uploadGif();


    }

    /**
     * Sends a multipart POST with the file under "gifs" plus fixed form fields.
     * JsonHttpResponseHandler parses the reply as JSON and delivers it to onSuccess as a
     * JSONObject.
     */
    public void uploadGif() {

        try {

            client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // If the file cannot be read, put throws, the outer catch logs it, and no request is
            // sent.
            params.put("gifs", new File(gifInputPath));
            params.put("eventName", "UploadGIF");
            params.put("language_id", 1);
            params.put("category_id", 3);
            params.put("user_id", 3);
            params.put("media_name", "gif");

            client.post("http://gifmaker.example/gifs/webservice/", params, new JsonHttpResponseHandler() {


                                @Override
                                public void onStart() {
                                    super.onStart();
                                     progressBar.setProgress(0);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);

                                    try {

                                        // Both "success" and "path" must be present; a missing key
                                        // throws JSONException and takes the toast branch below.
                                        success_response = response.getString("success");   //check for success msg
                                        String gif_path = response.getString("path");       //get responce gif path
                                        Log.e(TAG, "onProgress :" + gif_path);
                                        // The server flag is compared as the text "true"; any
                                        // other value counts as failure.
                                        if (success_response.equals("true")) {     // while sucsess get "true"

                                            oneTimeUploadGif = 1;
                                            // The relative path from the server is appended to the
                                            // base prefix; a path "abc.gif" becomes the prefix
                                            // followed by "abc.gif".
                                            String webUrl = response_gif_path + gif_path; //gif path of server
                                            gif_web_url=webUrl;
                                            Log.e(TAG, "GifWebUrl: " + webUrl);

                                            dialog.dismiss();
                                            // clear all gifUrl and save new gif url.
                                            pref.remove("gifUrl");
                                            arrayListPath.clear();
                                            arrayListUrl.clear();

                                            // The lists are re-read from preferences, so the
                                            // update works on the stored copy rather than on the
                                            // lists loaded in onCreate.
                                            arrayListPath= pref.getListString("path");
                                            arrayListUrl=pref.getListString("url");


                                            // The inner loop acts only when j equals i, so the url
                                            // is replaced at the same index as each matching path,
                                            // provided the url list is long enough. Duplicates are
                                            // all updated, and the list is saved after each
                                            // change. Example: paths [a,b,a], urls [null,x,null],
                                            // gifInputPath a gives urls [web,x,web].
                                            for (int i=0;i<arrayListPath.size();i++){
                                                String savedPath =arrayListPath.get(i);
                                                if (gifInputPath.equals(savedPath)){

                                                    for (int j=0;j<arrayListUrl.size();j++){
                                                        if (i==j){
                                                            arrayListUrl.set(i,webUrl); //add data in list
                                                            pref.putListString("url", arrayListUrl);
                                                            gif_web_url=webUrl;

                                                        }
                                                    }


                                                }

                                            }

                                            // The url is shared as plain text through a chooser.
                                            shareUrl(webUrl);

                                            Log.e(TAG, "onSuccess: " + webUrl);

                                        } else {

                                            dialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "Gif Upload faild please try again...", Toast.LENGTH_SHORT).show();

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Gif Upload faild please try again...", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    Log.e(TAG, "onFailure: " + throwable.getMessage());
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                    super.onRetry(retryNo);
                                }

                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    // The percentage is computed in float before truncation. For
                                    // example, 300000 of 1200000 bytes gives 0.25*100 = 25.
                                    progressBar.setProgress((int) ((bytesWritten/ (float)totalSize) * 100));
                                    txtPercentage.setText(String.valueOf((int) ((bytesWritten / (float) totalSize) * 100)) + "%");

                                }
                            }
            );

        } catch (Exception x) {
            x.printStackTrace();
        }

    }
    /**
     * Appends one path/url pair and persists both lists together, keeping their indexes aligned.
     */
    private void putDataInJson(String gif_path,String url) {

            // store the gif path with its web url in the preference lists
            arrayListPath.add(gif_path);
            arrayListUrl.add(url);
            pref.putListString("path", arrayListPath);
            pref.putListString("url", arrayListUrl);

    }

    /**
     * Shows a blocking progress dialog, then checks on a background thread whether the uploaded
     * GIF still exists at customURL.
     */
    private void checkURL(final String customURL,View view) {
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.apply_loader));
        progressDialog.setCancelable(false);
        progressDialog.show();


        Thread thd = new Thread() {
            public void run() {
                // Sends HEAD requests until stopThread is set. A 200, a 404 or any exception other
                // than a timeout sets it; a timeout leaves via break. Any other status code is
                // thrown as an exception, so it is reported as a server error.
                while (!stopThread) {
                    super.run();
                    try {
                        URL url = new URL(customURL);
                        // This setting is static and applies to every HttpURLConnection in the
                        // process. A redirect comes back as a 3xx code, falls into the else branch
                        // below and is reported as a server error.
                        HttpURLConnection.setFollowRedirects(false);
                        HttpURLConnection con =
                                (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("HEAD");
                        con.setConnectTimeout(5000);
                        con.connect();

                        // HttpURLConnection caches the response code, so the repeated
                        // getResponseCode calls do not send the request again.
                        Log.e(TAG, "Connection Status Code: " + con.getResponseCode());

                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            Log.e(TAG, "Sucess");
                            progressDialog.dismiss(); // clear dialog
                            stopThread=true;
                            shareUrl(gif_web_url);


                        } else if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            // A 404 means the file is no longer on the server, so the UI runnable
                            // closes the progress dialog and reopens the upload dialog. Its while
                            // body runs at most once, because it sets stopThread itself.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    while (!stopThread) {
                                        progressDialog.dismiss(); // clear dialog
                                        stopThread=true;
                                        uploadDialog(view);
                                    }

                                }
                            });
                        } else {
                            throw new IOException("Status code " + con.getResponseCode());
                        }

                    } catch (SocketTimeoutException exception) {
                        Log.e(TAG, "" + exception);    // print exection
                        progressDialog.dismiss();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();  //print execption
                        Log.e(TAG, "fail");
                        progressDialog.dismiss();
                        // The toast shows only if no other branch has already set stopThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                while (!stopThread) {
                                    stopThread=true;
                                    Toast.makeText(getApplicationContext(), "server error.", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                    }
                }
            }
        };

        thd.start();


    }

    /**
     * Sends the url as text/plain through a chooser; any exception is only logged.
     */
    private void shareUrl(String url) {

        try {

            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            shareintent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(shareintent, "Share GifUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the file at path as an image/gif stream through a chooser, using a file Uri.
     */
    public void shareGIF(String path) {

        try {

            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("image/gif");
            shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            startActivity(Intent.createChooser(shareintent, "Share with"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //sharing to other social site
    public void sendInstagramAppMsg(String msgBody, View view) {
        // An app counts as installed when the package manager has a launch intent for its package;
        // otherwise its store page opens in a new task.
        boolean isAppInstalled = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null;
        if (isAppInstalled) {

            if (gifListToGif==1){
                try {
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("image/*");
                    shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(gifInputPath)));
                    shareintent.setPackage("com.instagram.android");
                    startActivity(shareintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    Intent shareintent = new Intent(Intent.ACTION_SEND);
                    shareintent.setType("video/*");
                    shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(msgBody)));
                    shareintent.setPackage("com.instagram.android");
                    startActivity(shareintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(marketIntent);
        }
    }

    public void sendFacebookAppMsg(String messageBody, View view) {
        Uri imageUri;
        File imageFile = new File(messageBody);

        imageUri = Uri.parse("file://" + imageFile.getAbsolutePath());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.facebook.katana");
        boolean isAppInstalled = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null;
        if (isAppInstalled) {
            try {
                //share image
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                share.setType("image/gif");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share Gif."));


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
            startActivity(marketIntent);
        }
    }

    /**
     * Sends msgBody as an image/gif stream directly to the target package, with no chooser;
     * exceptions are only logged.
     */
    public void sendwhatsupVideo(String msgBody, View view) {
        boolean isAppInstalled = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null;
        if (isAppInstalled) {
            try {
                Uri imageUri = Uri.fromFile(new File(msgBody));

                Intent shareintent = new Intent();
                shareintent.setAction(Intent.ACTION_SEND);
                shareintent.setType("image/gif");
                shareintent.putExtra(Intent.EXTRA_STREAM,  imageUri);
                shareintent.setPackage("com.whatsapp");
                startActivity(shareintent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(marketIntent);
        }
    }

    /**
     * Same pattern as the other direct shares: an explicit package, an image/gif file stream, and
     * the store page as the fallback.
     */
    public void sendHikeAppMsg(String msgBody, View view) {
        boolean isAppInstalled = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.bsb.hike") != null;
        if (isAppInstalled) {
            try {
                Uri imageUri = Uri.fromFile(new File(msgBody));

                Intent shareintent = new Intent();
                shareintent.setAction(Intent.ACTION_SEND);
                shareintent.setType("image/gif");
                shareintent.putExtra(Intent.EXTRA_STREAM,  imageUri);
                shareintent.setPackage("com.bsb.hike");
                startActivity(shareintent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=com.bsb.hike"));
            startActivity(marketIntent);
        }

    }

    /**
     * Instead of setting a package, it lists every activity that accepts an image/jpeg stream and
     * targets the first whose class name contains "twitter". If none matches, nothing starts. The
     * outer catch only sees ActivityNotFoundException from the store intent, because the inner
     * catch takes every error from the share attempt.
     */
    private void sendShareTwitter(String msgBody, View view) {
        try {
            boolean isAppInstalled = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.twitter.android") != null;
            if (isAppInstalled) {
                try {
                    final Intent share = new Intent(Intent.ACTION_SEND);

                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(msgBody)));
                    share.setType("image/jpeg");

            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);//this will return all the apps which supports this type

                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.name.contains("twitter"))     //filter for twitter activities only
                    {
                        share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        startActivity(share);
                        break;
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setData(Uri.parse("market://details?id=com.twitter.android"));
                startActivity(marketIntent);
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a non-cancelable spinner, then runs the copy on an AsyncTask whose onPostExecute
     * dismisses it. mutate() gives this spinner its own drawable state, so the tint does not
     * spread to other progress bars sharing that drawable.
     */
    private void saveGifFile(String gifPath, View view) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.apply_loader));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        ProgressBar mProgressBar = new ProgressBar(this);
        Drawable drawable =  mProgressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.circle_progress_color), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        mProgressDialog.show();

        new saveGifFile(gifPath, view).execute("");

    }

    /**
     * Copies the GIF to a new timestamped file, registers it with the media store, and resets
     * oneTimeSave on any exception.
     */
    private class saveGifFile extends AsyncTask<String, Void, Boolean> {
        String gifPath;
        View v;

        public saveGifFile(String gifPath, View v) {
            this.gifPath = gifPath;
            this.v = v;
        }

        @Override
        protected Boolean doInBackground(String... params) {


            try {

                // A missing file makes this constructor throw, so the catch below runs and the
                // next tap can try again.
                FileInputStream in = new FileInputStream(gifPath);

                if (new File(gifPath).exists()) {
                    String outFolderPath = makeSubAppFolder(makeAppFolder("GIFMaker"),"Gif");
                    // The millisecond timestamp gives each save its own name, in the form
                    // Gif_<millis>.gif.
                    String outFilePath = outFolderPath + "/" + "Gif_" + System.currentTimeMillis() + ".gif";
                    FileOutputStream out = new FileOutputStream(outFilePath);
                    byte[] buf = new byte[1024];
                    int len;

                    // read returns -1 at end of file, which ends the loop; the buffer holds at
                    // most 1024 bytes per pass.
                    while ((len = in.read(buf)) > 0) {

                        out.write(buf, 0, len);
                        // The same value is written on every chunk, so the key ends up holding
                        // this save's output path.
                        pref.putString("exportvideopath", outFilePath);

                    }
                    in.close();
                    out.close();


                    /** To update gallery **/
                    addImageToGallery(outFilePath, getApplicationContext());
                    Snackbar.make(v, getResources().getString(R.string.gif_saved), Snackbar.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
                // nothing was saved, so the next tap tries again
                oneTimeSave=0;
            }


            // The result is true on success and failure alike; onPostExecute only dismisses the
            // spinner and passes it to super.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            mProgressDialog.dismiss();


            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Inserts one MediaStore image row whose DATA column points at the existing file; the file
     * itself is neither copied nor moved.
     */
    public static void addImageToGallery(final String filePath, final Context context) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, new File(filePath).getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        // TITLE is put a second time with the same value, so the row is unchanged by it.
        values.put(MediaStore.Images.Media.TITLE, new File(filePath).getName());
        values.put(MediaStore.MediaColumns.DATA, filePath);
        // Locale.US keeps the lowercasing independent of the device locale, so the same folder
        // always gives the same bucket id.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, new File(filePath).getParent().toLowerCase(Locale.US).hashCode());
        // The display name is the lowercased folder name, so a file in ".../GIFMaker/Gif" is
        // listed under "gif".
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, new File(filePath).getParentFile().getName().toLowerCase(Locale.US));

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


}
