/*
 * Compound view that inflates a trimmer layout and wires its preview, range bar, checkbox and two
 * buttons to an OnTrimVideoListener. Call setMaxDuration and setTotalDuration before setVideoURI,
 * because the initial span is derived from both. Once the video is prepared, a main-thread
 * runnable polls every 100 ms, moves the play marker and seeks back when the span end is passed.
 * The bar's listener, that runnable and Save all share the span fields.
 */
package com.belrotor.gifmaker.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.belrotor.gifmaker.R;
import com.belrotor.gifmaker.listener.OnTrimVideoListener;
import com.belrotor.gifmaker.utils.VideoSliceSeekBar;

/**
 * Video trimmer: a looping preview of the selected span, a range bar to pick the span (at most
 * the max duration long), a "remove audio" box, and Cancel / Save buttons that report to the
 * OnTrimVideoListener.
 */
public class K4LVideoTrimmerNew extends FrameLayout {

    private VideoView mVideoView;
    private VideoSliceSeekBar mTimeLineBar;
    private CheckBox mCheckRemoveAudio;

    private OnTrimVideoListener mOnTrimVideoListener;
    /**
     * All four are in milliseconds; mStartPosition and mEndPosition hold the selected span.
     */
    private int mDuration = 0;
    private int mMaxDuration;
    private int mStartPosition = 0;
    private int mEndPosition = 0;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Moves the play marker and plays the span in a loop.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int position = mVideoView.getCurrentPosition();
            // Checking >= cuts playback at the span end; with span 2000..5000, a poll at 5040
            // seeks to 2000 and the marker shows 2000.
            if (position >= mEndPosition) {
                mVideoView.seekTo(mStartPosition);
                mVideoView.start();
                position = mStartPosition;
            }
            mTimeLineBar.videoPlayingProgress(position);
            // Re-posts itself, so it keeps running until removeCallbacks in destroy or in the next
            // onPrepared.
            mHandler.postDelayed(this, 100);
        }
    };

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);

        mVideoView = findViewById(R.id.video_loader);
        mTimeLineBar = findViewById(R.id.timeLineBar);
        mCheckRemoveAudio = findViewById(R.id.checkRemoveAudio);

        findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before either button is tapped, because it is called
                // without a null check.
                mOnTrimVideoListener.cancelAction();
            }
        });

        findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideoView.pause();
                mOnTrimVideoListener.onTrimStarted();
                mOnTrimVideoListener.getPosition(mStartPosition, mEndPosition, mCheckRemoveAudio.isChecked());
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.seekTo(mStartPosition);
                mVideoView.start();
                // Removing before posting keeps a single polling loop if the video is prepared
                // again.
                mHandler.removeCallbacks(mProgressRunnable);
                mHandler.post(mProgressRunnable);
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and does not call a completion listener.
                mOnTrimVideoListener.onError("Something went wrong reason : " + what);
                return true;
            }
        });

        // Keeps the span at most mMaxDuration long: the thumb that was not dragged follows.
        mTimeLineBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                // A moved left thumb shows up as differing from mStartPosition, and then the right
                // thumb follows; otherwise the left one does. With a 5000 ms maximum and start 0,
                // dragging right to 8000 sets left to 3000. Dragging left from 0 to 1000 with
                // right at 8000 sets right to 6000.
                if (rightThumb - leftThumb > mMaxDuration) {
                    if (leftThumb != mStartPosition) {
                        rightThumb = leftThumb + mMaxDuration;
                        mTimeLineBar.setRightProgress(rightThumb);
                    } else {
                        leftThumb = rightThumb - mMaxDuration;
                        mTimeLineBar.setLeftProgress(leftThumb);
                    }
                }
                // Seeks only when the start moved, so dragging the right thumb leaves playback
                // where it is.
                if (leftThumb != mStartPosition) {
                    mVideoView.seekTo(leftThumb);
                }
                mStartPosition = leftThumb;
                mEndPosition = rightThumb;
            }
        });
    }

    /**
     * The longest span that can be selected, in seconds.
     */
    public void setMaxDuration(int maxDuration) {
        // Converted to ms to match the bar's scale, so 10 s becomes 10000.
        mMaxDuration = maxDuration * 1000;
    }

    /**
     * The length of the video, in milliseconds.
     */
    public void setTotalDuration(int totalDuration) {
        mDuration = totalDuration;
        mTimeLineBar.setMaxValue(totalDuration);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    /**
     * Loads the video into the preview and selects its start, up to the max duration.
     */
    public void setVideoURI(final Uri videoURI) {
        mStartPosition = 0;
        // Selects the first mMaxDuration ms, or the whole video if it is shorter; a 7000 ms video
        // with a 5 s maximum gets 0..5000.
        mEndPosition = Math.min(mDuration, mMaxDuration);
        mTimeLineBar.setLeftProgress(mStartPosition);
        mTimeLineBar.setRightProgress(mEndPosition);
        mVideoView.setVideoURI(videoURI);
    }

    /**
     * Stops the preview and its progress updates.
     */
    public void destroy() {
        mHandler.removeCallbacks(mProgressRunnable);
        mVideoView.stopPlayback();
    }
}
