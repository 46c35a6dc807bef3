/*
 * Shows the GIF files in the app's external "Gif" folder as a grid of thumbnails, newest first,
 * and lets the user step into subfolders. onCreate shows a blocking progress dialog. If read
 * access to storage is granted it builds the grid at once; otherwise it requests permissions and
 * builds the grid in onRequestPermissionsResult. createGridItems lists a folder through
 * ImageFileFilter, sorts the entries and turns them into GifModel items, which setGridAdapter
 * hands to a GifAdapter before dismissing the dialog. onItemClick rebuilds the grid from a tapped
 * folder, and setGridAdapter sets gridItems together with the adapter, so positions always index
 * the list on screen.
 */
package com.belrotor.gifmaker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.adapter.GifAdapter;
import com.belrotor.gifmaker.model.GifModel;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.utils.BitmapHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GifListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "GifListActivity";
    String gif_Folder_Path;
    private GridView gridView;
    List<GifModel> gridItems;
    /**
     * Static, so it outlives the instance; it is created and shown in onCreate and dismissed only
     * in setGridAdapter or after a denied permission.
     */
    public static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mygif);

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // The same ad setup as the other screens: an existing shared ads object is reused with an
        // interstitial, otherwise a new one is created and stored for later screens.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null){
                MainActivity.adsClass.showInterstitial(GifListActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(GifListActivity.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        }else {
            adsLayout.setVisibility(View.GONE);
        }

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mProgressDialog = new ProgressDialog(GifListActivity.this);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A non-cancelable dialog keeps the user from using the screen until the grid is built or
        // the permission is refused.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The app-specific external files directory is the root; "/Gif" is appended to its string
        // form.
        gif_Folder_Path = new File(getExternalFilesDir(null) + "/Gif").toString();

        gridView = findViewById(R.id.gridView);

        // Without read access the dialog stays up until onRequestPermissionsResult handles the
        // answer.
        if (isReadStorageAllowed()) {
            setGridAdapter(gif_Folder_Path);
        } else {
            requestStoragePermission();
        }
    }

    private void setGridAdapter(final String path) {
        this.gridItems = createGridItems(path);
        final GifAdapter adapter = new GifAdapter(GifListActivity.this, gridItems);
        this.gridView.setAdapter(adapter);
        this.gridView.setOnItemClickListener(this);
        // setGridAdapter also runs for subfolder taps, where the dialog is already dismissed.
        mProgressDialog.dismiss();
    }

    private List<GifModel> createGridItems(final String directoryPath) {
        final List<GifModel> items = new ArrayList<GifModel>();
        final File directory = new File(directoryPath);
        // listFiles returns null for a missing or unreadable folder, and the check below handles
        // that case.
        final File[] files = directory.listFiles(new ImageFileFilter());

        // Return an empty list if the folder is missing or can't be read
        if (files == null) {
            return items;
        }

        // Newest first
        Arrays.sort(files, new Comparator<File>() {
            // Compares with > and < rather than subtracting, which keeps long timestamps out of
            // int overflow. Example: a file modified at 2000 ms against one at 1000 ms returns -1,
            // so the newer file sorts first; equal times keep their relative order.
            public int compare(File o1, File o2) {

                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }

        });


        for (final File file : files) {
            // A folder counts as a directory item only if it holds at least one GIF or subfolder;
            // such items carry no bitmap.
            if (file.isDirectory() && file.listFiles(new ImageFileFilter()).length > 0) {
                final String filePath = file.getAbsolutePath();
                final GifModel item = new GifModel(filePath, true, null);
                items.add(item);
            } else {
                final String filePath = file.getAbsolutePath();
                // BitmapHelper is asked to decode with a 50 by 50 target size for the grid
                // thumbnail.
                final Bitmap b = BitmapHelper.decodeBitmapFromFile(file.getAbsolutePath(), 50, 50);
                final GifModel item = new GifModel(filePath, false, b);
                items.add(item);
            }
        }
        return items;
    }

    private boolean isImageFile(final String filePath) {
        // The match is case-sensitive, so names ending in ".GIF" are not listed.
        if (filePath.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // Taps on GIF items do nothing; a tapped folder replaces the grid with its contents, and
        // the back button finishes the activity rather than going up a level.
        if (this.gridItems.get(position).isDirectory()) {
            setGridAdapter(gridItems.get(position).getPath());
        }
    }

    private class ImageFileFilter implements FileFilter {
        public boolean accept(final File file) {
            if (file.isDirectory()) {
                return true;
            } else if (isImageFile(file.getAbsolutePath())) {
                return true;
            }
            return false;
        }
    }


    /**
     * This must equal the code that onRequestPermissionsResult checks, or the result is ignored.
     */
    private int STORAGE_PERMISSION_CODE = 23;

    @Override
    public boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    @Override
    public void requestStoragePermission() {
        // Four permissions are requested under STORAGE_PERMISSION_CODE, but
        // onRequestPermissionsResult only looks at grantResults[0], the read permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET}, STORAGE_PERMISSION_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant the grid is built just as it would be in onCreate, which also
                // dismisses the dialog.
                setGridAdapter(gif_Folder_Path);
            } else {
                // The dialog must be dismissed here, because setGridAdapter, which normally closes
                // it, never runs on denial.
                mProgressDialog.dismiss();
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
