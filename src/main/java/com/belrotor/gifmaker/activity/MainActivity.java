/*
 * Home screen that loads the native library, sets up the shared ads object, and sends the user to
 * recording, video picking, image picking or the GIF list. onCreate builds the ad server URLs,
 * fills the ad image either from a background LoadData fetch when online or from fixed values when
 * offline, and wires each button to onClick. Recording and video picking first need read access to
 * storage. activityFlag records which of the two was tapped, so onRequestPermissionsResult can
 * open that screen after a grant. moreApp and openAds open store or ad links through ACTION_VIEW
 * intents.
 */
package com.belrotor.gifmaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    // Used to load the 'native-lib' library on application startup.
    static {
        // The static initializer runs once, when the class loads and before any instance exists,
        // so stringFromJNI can bind; if the library is missing, loading throws
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    /**
     * These are static and are reassigned on every onCreate; LoadData reads both.
     */
    public static String serverURL;
    public static String iconURL;

    private int STORAGE_PERMISSION_CODE = 23;
    private ImageView _recordVideo, _galleryVideo,_galleryImages, _gifList,_moreApp, _adsAppImageview;

    /**
     * 0 means no pending screen, 1 means the camera and 2 means the video picker;
     * onRequestPermissionsResult launches nothing for 0.
     */
    private int activityFlag = 0;
    /**
     * extraPeram holds the link that openAds opens, icon holds the file name taken from the
     * server, and image holds the full icon URL built from it.
     */
    String extraPeram, image, icon;

    private static final String TAG = "MainActivity";

    /**
     * Static and shared with the other screens, which reuse it or create one if it is still null.
     */
    public static AdsClass adsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The package name is sent as the app id, so the server's reply depends on the installed
        // package.
        serverURL = "https://ads-server.example/GameWebServices/ManageAds/Services/ManageAds.php?appid=" + getPackageName();
        iconURL = "https://ads-server.example/GameWebServices/ManageAds/AllIcons/";

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            // When online, a new ads object replaces any existing one each time this screen is
            // created.
            adsClass = new AdsClass(MainActivity.this);
            adsClass.loadGoogleAds();
            adsClass.loadGoogleNativeAds(adsLayout, 100);
        }else {
            adsLayout.setVisibility(View.GONE);
        }

        // The result of makeAppFolder is passed straight into makeSubAppFolder, so the Video
        // subfolder is made under the folder just made.
        makeSubAppFolder(makeAppFolder("GIFMaker"), "Video");

        _recordVideo = findViewById(R.id.recordVideo);
        _galleryVideo = findViewById(R.id.selectVideo);
        _galleryImages = findViewById(R.id.inputimage);
        _gifList = findViewById(R.id.gifList);
        _moreApp = findViewById(R.id.moreApp);
        _adsAppImageview = findViewById(R.id.adsAppImageview);

        _recordVideo.setOnClickListener(this);
        _galleryVideo.setOnClickListener(this);
        _galleryImages.setOnClickListener(this);
        _gifList.setOnClickListener(this);
        _moreApp.setOnClickListener(this);
        _adsAppImageview.setOnClickListener(this);

        // Offline, the bundled banner shows at once, and fixed icon and link values are set so
        // openAds still has a target; Glide replaces the banner if the icon loads.
        if(ConnectivityReceiver.isConnected()) {
            new LoadData(serverURL).execute();
        } else {
            _adsAppImageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_bannner));
            iconURL = "https://ads-server.example/GameWebServices/ManageAds/AllIcons/520340.png";
            extraPeram = "https://play.google.com/store/apps/details?id=com.belrotor.gifmaker";
            Glide.with(getApplicationContext()).load(iconURL).asBitmap().fitCenter()
                    .into(new BitmapImageViewTarget(_adsAppImageview) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                        }
                    });
        }
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordVideo:
                // The flag is set before the permission check so that a later grant knows which
                // screen to open.
                activityFlag = 1;
                if (isReadStorageAllowed()) {
                    startActivity(new Intent(this, CameraActivity.class));
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.selectVideo:
                activityFlag = 2;
                if (isReadStorageAllowed()) {
                    startActivity(new Intent(this, MyVideo.class));
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.inputimage:
                startActivity(new Intent(this, MyImagesActivity.class));
                break;

            case R.id.gifList:
                // No permission check happens here; GifListActivity checks storage access itself.
                startActivity(new Intent(this, GifListActivity.class));
                break;

            case R.id.moreApp:
                moreApp();
                break;
            case R.id.adsAppImageview:
                openAds();
                break;
        }
    }

    public void moreApp() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_DOCUMENT with MULTIPLE_TASK opens the target in its own task, and NO_HISTORY keeps
        // it off the back stack once the user leaves it.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // The retry drops the flags and uses a plain ACTION_VIEW intent for the same link.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
        }
    }

    public void openAds() {
        // The ad link may not have been loaded yet
        if (extraPeram == null) {
            return;
        }
        Uri uri = Uri.parse(extraPeram);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(extraPeram)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage access is checked again before launching; on success the screen the user
                // tapped opens without a second tap.
                if (activityFlag == 1) {
                    if (isReadStorageAllowed()) {
                        startActivity(new Intent(this, CameraActivity.class));
                    } else {
                        requestStoragePermission();
                    }
                } else if (activityFlag == 2) {
                    if (isReadStorageAllowed()) {
                        startActivity(new Intent(this, MyVideo.class));
                    } else {
                        requestStoragePermission();
                    }
                }
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class LoadData extends AsyncTask<String, Void, Void> {
        /**
         * The client is built in the constructor on the calling thread and is then used only from
         * doInBackground.
         */
        HttpClient client;
        String content;

        private String url;

        public LoadData(String url){
            super();
            client = new DefaultHttpClient();
            this.url = url;
        }

        @Override
        public Void doInBackground(String... arg0) {
            try {

                // The request uses the URL given to the constructor; execute() is called with no
                // arguments, so arg0 is empty.
                HttpGet httpget = new HttpGet(url);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or more; that exception is a ClientProtocolException caught below, which skips
                // the image load.
                content = client.execute(httpget, responseHandler);

                try {
                    JSONArray array = new JSONArray(content);
                    // Every element overwrites icon and extraPeram, so the last object wins.
                    // Example: with three objects, the third one's Icon and ExtraPeram are kept.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject c = array.getJSONObject(i);
                        // Storing  JSON item in a Variable
                        icon = c.getString("Icon");
                        extraPeram = c.getString("ExtraPeram");
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the image load below still runs with
                    // whatever icon holds.
                    e.printStackTrace();
                }

                image = iconURL+icon;
                // Glide and the view update are posted to the main thread, because doInBackground
                // runs on a worker thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(getApplicationContext()).load(image).asBitmap().fitCenter()
                                .into(new BitmapImageViewTarget(_adsAppImageview) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        super.setResource(resource);
                                    }
                                });

                    }
                });

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null because the task's result type is Void; all UI work was already posted
            // above.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

}
