/*
 * Lists the device's images, newest first, in a grid where the user toggles any number of them,
 * then turns the picked ones into a GIF with FFmpeg. A tap flips ImageInfo.isSelected and adds or
 * removes the path in selectedPaths, which is the only place the pick order is kept. makeGif
 * builds the command and hands it to FFmpegHandler, which answers through setResult or
 * setFaildResult. gifPath carries the output name from makeGif to setResult. The grid is filled at
 * once when read access is already granted, or after the permission answer arrives.
 */
package com.belrotor.gifmaker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.adapter.MyImagesAdapter;
import com.belrotor.gifmaker.model.ImageInfo;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.utils.Preferenc;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the device's images. The picked images, in the order picked, become one GIF that opens
 * in ExportAsGIF.
 */
public class MyImagesActivity extends BaseActivity implements FFmpegHandler.FFmpegHandlerCallback {

    /**
     * Matches the request code that BaseActivity.requestStoragePermission sends, so
     * onRequestPermissionsResult can recognise its answer.
     */
    private int STORAGE_PERMISSION_CODE = 23;
    private ArrayList<ImageInfo> images = new ArrayList<>();
    /**
     * Paths in the order they were picked; this order becomes the frame order of the GIF.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private MyImagesAdapter adapter;
    private FFmpegHandler fFmpegHandler;
    /**
     * Set by makeGif and read when FFmpeg reports success, so it always names the latest export.
     */
    private String gifPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.myimages);
        setMyFont(findViewById(android.R.id.content));
        fFmpegHandler = new FFmpegHandler(this);

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // With a network, the ad helper shared on MainActivity is reused, or created and loaded
        // first when no screen has made it yet; offline, the ad area is hidden.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(MyImagesActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(MyImagesActivity.this);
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

        ImageView btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeGif();
            }
        });

        adapter = new MyImagesAdapter(this, images);
        // The adapter is given a third of the screen width, e.g. 1080 / 3 = 360 pixels.
        adapter.setLayoutParams(getResources().getDisplayMetrics().widthPixels / 3);
        GridView gridView = findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageInfo imageInfo = images.get(position);
                // A second tap on the same image unselects it and removes its path, so each path
                // is in the list at most once.
                imageInfo.isSelected = !imageInfo.isSelected;
                if (imageInfo.isSelected) {
                    selectedPaths.add(imageInfo.getImagePath());
                } else {
                    selectedPaths.remove(imageInfo.getImagePath());
                }
                adapter.notifyDataSetChanged();
            }
        });

        // MainActivity opens this screen without asking for storage first.
        if (isReadStorageAllowed()) {
            loadImages();
        } else {
            requestStoragePermission();
        }
    }

    private void loadImages() {
        // Clearing first means a repeated load replaces the list instead of appending to it.
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column requested.
                images.add(new ImageInfo(cursor.getString(0)));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    private void makeGif() {
        if (selectedPaths.isEmpty()) {
            Toast.makeText(this, "Please select images", Toast.LENGTH_SHORT).show();
            return;
        }
        File gifFolder = new File(getExternalFilesDir(null) + "/Gif");
        if (!gifFolder.exists()) {
            gifFolder.mkdirs();
        }
        // The millisecond timestamp gives each export its own file name.
        gifPath = gifFolder + "/Gif_" + System.currentTimeMillis() + ".gif";

        // One input per image, one second each, in pick order. Each is fitted into a frame 480 wide
        // with the first image's shape, so images of any format and size follow one another.
        BitmapFactory.Options first = new BitmapFactory.Options();
        // Only the first image's bounds are read, not its pixels.
        first.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedPaths.get(0), first);
        // The height keeps the first image's ratio at width 480 and is rounded down to an even
        // number by the integer /2*2. For example, 640 x 481 gives 480*481/640 = 360, which stays
        // 360, while 480 x 481 gives 481, which becomes 480.
        String frame = "480:" + 480 * first.outHeight / first.outWidth / 2 * 2;
        String fit = "scale=" + frame + ":force_original_aspect_ratio=decrease,pad=" + frame + ":(ow-iw)/2:(oh-ih)/2,setsar=1";
        ArrayList<String> command = new ArrayList<>(Arrays.asList("-y"));
        String filter = "", inputs = "";
        for (int i = 0; i < selectedPaths.size(); i++) {
            // -loop 1 repeats the still image, and -t 1 cuts that input to one second.
            command.addAll(Arrays.asList("-loop", "1", "-t", "1", "-i", selectedPaths.get(i)));
            // Each input is fitted and labelled [v0], [v1] and so on, and the labels are collected
            // in pick order for concat.
            filter += "[" + i + ":v]" + fit + "[v" + i + "];";
            inputs += "[v" + i + "]";
        }
        // For two picks the graph reads [0:v]fit[v0];[1:v]fit[v1];[v0][v1]concat=n=2:v=1:a=0,
        // which joins video only with no audio; gifPath, as the last argument, is the output.
        command.addAll(Arrays.asList("-filter_complex", filter + inputs + "concat=n=" + selectedPaths.size() + ":v=1:a=0", gifPath));
        fFmpegHandler.exportAsgIF(this, command.toArray(new String[0]), selectedPaths.get(0), gifPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, the read permission, decides whether the grid is filled.
        if (requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    @Override
    public void setResult(String message, FFmpegHandler.Type type) {
        // Results of other FFmpeg job types are ignored.
        if (type.equals(FFmpegHandler.Type.GIF)) {
            // GifAdapter matches the GIF list's files against these lists.
            Preferenc pref = new Preferenc(getApplicationContext());
            ArrayList<String> paths = pref.getListString("path");
            ArrayList<String> urls = pref.getListString("url");
            // The path and url lists grow together, so one index means the same GIF in both; a
            // locally made GIF gets the text "null" as its url.
            paths.add(gifPath);
            urls.add("null");
            pref.putListString("path", paths);
            pref.putListString("url", urls);

            Intent intent = new Intent(this, ExportAsGIF.class);
            intent.putExtra("gifpath", gifPath);
            intent.putExtra("gifurl", "null");
            intent.putExtra("gifto_sharegif", 1);
            startActivity(intent);
        }
    }

    @Override
    public void setFaildResult(String message, FFmpegHandler.Type type) {
        // Nothing is cleaned up or retried, so the user can press save again.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPermissionResult(boolean isGrand) {

    }
}
