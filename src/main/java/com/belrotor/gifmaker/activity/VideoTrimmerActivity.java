/*
 * Trims a video into a short clip, then hands the result on to the speed screen. onCreate reads
 * the "VideoPath" extra and the video's duration, then sets up the trimmer view with this activity
 * as its listener. When the user confirms, getPosition builds an ffmpeg command and runs it
 * through FFmpegHandler. On a TRIM success, setResult resolves the output file to a MediaStore
 * URI, and updateUri checks and loads it, then starts VideoSpeedActivity and finishes.
 * videoInputPath and videooutputPath carry the state along this path.
 */
package com.belrotor.gifmaker.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.listener.OnTrimVideoListener;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.utils.Utils;
import com.belrotor.gifmaker.view.K4LVideoTrimmerNew;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;
import java.util.Formatter;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.dash.DashSource;

public class VideoTrimmerActivity extends BaseActivity implements OnTrimVideoListener, FFmpegHandler.FFmpegHandlerCallback {

    private static final String TAG = VideoTrimmerActivity.class.getSimpleName();

    private K4LVideoTrimmerNew mVideoTrimmer;
    private String videoInputPath;
    /**
     * Start and end of the last chosen range as "h:mm:ss" text, set by getPosition.
     */
    public static String mStartPosition;
    public static String mEndPosition;
    private String videooutputPath;

    private int duration;

    private FFmpegHandler fFmpegHandler;

    private Uri mVideoUri;

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the remainder: 3725000
     * ms gives 3725 s, so 5 s, 62 % 60 = 2 min and 1 h, formatted as "1:02:05".
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        Formatter mFormatter = new Formatter();
        return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videotrimmeractivity);
        setMyFont(findViewById(android.R.id.content));
        fFmpegHandler = new FFmpegHandler(this);

        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // With a connection the ad layout shows and the shared ad object in MainActivity is
        // reused, or created and loaded first when it is still null; offline the layout is hidden.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(VideoTrimmerActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(VideoTrimmerActivity.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        final Intent extraIntent = getIntent();
        if (extraIntent != null) {
            videoInputPath = extraIntent.getStringExtra("VideoPath");
            Log.e(TAG, "recive Video Path: " + videoInputPath);
        }

        // If the path is null or unreadable, or the metadata has no duration, the exception is
        // only printed and duration stays 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this.videoInputPath);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a path only a toast shows; the trimmer view is never set up, so none of the trim
        // callbacks can fire.
        if (videoInputPath == null) {
            Toast.makeText(getApplicationContext(), "invalid_video_file", Toast.LENGTH_SHORT).show();
        } else {
            mVideoTrimmer = findViewById(R.id.videotrimmer);
            if (mVideoTrimmer != null) {
                // The trimmer gets a fixed maximum of 10 and the total length in milliseconds read
                // above.
                mVideoTrimmer.setMaxDuration(10);
                mVideoTrimmer.setTotalDuration(duration);

                mVideoTrimmer.setOnTrimVideoListener(this);
                mVideoTrimmer.setVideoURI(Uri.parse(videoInputPath));
            }
        }


    }


    @Override
    public void getResult(Uri uri) {
        Log.e(TAG, "uri videoInputPath" + uri.toString());
    }

    @Override
    public void getPosition(int startMillisecond, int endMillisecond, boolean removeAudio) {
        mStartPosition = stringForTime(startMillisecond);
        mEndPosition = stringForTime(endMillisecond);

        // copyAssetsAudio runs before the command is built, because both commands read the file
        // under the Audio subfolder as their second input.
        copyAssetsAudio();
        executeCutVideoCommand(startMillisecond, endMillisecond,removeAudio);
    }

    @Override
    public void cancelAction() {
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoTrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTrimStarted() {

    }

    private void executeCutVideoCommand(int startMillisecond,int endMillisecond,final boolean removeAudio) {
        // Each trim writes a new file named "temp_" plus the current time in milliseconds, under
        // the Video subfolder.
        videooutputPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Video") + "/temp_" + System.currentTimeMillis() + ".mp4";

        String audio_file_path = makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/mute10sec.aac";

        // Seek and length are whole seconds by integer division: a range of 2500 to 9800 ms gives
        // "-ss 2" and "-t 7". The two "-map" options keep the video of the first input and take
        // audio only from the second input, so the clip's own sound is dropped.
        final String[] splitCmdMute = {"-ss", "" + startMillisecond / 1000, "-y", "-i", videoInputPath, "-i", audio_file_path, "-t", "" + (endMillisecond - startMillisecond) / 1000, "-map", "0:v", "-map", "1:a", "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-ar", "22050", "-preset", "ultrafast", videooutputPath};

        // Same as the command above, but without the "-map" options, so ffmpeg takes the audio
        // stream with the most channels, the first input's on a tie: the clip's own sound, mono or
        // stereo, as the silent track is mono, or the silent track when the clip has none. It also
        // leaves out the "-ar 22050" resample.
        final String[] complexCommand = {"-ss", "" + startMillisecond / 1000, "-y", "-i", videoInputPath, "-i", audio_file_path, "-t", "" + (endMillisecond - startMillisecond) / 1000, "-filter:v", "scale=480:-2", "-vcodec", "mpeg4", "-b:v", "2097152", "-b:a", "48000", "-ac", "2", "-preset", "ultrafast", videooutputPath};

        // The handler is started from the UI thread; removeAudio picks which of the two commands
        // it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (removeAudio) {
                    fFmpegHandler.trimVideo(VideoTrimmerActivity.this, splitCmdMute, videoInputPath, videooutputPath);
                } else {
                    fFmpegHandler.trimVideo(VideoTrimmerActivity.this, complexCommand, videoInputPath, videooutputPath);
                }
            }
        });
    }

    private boolean updateUri(final Uri uri) {
        // Returns false only when opening a content URI throws; a null URI or any other scheme
        // returns true, and a null URI does nothing.
        if (uri != null) {
            updateUri(null);

            try {
                // open input stream test for URI validity
                if (uri.getScheme().equals("content")) {
                    getContentResolver().openInputStream(uri).close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Loading runs asynchronously; on success the checked URI is stored and passed as data
            // to VideoSpeedActivity and this activity finishes, while a failure is only logged.
            Utils.uriToMediaSourceAsync(VideoTrimmerActivity.this, uri, new Utils.MediaSourceAsyncCallbackHandler() {
                @Override
                public void onMediaSourceLoaded(MediaSource mediaSource) {
                    String videoType = uri.toString();
                    if (mediaSource instanceof DashSource) {
                        videoType = "DASH: " + videoType;
                    }

                    mVideoUri = uri;
                    startActivity(new Intent(VideoTrimmerActivity.this, VideoSpeedActivity.class).setData(mVideoUri));
                    finish();
                }

                @Override
                public void onException(Exception exception) {
                    Log.e(TAG, "Error loading video", exception);
                }
            });
        }
        return true;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and builds its
     * URI from the row's _ID, so id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With no row
     * but an existing file, it inserts a row holding only that path and returns the insert's URI;
     * otherwise it returns null.
     */
    public static Uri getVideoContentUri(final Context context, final File videoFile) {
        final String filePath = videoFile.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
        } else if (videoFile.exists()) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);

            return context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteFile(videooutputPath);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //FFmpeg callback interface
    @Override
    public void setResult(String result, FFmpegHandler.Type type) {
        // Only TRIM results move on; other types are ignored here.
        if (type.equals(FFmpegHandler.Type.TRIM)) {
            deleteFile(videoInputPath);
            Log.e(TAG, "onSuccess Video Output: " + videooutputPath);
            // The output file is turned into a content URI first, so updateUri can test that it
            // opens before loading it.
            updateUri(getVideoContentUri(getApplicationContext(), new File(videooutputPath)));
        }
    }

    @Override
    public void setFaildResult(String result, FFmpegHandler.Type type) {

    }

    @Override
    public void setPermissionResult(boolean result) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }





}
