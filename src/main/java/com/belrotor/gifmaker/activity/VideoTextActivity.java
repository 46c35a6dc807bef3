/*
 * Plays a chosen video on a loop and lets the user place one editable text sticker over it. The
 * user can change its text, font, colour, alignment and case, then save, which burns the text into
 * a new MP4 with FFmpeg. onCreate reads the clip's upright size and starts playback. Once the
 * player is prepared, it fits the view to the screen and builds the sticker and picker adapters.
 * Each edit rebuilds the sticker from shared static state through addTextSticker. Save renders the
 * sticker layer to a PNG scaled to the video width and asks FFmpeg to overlay it at the top-left
 * corner. The FFmpeg callbacks then reopen the editor on the result or resume playback.
 */
package com.belrotor.gifmaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.adapter.ColorAdapter;
import com.belrotor.gifmaker.adapter.FontListAdapter;
import com.belrotor.gifmaker.model.ColorModel;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.utils.FileUtil;
import com.valtelor.ffmpeg.VideoUtilsControl;
import com.valtelor.ffmpeg.FFmpegHandler;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.HelloIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class VideoTextActivity extends BaseActivity implements View.OnClickListener, FFmpegHandler.FFmpegHandlerCallback {
    private static final String TAG = "VideoTextActivity";
    /**
     * Static, so the last input dialog's field stays reachable after the dialog closes, and it is
     * replaced each time a dialog opens.
     */
    public static EditText etName;
    /**
     * The sticker's current text, as read by addTextSticker. It starts from the "defaulttext"
     * extra and is later replaced by dialog input or by case toggling.
     */
    public static String defaultText;
    ArrayList<Integer> font;
    ArrayList<String> fontName;
    public static String font_Name_check;
    public static Typeface defaultFont;
    /**
     * Colour passed to each rebuilt sticker. onCreate resets it to white, so a colour from an
     * earlier visit does not carry over.
     */
    public static int textcolor;
    /**
     * Upright frame size in pixels from the clip's metadata. If the metadata cannot be parsed,
     * these statics keep whatever they held before.
     */
    public static float videoheight;
    public static float videowidth;
    /**
     * On-screen size the VideoView was given in onPrepared. The text layer is drawn at this size
     * before being scaled up to the video width.
     */
    public static float layoutwidth;
    public static float layoutheight;
    private long durationInMs;
    public static ImageView btn_back, btn_save;
    VideoView videoView;
    public static ArrayList<ColorModel> colorList;
    private ColorAdapter adapter;
    private TextSticker sticker;
    LinearLayout demoLinearLayout;
    private String videoPath;
    String rotation, output_path;
    RelativeLayout relativeLayout;
    /**
     * Static, so the chosen alignment stays set the next time this screen opens in the same
     * process. onCreate does not reset it.
     */
    private static Layout.Alignment defaultAlignment = Layout.Alignment.ALIGN_CENTER;
    private ImageView btn_center_text, btn_left_text, btn_right_text, btn_capital;
    private LinearLayout text_effect_layout, color_effect_layout;
    private ImageView addColor;
    private GridView gridView;
    private StickerView stickerView;
    private FFmpegHandler fFmpegHandler;
    /**
     * 0 means the next press uppercases the text and 1 means it lowercases it.
     */
    private int capitalFlag;
    /**
     * Both flags are 1 while the colour panel is shown. In that state the back and save buttons
     * only close the panel instead of leaving or exporting.
     */
    private int colorSaveFlag = 0, colorBackFlag = 0;

    RecyclerView.Adapter fontAdapter;
    RecyclerView.LayoutManager fontLayoutManager;
    public static RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen so the layout keeps its whole height for the preview and tool panels.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videotext);
        fFmpegHandler = new FFmpegHandler(this);
        LinearLayout adsLayout = findViewById(R.id.adsLayout);

        // Ads are shown only when online. The shared MainActivity.adsClass is reused if present,
        // or created and stored there so later screens can reuse it.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);

            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(VideoTextActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);

            }
        } else
            adsLayout.setVisibility(View.GONE);
        setMyFont(findViewById(android.R.id.content));
        textcolor = Color.WHITE;
        defaultFont = setCustomFont();

        // Prepares the GIFMaker/Video folder under which the save step later builds the output
        // path.
        String root = makeAppFolder("GIFMaker");
        makeSubAppFolder(root, "Video");

        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            defaultText = intent.getStringExtra("defaulttext");
            Log.e(TAG, "Incoming Input File: " + videoPath);
        }

        durationInMs = VideoUtilsControl.getDuration(this, Uri.parse(videoPath));  // Get Input Video Duration


        relativeLayout = findViewById(R.id.videoLayout);
        demoLinearLayout = findViewById(R.id.demoLinearLayout);
        text_effect_layout = findViewById(R.id.text_effect_layout);
        color_effect_layout = findViewById(R.id.color_effect_layout);
        videoView = findViewById(R.id.demovideoview);

        gridView = findViewById(R.id.grid_view_color);
        addColor = findViewById(R.id.btn_color);

        btn_center_text = findViewById(R.id.btn_center_text);
        btn_left_text = findViewById(R.id.btn_left_text);
        btn_right_text = findViewById(R.id.btn_right_text);
        btn_capital = findViewById(R.id.btn_cap);
        mRecyclerView = findViewById(R.id.font_recycler_view);

        btn_save = findViewById(R.id.btn_save);
        btn_back = findViewById(R.id.btn_back);

        btn_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // start() is called before the player is prepared. VideoView holds it as the target state
        // and begins playing once preparation finishes.
        videoView.setVideoPath(videoPath);

        // Get metadata of a video via MetadataRetriever
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(videoPath);

            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            Log.e("Video", "Resolution:" + " " + " Width: " + width + " " + "Height: " + height + " :" + "Rotation: " + rotation);

            videoheight = Float.parseFloat(height);
            videowidth = Float.parseFloat(width);
            // FFmpeg turns a clip tagged 90 or 270 upright before the overlay, so its frame is as
            // wide as the stored height.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                videowidth = Float.parseFloat(height);
                videoheight = Float.parseFloat(width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after onCreate has returned. By then fontName, font and colorList are filled,
        // because they are set later in onCreate than this listener is registered.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                float videoRatio = mp.getVideoWidth() / (float) mp.getVideoHeight();
                float screenRatio = demoLinearLayout.getWidth() / (float) demoLinearLayout.getHeight();
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                // Fits the video inside the container without cropping. For example, 1920x1080
                // (ratio 1.78) in a 1080x1500 area (ratio 0.72) is wider, so it gets 1080x607. A
                // 1080x1920 clip (ratio 0.56) is narrower, so it gets 843x1500.
                if (videoRatio > screenRatio) {
                    params.width = demoLinearLayout.getWidth();
                    params.height = (int) ((demoLinearLayout.getWidth() / videoRatio));
                } else {
                    params.width = (int) (videoRatio * demoLinearLayout.getHeight());
                    params.height = demoLinearLayout.getHeight();
                }
                Log.e("Aspect Video", "Resolution:" + " " + "W: " + params.width + " " + " H: " + params.height);

                // Stored before the view is resized, so the sticker layer and these statics agree
                // on the preview size used for the exported overlay.
                layoutheight = params.height;
                layoutwidth = params.width;

                videoView.setLayoutParams(params);

                stickerView = findViewById(R.id.sticker_view);

                Drawable deleteDrawable = ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_close_white_18dp);
                final BitmapStickerIcon deleteIcon = new BitmapStickerIcon(deleteDrawable, BitmapStickerIcon.RIGHT_TOP);
                deleteIcon.setIconEvent(new DeleteIconEvent());

                Drawable zoomDrawable = ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_scale_white_18dp);
                final BitmapStickerIcon zoomIcon = new BitmapStickerIcon(zoomDrawable, BitmapStickerIcon.RIGHT_BOTOM);
                zoomIcon.setIconEvent(new ZoomIconEvent());

                Drawable flipDrawable = ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_flip_white_18dp);
                final BitmapStickerIcon flipIcon = new BitmapStickerIcon(flipDrawable, BitmapStickerIcon.LEFT_TOP);
                flipIcon.setIconEvent(new FlipHorizontallyEvent());

                Drawable helloDrawable = ContextCompat.getDrawable(VideoTextActivity.this, R.drawable.sticker_ic_close_white_18dp);
                final BitmapStickerIcon helloIcon = new BitmapStickerIcon(helloDrawable, BitmapStickerIcon.LEFT_BOTTOM);
                helloIcon.setIconEvent(new HelloIconEvent());
                // Only the zoom and flip handles are attached to stickers. setConstrained keeps
                // stickers within the view's bounds.
                stickerView.setIcons(Arrays.asList(zoomIcon, flipIcon));
                stickerView.setBackgroundColor(Color.TRANSPARENT);
                stickerView.setLocked(false);
                stickerView.setConstrained(true);

                sticker = new TextSticker(VideoTextActivity.this);
                sticker.setText(defaultText);

                sticker.setTextColor(Color.WHITE);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();

                stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
                    @Override
                    public void onStickerAdded(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerAdded");
                    }

                    @Override
                    public void onStickerClicked(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerClicked");

                    }

                    @Override
                    public void onStickerDeleted(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDeleted");
                    }

                    @Override
                    public void onStickerDragFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerDragFinished");
                    }

                    @Override
                    public void onStickerZoomFinished(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerZoomFinished");
                    }

                    @Override
                    public void onStickerFlipped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onStickerFlipped");
                    }

                    // The library may report the double tap off the UI thread. Because the dialog
                    // touches views, it is opened through runOnUiThread. The text is reset to the
                    // prompt before the dialog shows it.
                    @Override
                    public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                        Log.d(TAG, "onDoubleTapped: double tap will be with two click");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                defaultText = "Double Tap To Edit";
                                addTextDialog();
                            }
                        });

                    }
                });

                // Replaces whatever is in the view with a sticker built from the current text,
                // colour, alignment and font.
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);


                // The font list adapter is created here, not in onCreate, because it needs the
                // stickerView that only exists after this point.
                fontAdapter = new FontListAdapter(VideoTextActivity.this, fontName, font, stickerView);
                mRecyclerView.setAdapter(fontAdapter);

                adapter = null;
                if (adapter == null) {
                    adapter = new ColorAdapter(VideoTextActivity.this, colorList, stickerView);
                    gridView.setAdapter(adapter);
                    // Called after the colour adapter exists, because orientationBasedUI only sets
                    // cell widths when adapter is non-null.
                    orientationBasedUI(getResources().getConfiguration().orientation);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        });

        videoView.start();

        // Loops playback by restarting the same player at the end of the clip.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, " videoView setOnErrorListener(: " + what);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                return true;
            }
        });

        initUI();

        // The names come from the "inputfont" asset set. font stays an empty list that is passed
        // to the font adapter unchanged.
        fontName = new ArrayList<>(getAllFont("inputfont"));
        font = new ArrayList<>();

        mRecyclerView.setHasFixedSize(true);
        fontLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(fontLayoutManager);

        // Builds one unselected ColorModel per entry of the colour resource array, in array order,
        // for the colour grid.
        int[] listColor = getResources().getIntArray(R.array.colorNumberList);
        colorList = new ArrayList<>();
        ColorModel item;
        for (int i = 0; i < listColor.length; i++) {
            item = new ColorModel();
            item.setColor(listColor[i]);
            item.setSelected(false);
            colorList.add(item);
        }

        btn_capital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lowercasing applies to the whole text and does not restore what was typed. For
                // example, "Hello" becomes "HELLO" and then "hello".
                if (capitalFlag == 0) {
                    capitalFlag = 1;
                    defaultText = defaultText.toUpperCase();
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                } else {
                    capitalFlag = 0;
                    defaultText = defaultText.toLowerCase();
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                }
            }
        });

        btn_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ALIGN_NORMAL is left-aligned and ALIGN_OPPOSITE is right-aligned for
                // left-to-right text. Each press rebuilds the sticker with the new alignment.
                defaultAlignment = Layout.Alignment.ALIGN_NORMAL;
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);
            }
        });

        btn_center_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultAlignment = Layout.Alignment.ALIGN_CENTER;
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);
            }
        });

        btn_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                defaultAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                addTextSticker(textcolor, VideoTextActivity.this, stickerView);
            }
        });

        addColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the back and save buttons act as "close colour panel"
                // until the panel is dismissed.
                colorSaveFlag = 1;
                colorBackFlag = 1;
                text_effect_layout.setVisibility(View.GONE);
                color_effect_layout.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the video closes an open colour panel. Returning false leaves the touch
                // unconsumed for the VideoView's own handling.
                if (colorBackFlag == 1) {
                    colorBackFlag = 0;
                    colorSaveFlag = 0;
                    text_effect_layout.setVisibility(View.VISIBLE);
                    color_effect_layout.setVisibility(View.GONE);
                }
                return false;
            }
        });

    }


    /**
     * Modal, non-cancellable text editor for the sticker. It opens pre-filled with defaultText,
     * with the cursor at the end, and forces the soft keyboard up while it is shown.
     */
    private void addTextDialog()

    {

        final Dialog dialog = new Dialog(VideoTextActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_text_dialog);
        dialog.setCancelable(false);
        TextView toolbar_title_create = dialog.findViewById(R.id.txt_toolbar_title_dialog);
        toolbar_title_create.setText("Input Text");
        toolbar_title_create.setTypeface(setCustomFont());


        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        etName = dialog.findViewById(R.id.et_save);
        etName.setTypeface(defaultFont);
        etName.setText(defaultText);
        etName.setSelection(etName.getText().length());

        Button btnAdd = dialog.findViewById(R.id.btnAdd);
        btnAdd.setTypeface(setCustomFont());
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only whitespace is rejected, but accepted text is stored untrimmed. For example,
                // "  hi " is kept with its spaces, while "   " shows the toast and keeps the
                // dialog open.
                if (etName.getText().toString().trim().length() >= 1) {
                    imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                    defaultText = etName.getText().toString();
                    dialog.dismiss();
                    // The old sticker is cleared before the new text is added, so exactly one text
                    // sticker remains.
                    stickerView.removeAllStickers();
                    addTextSticker(textcolor, VideoTextActivity.this, stickerView);
                } else {
                    Toast.makeText(VideoTextActivity.this, "Please Enter Text", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(setCustomFont());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves defaultText as it was before the dialog opened.
                imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void setPermissionResult(boolean isPermissionResult) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With the colour panel closed, back leaves the screen. With it open, back only swaps the
        // panels back.
        if (id == R.id.btn_back) {
            if (colorSaveFlag == 0) {
                onBackPressed();
            } else {
                if (colorBackFlag == 1) {
                    colorBackFlag = 0;
                    colorSaveFlag = 0;
                    color_effect_layout.setVisibility(View.GONE);
                    text_effect_layout.setVisibility(View.VISIBLE);
                }
            }

        } else if (id == R.id.btn_save) {

            if (colorSaveFlag == 0) {

                if (videoView != null) {
                    videoView.pause();
                }

                // finalPath is a timestamped PNG in the app's Sticker data folder. It holds the
                // scaled layer that FFmpeg overlays, and is kept separate from the file the
                // StickerView writes.
                String path = makeAppDataFolder("Sticker");
                File stickerFolder = new File(path);
                String finalPath = stickerFolder.getPath() + "/" + System.currentTimeMillis() + ".png";

                File file = FileUtil.getNewFile(this, "Sticker");
                if (file != null) {
                    stickerView.save(file, stickerView, videowidth);
                    Log.e(TAG, "onClick: Video Width: " + videowidth + " Video Height: " + videoheight);

                    // Scales the layer to the upright video width so that an overlay at 0:0 covers
                    // the video frame. For example, a 1080x607 layer becomes 1920x1079 for a
                    // 1920-wide video.
                    Bitmap bitmap = decodeFile(file.getPath(), videowidth);
                    // The stream is flushed and closed only on success. Any IOException is logged,
                    // and the FFmpeg command is still built afterwards.
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(finalPath);
                        // Compress into png format image at full quality
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                    return;
                }

                String root = makeAppFolder("GIFMaker");
                String subroot = makeSubAppFolder(root, "Video");
                // The timestamp in the name keeps repeated saves from overwriting each other.
                output_path = subroot + "/video_" + System.currentTimeMillis() + ".mp4";

                // Arguments are kept whole so paths containing spaces stay intact
                String[] cmd = {"-i", videoPath, "-i", finalPath, "-filter_complex", "overlay=0:0", output_path};

                if (cmd.length != 0) {
                    // The result arrives later through setResult or setFaildResult on this
                    // activity, which is registered as the handler's callback.
                    fFmpegHandler.addTextToVideo(this, cmd, videoPath, output_path);
                } else {
                    Toast.makeText(VideoTextActivity.this, "null command", Toast.LENGTH_LONG).show();
                }
            } else {
                // While the colour panel is open, save acts as "done": it closes the panel without
                // exporting and without pausing the video.
                if (colorSaveFlag == 1) {
                    colorSaveFlag = 0;
                    color_effect_layout.setVisibility(View.GONE);
                    text_effect_layout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Returns null when the file cannot be decoded. Otherwise it scales to decodeWidth and keeps
     * the aspect ratio, truncating the height. For example, an 843x1500 layer at width 1080
     * becomes 1080x1921.
     */
    private Bitmap decodeFile(String filePath, float decodeWidth) {
        Bitmap b = BitmapFactory.decodeFile(filePath);
        Bitmap out = null;
        if (b == null) {
            //image not loaded.
            return b;
        }

        int dWidth = (int) decodeWidth;
        int dHeight = (int) ((b.getHeight() * decodeWidth) / b.getWidth());
        out = Bitmap.createScaledBitmap(b, dWidth, dHeight, true);

        return out;
    }


    /**
     * Always discards existing stickers and adds a fresh one, so the view holds a single text
     * sticker built from the shared text, font and alignment state. If stickerView is still null,
     * addSticker throws and the catch only logs it.
     */
    public void addTextSticker(int textcolor, Activity context, StickerView stickerView) {
        try {
            if (stickerView != null) {
                stickerView.removeAllStickers();
            }
            sticker = new TextSticker(context);
            sticker.setText(defaultText);
            sticker.setTextColor(textcolor);
            sticker.setTextAlign(defaultAlignment);
            sticker.resizeText();
            sticker.setTypeface(defaultFont);
            stickerView.addSticker(sticker);
        } catch (Exception e) {
            Log.e(TAG, "addTextSticker: " + e);
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Portrait uses 8 colour columns and landscape uses 15. Each cell is the screen width divided
     * by the column count. For example, 1080 px / 8 = 135 px per cell.
     */
    private void orientationBasedUI(int orientation) {
        int noOfColumn;
        final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            noOfColumn = 8;
        } else {
            noOfColumn = 15;
        }

        if (adapter != null) {

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                int width = screenWidth / 8;
                adapter.setLayoutParams(width);

            } else {
                int width = screenWidth / 15;
                adapter.setLayoutParams(width);
            }
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(noOfColumn);
        } else {
            gridView.setNumColumns(noOfColumn);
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
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void initUI() {
    }


    /**
     * Acts only on TEXT results. It calls deleteFile and deleteVideoContentUri on the source path,
     * then closes the existing editor. It finally opens a new editor on the output, so only one
     * editor instance remains. It relies on VideoEditorActivity.videoEditorActivity being set.
     */
    @Override
    public void setResult(String result, FFmpegHandler.Type resultType) {

        if (resultType.equals(FFmpegHandler.Type.TEXT)) {

            deleteFile(videoPath);
            deleteVideoContentUri(getApplicationContext(), new File(videoPath));
            VideoEditorActivity.videoEditorActivity.finish();
            Intent intent = new Intent(VideoTextActivity.this, VideoEditorActivity.class);
            intent.putExtra("VideoPath", output_path);
            startActivity(intent);
            finish();

        }
    }


    @Override
    public void setFaildResult(String message, FFmpegHandler.Type resultType) {

        if (videoView != null) {
            videoView.start();
        }

    }
}
