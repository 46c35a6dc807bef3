/*
 * Queries the video media store for each file's path and display name, newest first, and hands the
 * list to MyVideoAdapter in a grid whose cells get a third of the screen width. The list is read
 * once in onCreate and is not refreshed while the screen stays open.
 */
package com.belrotor.gifmaker.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.adapter.MyVideoAdapter;
import com.belrotor.gifmaker.model.VideoInfo;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;

import java.util.ArrayList;

/**
 * Grid of the device's videos, newest first. A tap is handled by MyVideoAdapter.
 */
public class MyVideo extends BaseActivity {

    private static final String TAG = "MyVideo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.myvideo);
        setMyFont(findViewById(android.R.id.content));

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // Same ad flow as the other screens: reuse MainActivity's shared helper, or create and
        // load it if no screen has yet; offline, the ad area is hidden.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(MyVideo.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(MyVideo.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ArrayList<VideoInfo> videos = new ArrayList<>();
        // Only DATA and DISPLAY_NAME are requested, so columns 0 and 1 are the path and the name.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid empty instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new VideoInfo(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }

        MyVideoAdapter adapter = new MyVideoAdapter(this, videos);
        // For example, 1080 / 3 = 360 pixels on a screen 1080 pixels wide.
        adapter.setLayoutParams(getResources().getDisplayMetrics().widthPixels / 3);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
    }
}
