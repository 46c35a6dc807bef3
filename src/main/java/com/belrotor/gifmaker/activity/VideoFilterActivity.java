/*
 * Lets the user pick an image overlay from a horizontal list of thumbnails, preview it over the
 * looping video, and burn it into a new MP4 with ffmpeg. onCreate reads "VideoPath", builds a
 * TestAdapter from getFilterImages and a video thumbnail, and the adapter callback stores the
 * tapped index in checkEffectSelectedOrNot and ConstantFlag.selectedEffect. gettingVideoDimension
 * records the frame size and rotation. executeFilterVideoCommand uses them to scale the chosen
 * image to the frame, save it as a PNG and pass both files to FFmpegHandler.filterVideo. On
 * success setResult removes the input, finishes the old editor through its static field and opens
 * a new editor on the output; on failure the preview resumes.
 */
package com.belrotor.gifmaker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.TestAdapter;
import com.belrotor.gifmaker.listener.SingleCallback;
import com.belrotor.gifmaker.utils.ConstantFlag;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFilterActivity extends BaseActivity implements View.OnClickListener,
        FFmpegHandler.FFmpegHandlerCallback {

    private static final String TAG = VideoFilterActivity.class.getSimpleName();


    private ImageView btnBack,btn_save;
    public static RecyclerView mRecyclerView;
    /**
     * width and height are the display size handed to TestAdapter; vidWidth and vidHeight are the
     * frame size read from metadata.
     */
    private int width, height, vidHeight, vidWidth;
    /**
     * Drawable ids of the effect images. The positions reported by the adapter index into this
     * array.
     */
    private Integer[] effectsArr;
    /**
     * rotation stays null until gettingVideoDimension succeeds, and executeFilterVideoCommand
     * treats null as unreadable video. outputPath is read later in setResult.
     */
    private String outputPath = null,rotation;
    private String videoInputPath = null,waterMarkerPath = null;
    private Bitmap thumb=null;
    /**
     * -1 means no effect has been chosen yet. onCreate sets it back, so each visit to this screen
     * starts with no choice.
     */
    public static int checkEffectSelectedOrNot = -1;

    public static TestAdapter filterAdapter;

    public static ImageView overlayIv;

    private RecyclerView.LayoutManager filterLayoutManager;

    private RelativeLayout mRelativeLayout;


    private VideoView videoView;
    private FFmpegHandler fFmpegHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videofilter);

        fFmpegHandler = new FFmpegHandler(this);
        // The chained assignment resets ConstantFlag.selectedEffect as well, so both holders of
        // the choice agree from the start.
        checkEffectSelectedOrNot = ConstantFlag.selectedEffect = -1;
        setMyFont(findViewById(android.R.id.content));

        Intent intent = getIntent();
        if (intent != null) {
            videoInputPath = intent.getStringExtra("VideoPath");
            // May be null if no frame can be decoded, and the adapter receives whatever comes
            // back.
            thumb = ThumbnailUtils.createVideoThumbnail(videoInputPath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        Display display = getWindowManager().getDefaultDisplay();
        // Screen size in pixels, used only for the adapter.
        height = display.getHeight();
        width = display.getWidth();

        effectsArr = getFilterImages();

        btnBack = findViewById(R.id.close_btn_images);
        btn_save = findViewById(R.id.btn_save);

        videoView = findViewById(R.id.videoview);
        overlayIv = findViewById(R.id.overlay_iv);
        mRelativeLayout = findViewById(R.id.videoLayout);
        videoView.setVideoPath(videoInputPath);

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

                // Same fit as the editor screen. For a 720x1280 clip (0.5625) in a 1080x1700
                // layout (0.635), the video is narrower, so height is 1700 and width is
                // 0.5625*1700 = 956. The overlay gets the same params, so it covers exactly the
                // preview area.
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }

                videoView.setLayoutParams(lp);
                overlayIv.setLayoutParams(lp);
                videoView.start();
            }
        });


        // Restarting on completion makes the preview loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });


        btnBack.setOnClickListener(this);
        btn_save.setOnClickListener(this);


        mRecyclerView = findViewById(R.id.font_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        filterLayoutManager = new LinearLayoutManager(VideoFilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(filterLayoutManager);

        filterAdapter = new TestAdapter(VideoFilterActivity.this,effectsArr,height,width, thumb);
        mRecyclerView.setAdapter(filterAdapter);

        // position is the tapped position in effectsArr. The overlay shows that image at once and
        // the list is redrawn.
        filterAdapter.setItemClickCallback(new SingleCallback<Boolean, Integer, Integer>() {
            @Override
            public void onSingleCallback(Boolean selected, Integer position, Integer selectedPosition) {
                // Both holders take the same index, and executeFilterVideoCommand reads
                // checkEffectSelectedOrNot to choose the image.
                checkEffectSelectedOrNot = position;
                ConstantFlag.selectedEffect = position;
                overlayIv.setVisibility(View.VISIBLE);
                overlayIv.setImageResource(effectsArr[position]);
                filterAdapter.notifyDataSetChanged();
            }
        });

        gettingVideoDimension(videoInputPath);

    }

    /**
     * Reads frame size and rotation for sizing the overlay. A missing width or height makes
     * parseInt throw NumberFormatException, a subclass of IllegalArgumentException, so it is
     * caught and rotation stays null, which executeFilterVideoCommand reads as no size known.
     */
    private void gettingVideoDimension(String videoUri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoUri);

            vidHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            vidWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            // If the key is absent, String.valueOf gives the text "null" rather than null, so the
            // rotation check in executeFilterVideoCommand treats it like an unrotated video.
            rotation = String.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    private void executeFilterVideoCommand() {

        if (videoView != null) {
            videoView.pause();
        }

        // The checks run in order: no effect chosen, then no readable size. Only when both pass is
        // anything written or run.
        if(checkEffectSelectedOrNot == -1){
            Toast.makeText(getApplicationContext(),"Please select atleast one filter effect",Toast.LENGTH_SHORT).show();
        }else if(rotation == null){
            // gettingVideoDimension could not read the frame size, so there is none for the overlay.
            Toast.makeText(getApplicationContext(),"invalid_video_file",Toast.LENGTH_SHORT).show();
        }else{

            Bitmap bitmap;
            // For a quarter turn, the bitmap is sized with height and width swapped. A 1920x1080
            // frame stored with rotation 90 gives a 1080x1920 overlay.
            if(rotation.equals("90") || rotation.equals("270")){
                 bitmap = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getResources(),effectsArr[checkEffectSelectedOrNot]), vidHeight,
                        vidWidth, false);
            }else{
                 bitmap = Bitmap.createScaledBitmap( BitmapFactory.decodeResource(getResources(),effectsArr[checkEffectSelectedOrNot]), vidWidth,
                        vidHeight, false);
            }
            // The PNG always goes to the same name at the root of external storage, so each save
            // replaces the last. If writing fails, the error is printed and the path below is
            // still used.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File myDir = new File(root);
            File file = new File (myDir, "fx_filter.PNG");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            waterMarkerPath = file.getAbsolutePath();

            // The output path is built from the folder paths these helpers return, as
            // Vid_<millis>.mp4.
            String appFolder = makeAppFolder("GIFMaker");
            String vidFolder = makeSubAppFolder(appFolder,"Video");

            outputPath = vidFolder+"/"+"Vid_"+System.currentTimeMillis()+".mp4";

            // The overlay is scaled to the video size, so main_w-overlay_w and main_h-overlay_h
            // are both 0 and the image covers the whole frame. -y lets ffmpeg overwrite an
            // existing output.
            // Each path is one argument, so it may contain spaces.
            String[] cmd = {"-y", "-i", videoInputPath, "-i", waterMarkerPath,
                    "-filter_complex", "overlay=main_w-overlay_w:main_h-overlay_h", "-r", "25",
                    "-b:v", "5000k", "-minrate", "5000k", "-maxrate", "5000k", "-vcodec", "mpeg4",
                    "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "libx264", "-preset", "superfast", outputPath};
            if (cmd.length != 0) {
                // The outcome comes back to setResult or setFaildResult on this activity.
                fFmpegHandler
                        .filterVideo(VideoFilterActivity.this, cmd, videoInputPath, outputPath);
            } else {
                Toast.makeText(this, getString(R.string.empty_command_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn_images:
                onBackPressed();
                break;
            case R.id.btn_save:
                executeFilterVideoCommand();
                break;
            default:
                break;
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
            videoView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void setResult(String filePath, FFmpegHandler.Type type) {
        // Only FILTER results are handled. The steps are to remove the old input, finish the old
        // editor, open a new editor with only "VideoPath" set to the output, and then close this
        // screen.
        if (type.equals(FFmpegHandler.Type.FILTER)) {
            deleteFile(videoInputPath);
            deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));
            VideoEditorActivity.videoEditorActivity.finish();
            Intent intent = new Intent(this,VideoEditorActivity.class);
            intent.putExtra("VideoPath",outputPath);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Resumes the preview paused by executeFilterVideoCommand.
     */
    @Override
    public void setFaildResult(String filePath, FFmpegHandler.Type type) {

        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void setPermissionResult(boolean mGranted) {

    }
}
