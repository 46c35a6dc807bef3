/*
 * Lets the user pick a song from the list getAudioFiles returns, play it in a loop, set a start
 * point on a range seek bar, and then use that song as a video's soundtrack. Each pick copies the
 * song in the background to a fixed file under GIFMaker/Audio, and when the copy finishes a
 * MediaPlayer starts on it. Save runs two FFmpeg jobs in a chain: trimAudio cuts the copy from
 * startingTime, its TRIM result starts mergeAudio, and the MERGE_AUDIO result passes the audio
 * paths to deleteFile and reopens the video editor on the merged video. StateObserver polls the
 * player about every 50 ms to move the seek bar's progress and, once a thumb has moved, to keep
 * playback inside the chosen range.
 */
package com.belrotor.gifmaker.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.adapter.MusicAdapter;
import com.belrotor.gifmaker.listener.SingleCallback;
import com.belrotor.gifmaker.model.MusicInfo;
import com.belrotor.gifmaker.network.AdsClass;
import com.belrotor.gifmaker.network.ConnectivityReceiver;
import com.belrotor.gifmaker.utils.VideoSliceSeekBar;
import com.valtelor.ffmpeg.FFmpegHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoMusicActivity extends BaseActivity implements View.OnClickListener, FFmpegHandler.FFmpegHandlerCallback {

    private static final String TAG = "VideoMusicActivity";
    private ArrayList<MusicInfo> allAudio;
    private ListView audioListView;
    private MusicAdapter adapter;
    private String videoInputPath, input_audio_path, output_audio_path;
    /**
     * noselectSong is 0 from each pick until its copy finishes, then 1, and mergeAudioVideo does
     * nothing but show a toast while it is 0.
     */
    private int noselectSong, selectSongRange;
    private ImageView btnBack, btnSave;
    private String video_output_path;
    private TextView total_time, current_time, song_name, play_stop;
    private ImageView btn_play;
    private LinearLayout music_control_layout;
    private FFmpegHandler fFmpegHandler;
    private int audioFlag = 0;

    //video control
    private VideoSliceSeekBar seekbars = null;
    /**
     * Only one MediaPlayer is live at a time, since playSong releases the old one before building
     * the next. It stays null until the first copy finishes, which is why onPause, onResume and
     * onBackPressed check it.
     */
    private MediaPlayer player = null;
    /**
     * Position in ms that playback jumps back to when it reaches the right thumb; it changes only
     * when the left thumb moves while the player is playing.
     */
    int startPos;
    /**
     * 0 until the seek bar listener first fires; after that StateObserver stops or loops playback
     * at the right thumb instead of only tracking progress.
     */
    private int oneTimeFlag;
    /**
     * HH:MM:SS taken from the left thumb and passed to FFmpeg as -ss; if the seek bar listener
     * never fires, this default keeps the whole song.
     */
    private String startingTime = "00:00:00";
    private String endingTime = "00:00:00";
    /**
     * Created along with the activity on the main thread, so this Handler runs on the main looper
     * and may touch the views and the player directly.
     */
    private StateObserver videoStateObserver = new StateObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videomusic);

        // The activity itself is the callback, so FFmpeg results come back through setResult and
        // setFaildResult.
        fFmpegHandler = new FFmpegHandler(this);

        //add ads
        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        // With a connection, an existing shared MainActivity.adsClass shows an interstitial and
        // fills adsLayout; if none exists yet, one is created, stored on MainActivity for other
        // screens, and only loads ads.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            if (MainActivity.adsClass != null) {
                MainActivity.adsClass.showInterstitial(VideoMusicActivity.this);
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            } else {
                MainActivity.adsClass = new AdsClass(VideoMusicActivity.this);
                MainActivity.adsClass.loadGoogleAds();
                MainActivity.adsClass.loadGoogleNativeAds(adsLayout, 100);
            }
        } else {
            adsLayout.setVisibility(View.GONE);
        }

        //set font
        setMyFont(findViewById(android.R.id.content));

        Intent intent = getIntent();
        if (intent != null) {
            // Kept as the video input of the merge step in setResult, and handed to
            // deleteVideoContentUri once the merge is done.
            videoInputPath = intent.getStringExtra("VideoPath");
        }

        // This same list is handed to MusicAdapter, so the rows shown are the entries of allAudio.
        allAudio = getAudioFiles(getApplicationContext());

        audioListView = findViewById(R.id.audioListView);
        if (adapter == null) {
            adapter = new MusicAdapter(VideoMusicActivity.this, allAudio);
            audioListView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();

        total_time = findViewById(R.id.total_time);
        current_time = findViewById(R.id.current_time);
        song_name = findViewById(R.id.song_name);
        seekbars = findViewById(R.id.seek_bar);
        btn_play = findViewById(R.id.play_music);
        play_stop = findViewById(R.id.play_stop);
        music_control_layout = findViewById(R.id.music_control_layout);
        btnBack = findViewById(R.id.btn_back);
        btnSave = findViewById(R.id.btn_save);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btn_play.setOnClickListener(this);

        // A pick clears noselectSong and stops any song still playing. The copy and playback
        // start asynchronously; once the copy is done, onPostExecute sets noselectSong so Save can
        // proceed and shows the controls, so neither acts before player is set.
        adapter.setItemClickCallback(new SingleCallback<Boolean, MusicInfo, Integer>() {
            @Override
            public void onSingleCallback(Boolean selected, MusicInfo info, Integer position) {
                if (info != null) {
                    noselectSong = 0;
                    selectSongRange = 0;
                    // Stopping here keeps the old song silent during the copy; playSong releases
                    // that player afterwards.
                    if (player != null) {
                        if (player.isPlaying())
                            player.stop();
                    }
                    copyAudioFile(info.getAudiopath(), info.getAudioname(), info.getDuration());
                }
            }
        });

    }

    /**
     * Each pick starts its own task, and every task writes the same audio.mp3 path.
     */
    private void copyAudioFile(String audioPath, String audioname, long duration) {
        new copyAudioFile(audioPath, audioname, duration).execute("");
    }

    /**
     * Copies the picked song to GIFMaker/Audio/audio.mp3 off the main thread, then starts playback
     * of the copy on the main thread in onPostExecute.
     */
    private class copyAudioFile extends AsyncTask<String, Void, Boolean> {

        String audioPath, songTitle, copyAudioPath;
        long songDuration;

        public copyAudioFile(String audioPath, String audioname, long duration) {
            this.audioPath = audioPath;
            this.songTitle = audioname;
            this.songDuration = duration;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // Both lines build the same path; deleteFile gets it before the output stream
                // opens it for writing.
                deleteFile(makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/" + "audio.mp3");
                copyAudioPath = makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/" + "audio.mp3";

                // Create InputStreams for in
                FileInputStream in = new FileInputStream(audioPath);
                // and OutputStreams
                FileOutputStream out = new FileOutputStream(copyAudioPath);

                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop, so
                // an empty source gives an empty copy.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Runs on the main thread, so noselectSong, the controls and playSong all change
            // before any later click is handled.
            noselectSong = 1;
            music_control_layout.setVisibility(View.VISIBLE);
            playSong(copyAudioPath, songTitle);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                mergeAudioVideo();

                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.play_music:
                // The hidden play_stop text records the play state, and this toggle depends on it.
                // play_music is only shown once a picked song is copied, which is when player gets
                // set.
                if (play_stop.getText().equals("isPlaying")) {
                    player.pause();
                    play_stop.setText("isPause");
                    btn_play.setImageResource(R.drawable.ic_btn_play);
                } else {
                    player.start();
                    play_stop.setText("isPlaying");
                    btn_play.setImageResource(R.drawable.ic_btn_pause);
                }
                break;
        }
    }

    /**
     * Starts the first of the two FFmpeg jobs, and the merge follows from setResult once trimming
     * reports TRIM. player is non-null here, because noselectSong only becomes 1 right before
     * playSong builds it.
     */
    private void mergeAudioVideo() {

        // Fixed name, so each save overwrites the same trimmed file, which setResult then uses as
        // the merge's audio input.
        output_audio_path = makeSubAppFolder(makeAppFolder("GIFMaker"), "Audio") + "/" + "default.mp3";

        // noselectSong stays 0 until a picked song is copied, so Save before that only shows a
        // toast.
        if (noselectSong == 0) {
            Toast.makeText(getApplicationContext(), "Select song", Toast.LENGTH_SHORT).show();
        } else {

            // Both branches pause playback and issue the same trim command.
            if (selectSongRange == 1) {
                audioFlag = 1;

                if (player.isPlaying()) {
                    player.pause();
                }

                // Marking the state as paused keeps onResume from restarting the song while FFmpeg
                // runs, and makes the next play tap call start.
                play_stop.setText("isPause");
                btn_play.setImageResource(R.drawable.ic_btn_play);

                // With the left thumb at 83500 ms, startingTime is "00:01:23", so the trimmed file
                // holds the song from 1 min 23 s to its end.
                try {


                    // Only the start thumb is applied, through -ss. The trimmed audio runs from
                    // startingTime to the end of the song, encoded as MP3 whatever the song's
                    // format. Each path is one argument, so it may contain spaces.
                    String[] command = {"-i", input_audio_path, "-strict", "experimental", "-acodec", "libmp3lame", "-ss", startingTime, output_audio_path};
                    if (command.length != 0) {
                        fFmpegHandler.trimAudio(VideoMusicActivity.this, command, input_audio_path, output_audio_path);
                    } else {
                        Toast.makeText(VideoMusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                audioFlag = 1;

                if (player.isPlaying()) {
                    player.pause();
                }

                play_stop.setText("isPause");
                btn_play.setImageResource(R.drawable.ic_btn_play);

                try {


                    String[] command = {"-i", input_audio_path, "-strict", "experimental", "-acodec", "libmp3lame", "-ss", startingTime, output_audio_path};
                    if (command.length != 0) {
                        fFmpegHandler.trimAudio(VideoMusicActivity.this, command, input_audio_path, output_audio_path);
                    } else {
                        Toast.makeText(VideoMusicActivity.this, getString(R.string.empty_command_toast), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pauses without changing play_stop, so onResume can tell whether the song was playing before
     * and restarts it only then.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null)
            player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null && play_stop.getText().equals("isPlaying"))
            player.start();
    }

    @Override
    public void onBackPressed() {
        // The song loops, so it is stopped here or it would keep playing after the screen is left.
        super.onBackPressed();
        if (player != null)
            player.stop();
    }

    @Override
    public void setFaildResult(String msg, FFmpegHandler.Type type) {

    }

    /**
     * Both FFmpeg stages report here and are told apart by type: TRIM starts the merge, and
     * MERGE_AUDIO ends the flow.
     */
    @Override
    public void setResult(String msg, FFmpegHandler.Type type) {
        if (type.equals(FFmpegHandler.Type.TRIM)) {

            // The millisecond timestamp gives each merged video its own file name, unlike the
            // fixed audio names.
            video_output_path = makeSubAppFolder(makeAppFolder("GIFMaker"), "Video") + "/" + "Vid_" + System.currentTimeMillis() + ".mp4";

            // replace the video's audio track with the trimmed audio
            // -map 0:v:0 takes the video from the first input and -map 1:a:0 takes the audio from
            // the trimmed file. -shortest makes the output end with the shorter of the two.
            String[] command = {"-i", videoInputPath, "-i", output_audio_path, "-strict", "experimental",
                    "-vcodec", "mpeg4", "-b", "2097152", "-c", "copy", "-map", "0:v:0", "-map", "1:a:0",
                    "-shortest", video_output_path};
            fFmpegHandler.mergeAudio(VideoMusicActivity.this, command, videoInputPath, video_output_path);

        } else if (type.equals(FFmpegHandler.Type.MERGE_AUDIO)) {

            // Once the merged video exists, both audio files are passed to deleteFile and the
            // source video to deleteVideoContentUri.
            deleteFile(output_audio_path);
            deleteFile(input_audio_path);

            deleteVideoContentUri(getApplicationContext(), new File(videoInputPath));

            // The editor held in VideoEditorActivity.videoEditorActivity is finished and a new one
            // is started on video_output_path, so the editor reopens on the merged video and this
            // screen closes.
            VideoEditorActivity.videoEditorActivity.finish();
            Intent intent = new Intent(VideoMusicActivity.this, VideoEditorActivity.class);
            intent.putExtra("VideoPath", video_output_path);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void setPermissionResult(boolean hasPermission) {

    }

    /**
     * Each pick builds a new MediaPlayer after pausing and releasing the previous one. Looping is
     * on, so playback never stops by itself at the end of the song.
     */
    public void playSong(String outPath, String songTitle) {

        // The trim command reads input_audio_path, so it works on the copy that is playing.
        this.input_audio_path = outPath;
        song_name.setText(songTitle);

        // The old player is paused and released before a new one takes its place; the observer
        // reads the player field on each tick, so it follows the new one.
        if (player != null) {
            if (player.isPlaying())
                player.pause();
            player.release();
        }

        player = new MediaPlayer();
        try {

            player.setDataSource(this.input_audio_path);
            // prepare runs synchronously on the main thread; an IOException from the data source
            // or from preparing skips everything below, including the seek bar setup.
            player.prepare();
            player.setLooping(true);

            player.start();


            // Once playback has started, the thumbs are set to span the whole song in ms, and
            // playback restarts from 0 before polling begins.
            if (player.isPlaying()) {
                seekbars.setLeftProgress(0);
                seekbars.setRightProgress(player.getDuration());
                player.pause();
                player.seekTo(0);
                player.start();
                videoStateObserver.startVideoProgressObserving();
            }

            int seconds = player.getDuration() / 1000;
            int hours = seconds / 3600;
            int minutes = (seconds % 3600) / 60;
            seconds = seconds % 60;

            // The seek bar works in milliseconds, the unit of getDuration, getCurrentPosition and
            // seekTo, so thumb values go to the player unchanged.
            seekbars.setMaxValue(player.getDuration());
            seekbars.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                @Override
                public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                    // The left thumb goes to total_time and the right one to current_time, both as
                    // MM:SS; for example, thumbs at 83500 and 125000 show "01:23" and "02:05".
                    total_time.setText(getTimeForTrackFormat(leftThumb, true));
                    current_time.setText(getTimeForTrackFormat(rightThumb, true));

                    // From here on, StateObserver treats the right thumb as a stop point.
                    oneTimeFlag = 1;

                    //leftthumb video start time
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(leftThumb) % 24;
                    int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(leftThumb) % 60;
                    int second = (int) TimeUnit.MILLISECONDS.toSeconds(leftThumb) % 60;
                    // For example, 3725000 ms gives 1 h, 2 min and 5 s, so "01:02:05"; hours wrap
                    // past 24 because of % 24.
                    startingTime = String.format("%02d:%02d:%02d", hours, minutes, second);
                    Log.e(TAG, "SeekBarValueChanged startingTime: " + startingTime);

                    //rightthumb video end time
                    int durationhours = (int) TimeUnit.MILLISECONDS.toHours(rightThumb) % 24;
                    int durationmin = (int) TimeUnit.MILLISECONDS.toMinutes(rightThumb) % 60;
                    int durationsec = (int) TimeUnit.MILLISECONDS.toSeconds(rightThumb) % 60;
                    endingTime = String.format("%02d:%02d:%02d", durationhours, durationmin, durationsec);
                    Log.e(TAG, "SeekBarValueChanged endingTime: " + endingTime);

                    // If the left thumb moves while the song is playing, playback seeks to it and
                    // it becomes the new loop start. While paused, startPos is left unchanged, so
                    // the next loop returns to the older start.
                    if (startPos == leftThumb) {
                        startPos = leftThumb;
                    } else if (startPos != leftThumb) {
                        if (player.isPlaying()) {
                            player.pause();
                            player.seekTo(seekbars.getLeftProgress());
                            startPos = leftThumb;
                            seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                            player.start();
                            videoStateObserver.startVideoProgressObserving();
                        }
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats milliseconds as minutes:seconds, drops the sub-second part and does not cap minutes
     * at 59. For example, 3725000 ms gives "62:05", and 65000 ms gives "01:05" with padMinutes and
     * "1:05" without.
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean padMinutes) {
        // Convert total duration into minutes and seconds
        int minutes = timeInMills / (1000 * 60);
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;

        // Prepending 0 to minutes only when asked
        String finalTimerString = (padMinutes && minutes < 10 ? "0" : "") + minutes + ":";

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) return finalTimerString + "0" + seconds;
        return finalTimerString + seconds;
    }

    /**
     * Polling loop on the main looper: each message updates the seek bar, then observerWork runs
     * 50 ms later and queues the next message, so progress is sampled about every 50 ms for as
     * long as the loop keeps reposting.
     */
    private class StateObserver extends Handler {

        /**
         * True while a message is queued, so repeated start calls from playSong, the seek bar
         * listener and the loop-back cannot stack several polling chains.
         */
        private boolean alreadyStarted = false;

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {

                // Only logs the position as MM:SS before queuing the next tick; for example, 83500
                // ms logs "01:23".
                int seconds = player.getCurrentPosition() / 1000;
                int hours = seconds / 3600;
                int minutes = (seconds % 3600) / 60;
                seconds = seconds % 60;

                String timeLeft = String.format("%02d:%02d", minutes, seconds);
                Log.e(TAG, "run: " + timeLeft);


                startVideoProgressObserving();
            }
        };

        @Override
        public void handleMessage(Message msg) {

            // Cleared first so that observerWork or the loop-back below can queue the next tick.
            alreadyStarted = false;

            seekbars.videoPlayingProgress(player.getCurrentPosition());

            // Before any thumb moves, progress is only tracked, and setLooping alone makes the
            // song repeat.
            if (oneTimeFlag == 0) {
                postDelayed(observerWork, 50);
            } else {

                // In range mode, reaching the right thumb while playing jumps back to startPos and
                // keeps polling. If the player is paused, no tick is queued, so polling stays
                // stopped until startVideoProgressObserving is called again; the play button does
                // not call it.
                if (!player.isPlaying() || player.getCurrentPosition() >= seekbars.getRightProgress()) {
                    if (player.isPlaying()) {
                        player.pause();
                        player.seekTo(startPos);
                        seekbars.videoPlayingProgress(seekbars.getLeftProgress());
                        player.start();
                        videoStateObserver.startVideoProgressObserving();
                    }
                    seekbars.setSliceBlocked(false);
                    seekbars.removeVideoStatusThumb();
                } else {
                    postDelayed(observerWork, 50);
                }
            }
        }
    }

}
