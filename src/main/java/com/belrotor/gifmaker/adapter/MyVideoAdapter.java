/*
 * Shows video thumbnails in a grid. Tapping a row shows a progress dialog and starts a background
 * copy of that video to a fixed file, GIFMaker/Video/defaultVideo.mp4 on external storage. After
 * the copy it opens VideoTrimmerActivity with that path. The click handler and the copy task share
 * the progressDialog and tempVideoPath fields: the task sets the path, or null on failure, and
 * onPostExecute dismisses the dialog and then checks the path.
 */
package com.belrotor.gifmaker.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.activity.VideoTrimmerActivity;
import com.belrotor.gifmaker.model.VideoInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MyVideoAdapter extends BaseAdapter {

    private static final String TAG = "MyVideoAdapter";
    protected LayoutInflater layoutInflater;
    protected ArrayList<VideoInfo> arrayList;
    protected Activity context;
    protected int size;
    /**
     * Replaced on each tap and dismissed by the task that the same tap started.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute; null means the last copy failed.
     */
    private String tempVideoPath;


    public MyVideoAdapter(Activity context, ArrayList<VideoInfo> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLayoutParams(int size) {
        this.size = size;
    }

    public void releaseResources() {
        arrayList = null;
        context = null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.myvideo_gridrow, null);
            holder = new ViewHolder();

            holder.imageView = view
                    .findViewById(R.id.image_view_image_select);
            holder.adsView = view
                    .findViewById(R.id.adsView);
            holder.viewLayout = view
                    .findViewById(R.id.viewLayout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the thumbnail gets the square size; the other held views keep their layout sizes.
        holder.imageView.getLayoutParams().width = size;
        holder.imageView.getLayoutParams().height = size;

        // Any exception while setting up the load is printed, and the cell is still returned.
        try {
            Glide.with(context).load(arrayList.get(position).getVideoPath()).placeholder(R.drawable.video_place_holder).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries named "viewAds" ignore taps; all others start a copy.
                if (!arrayList.get(position).getVideoName().equals("viewAds")) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    Log.e("onClick: ", arrayList.get(position).getVideoPath());
                    new copyVideoFile(arrayList.get(position).getVideoPath()).execute();
                }
            }
        });
        return view;
    }

    private static class ViewHolder {
        public ImageView imageView;
        public LinearLayout adsView;
        public LinearLayout viewLayout;


    }

    /**
     * Copies the video at the given path into the app's working file on a background thread.
     */
    private class copyVideoFile extends AsyncTask<Void, String, Void> {
        String videoPath;

        public copyVideoFile(String videoPath) {
            this.videoPath = videoPath;
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The target folder is created when missing, under the external storage root.
                File myDir = new File(Environment.getExternalStorageDirectory()
                        + "/GIFMaker/Video");

                if (!myDir.exists())
                    myDir.mkdirs();

                FileInputStream fileinputstream = new FileInputStream(videoPath);

                File videoFile = new File(myDir + "/defaultVideo.mp4");
                // The old copy is deleted first; every tap writes to this same file, so each copy
                // replaces the last one.
                if (videoFile.exists()) {
                    videoFile.delete();
                }
                // Set before copying; if any step from here on throws, the catch resets it to
                // null.
                tempVideoPath = myDir + "/defaultVideo.mp4";
                FileOutputStream fileoutputstream = new FileOutputStream(tempVideoPath);

                // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = fileinputstream.read(buffer)) > 0) {
                    fileoutputstream.write(buffer, 0, length);
                }
                fileinputstream.close();
                fileoutputstream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // no whole copy, so onPostExecute does not open the trimmer
                tempVideoPath = null;
            }

            return null;
        }

        /**
         * Runs on the UI thread after the copy, so it can dismiss the dialog and start the
         * activity.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (tempVideoPath == null) {
                // Shows the literal text "invalid_video_file" rather than a string resource.
                Toast.makeText(context, "invalid_video_file", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, VideoTrimmerActivity.class);
            intent.putExtra("VideoPath", tempVideoPath);
            context.startActivity(intent);
        }

        /**
         * Only passes through to the superclass.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
    }

}
