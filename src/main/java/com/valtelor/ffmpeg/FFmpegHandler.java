/*
 * Runs mobile-ffmpeg jobs for an Android activity: it scales, reverses, merges and speeds up video
 * with commands it builds itself, and runs commands the caller supplies for trimming, text,
 * filters, audio and GIF export. Each public operation checks storage permission, reads the
 * input's duration, reports the permission result, shows a non-cancelable progress dialog and
 * starts the job without blocking the caller. A log callback registered with Config turns FFmpeg's
 * "time=" status lines into a percentage in the dialog. When FFmpeg exits, the dialog is dismissed
 * and the callback gets either the output path or a failure text, tagged with a Type value. The
 * progressDialog field and Config's log callback are shared by every job.
 */
package com.valtelor.ffmpeg;

import android.Manifest;
import android.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FFmpegHandler {


    /**
     * Used only by generateList's debug lines; the job logs go out under Config.TAG instead.
     */
    private static final String TAG = "FFmpegHandler";
    /**
     * Receiver for every outcome. Each operation calls it without a null check: first
     * setPermissionResult, then, once the job ends, exactly one of setResult or setFaildResult.
     */
    public FFmpegHandlerCallback fFmpegHandlerCallback;
    /**
     * Holds the dialog created by the latest showProgress. The progress updates and
     * dismissProgress act on whatever this field holds when they run, not on the dialog of a
     * particular job.
     */
    public ProgressDialog progressDialog;

    /**
     * The callback is stored as given and is called on both the success and the failure paths, so
     * it must not be null.
     */
    public FFmpegHandler(FFmpegHandlerCallback fFmpegHandlerCallback) {
        this.fFmpegHandlerCallback = fFmpegHandlerCallback;
    }

    /**
     * Shrinks the video at inputPath to 480 pixels wide and writes it to scaledVideoPath. On
     * success the callback gets scaledVideoPath with Type.SCALE. If permission is missing, nothing
     * runs and only setPermissionResult(false) is called.
     */
    public void scaleVideo(final Activity activity, String inputPath, final String scaledVideoPath) {
        if (checkPermission(activity)) {
            // scale=480:-2 keeps the aspect ratio and rounds the height to an even number, which
            // libx264 needs for its default pixel format; 1280x720 becomes 480x270. -y overwrites
            // an existing output. Each path is one argument, so it may contain spaces.
            String[] command = {"-y", "-i", inputPath, "-strict", "experimental", "-filter:v", "scale=480:-2", "-c:v", "libx264", "-preset", "ultrafast", scaledVideoPath};
            // The duration is read once, before the job starts, and the log callback captures it
            // as the denominator of the progress percentage. It plays no part in the FFmpeg
            // command.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            // This reports true before the job has even started, so callers learn the job is under
            // way now and get its outcome later through setResult or setFaildResult.
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);
            // executeAsync returns at once. The ExecuteCallback runs a single time, when FFmpeg
            // exits, with Config.RETURN_CODE_SUCCESS, Config.RETURN_CODE_CANCEL or some other
            // code.
            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    // All three branches dismiss the dialog before reporting, so the callback
                    // never sees a result while the blocking dialog is still on screen.
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // On success the message argument is the output path, not a text, which
                        // lets the receiver open the new file straight away.
                        fFmpegHandlerCallback.setResult(scaledVideoPath, Type.SCALE);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.SCALE);
                    } else {
                        // Any code other than success or cancel lands here. A return code of 1,
                        // for example, is reported as "Async command execution failed with
                        // returnCode=1."
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.SCALE);
                    }
                }
            });
            // Config keeps one log callback for the whole process, so this replaces the one set by
            // any earlier operation. This callback is then the one that receives the log lines of
            // the current job.
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    // Every FFmpeg log line is copied to Logcat at error level, whatever its own
                    // level is.
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    // Only FFmpeg's periodic status lines carry "time="; other log lines only
                    // reach Logcat. The last occurrence in the line is the one parsed.
                    if (string.contains("time=")) {
                        // The log callback runs off the UI thread, and dialog widgets may only be
                        // changed on the UI thread, so the update is posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the timestamp after "time=" is the current encoding position
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                // Worked example: a 20000 ms input whose status line reads
                                // time=00:00:05.00 gives 5000 / 20000.0 * 100 = 25.0, which is
                                // cast to 25 and shown as "Please wait...25%". If durationInMs is
                                // 0, the division yields Infinity, which casts to
                                // Integer.MAX_VALUE and shows 100%, or NaN, which casts to 0.
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                // The status time can pass the measured duration, for instance
                                // through rounding at the end, so the percentage is capped at 100.
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            // No command is built, no dialog is shown and no ExecuteCallback will follow.
            // checkPermission may have started a permission request, and the caller has to call
            // the operation again once that request is granted.
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }


    /**
     * Writes the video at inputPath with its frames in reverse order to reversePath and reports
     * Type.REVERSE. Apart from the command, the flow is the same as in scaleVideo.
     */
    public void reverseVideo(final Activity activity, String inputPath, final String reversePath) {

        if (checkPermission(activity)) {
            // FFmpeg's reverse filter buffers every frame of the input before emitting any, so
            // memory use grows with clip length. Only video is reversed; an audio stream is
            // written in its original order. As in scaleVideo, -y overwrites an existing output
            // and the paths may contain spaces.
            String[] command = {"-y", "-i", inputPath, "-vf", "reverse", "-c:v", "libx264", "-preset", "ultrafast", reversePath};
            // Used only for the progress percentage, as in scaleVideo.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);
            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // The success message is reversePath, the output FFmpeg was told to write.
                        fFmpegHandlerCallback.setResult(reversePath, Type.REVERSE);

                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.REVERSE);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.REVERSE);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            // Permission is missing, so no FFmpeg job is started and only false is reported.
            fFmpegHandlerCallback.setPermissionResult(false);
        }

    }

    /**
     * Joins two fixed files from the app's external files directory into mergePath and reports
     * Type.MERGE. inputPath does not end up in the output at all; it only supplies the duration
     * used for the progress percentage.
     */
    public void mergeVideo(final Activity activity, String inputPath, final String mergePath) {

        if (checkPermission(activity)) {
            // The inputs are always scale.mp4 and revrse.mp4 under getExternalFilesDir(null), in
            // that order, so the list holds the scaled clip followed by the reversed one. Both
            // files must already exist, for instance from earlier scaleVideo and reverseVideo
            // calls that wrote to those names.
            String[] paths = {activity.getExternalFilesDir(null) + "/scale.mp4", activity.getExternalFilesDir(null) + "/revrse.mp4"};


            // Writes the two paths to a temporary list file in concat format. If the file cannot
            // be written, the result is "/", and the command then runs with that path as its list.
            String txtPath = generateList(paths);
            // The concat demuxer reads the list, and -safe 0 lets it accept the absolute paths
            // written there. -c copy joins the streams without re-encoding, so both files need
            // matching codecs and stream parameters. As in scaleVideo, -y overwrites an existing
            // output and the paths may contain spaces.
            String[] command = {"-y", "-f", "concat", "-safe", "0", "-i", txtPath, "-c", "copy", mergePath};

            // Taken from inputPath alone, so the percentage is measured against the length of that
            // one clip and not the combined length of both.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // On success the callback receives mergePath, the last argument of the
                        // command.
                        fFmpegHandlerCallback.setResult(mergePath, Type.MERGE);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.MERGE);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.MERGE);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }

    /**
     * Makes the video at inputPath play twice as fast and writes it to outputPath, then reports
     * Type.SPEED. The input must have an audio stream, because the filter graph reads [0:a].
     */
    public void speedVideo(final Activity activity, String inputPath, final String outputPath) {
        if (checkPermission(activity)) {
            // setpts=0.5*PTS halves every video timestamp and atempo=2.0 plays the audio at double
            // tempo, so a 60 s clip becomes 30 s long. The two -map options keep only the filtered
            // [v] and [a] streams. The video is re-encoded as mpeg4 at 2097 kbit/s and 60 fps, and
            // -y overwrites an existing output.
            String[] command = {"-y", "-i", inputPath, "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b:v", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            // This is the duration of the original input, and the log callback divides by it as in
            // scaleVideo.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        fFmpegHandlerCallback.setResult(outputPath, Type.SPEED);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.SPEED);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.SPEED);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }


    }

    /**
     * Runs a command the caller has built in full. outputPath is never added to the command; it is
     * only handed back through setResult with Type.TRIM, so it must match the output named in the
     * command.
     */
    public void trimVideo(final Activity activity, String[] command, String inputPath, final String outputPath) {

        if (checkPermission(activity)) {

            // inputPath is used only here, to measure the duration for the progress percentage;
            // the command must name the input itself.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // Reports outputPath as given, whether or not the command actually wrote
                        // to that path.
                        fFmpegHandlerCallback.setResult(outputPath, Type.TRIM);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.TRIM);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.TRIM);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }

    /**
     * Runs the caller's own command and reports outputPath with Type.TEXT. As with trimVideo, the
     * command must name both the input and outputPath itself.
     */
    public void addTextToVideo(final Activity activity, String[] command, String inputPath, final String outputPath) {
        if (checkPermission(activity)) {
            // The duration of inputPath is the denominator for the progress percentage and nothing
            // more.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // The path passed in is reported back unchanged on success.
                        fFmpegHandlerCallback.setResult(outputPath, Type.TEXT);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.TEXT);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.TEXT);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }

    /**
     * Runs a command the caller supplies and reports the result as Type.SPEED, the same tag
     * speedVideo uses. The receiver therefore cannot tell the two apart by type, only by the path
     * it gets back.
     */
    public void speedVideoAll(final Activity activity, String[] command, String inputPath, final String outputPath) {

        if (checkPermission(activity)) {

            // Measured on the input. If the command changes the playback speed, the status time
            // and this duration move at different rates, and the percentage follows from that.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // The reported path is the outputPath argument, not anything read back
                        // from the command.
                        fFmpegHandlerCallback.setResult(outputPath, Type.SPEED);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.SPEED);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.SPEED);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }

    /**
     * Runs the caller's command and reports Type.REVERSE, the same tag reverseVideo uses;
     * otherwise it follows the same flow as trimVideo.
     */
    public void reverseVideoAll(final Activity activity, String[] command, String inputPath, final String outputPath) {

        if (checkPermission(activity)) {

            // The denominator for the percentage shown in the progress dialog.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // On success the receiver gets the same outputPath string that was passed
                        // in.
                        fFmpegHandlerCallback.setResult(outputPath, Type.REVERSE);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.REVERSE);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.REVERSE);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }


    /**
     * Runs the caller's audio command and reports Type.TRIM, the same tag trimVideo uses. The
     * duration still comes from VideoUtilsControl.getDuration on inputPath.
     */
    public void trimAudio(final Activity activity, String[] command, String inputPath, final String outputPath) {
        if (checkPermission(activity)) {

            // As elsewhere, the duration feeds only the progress percentage.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        fFmpegHandlerCallback.setResult(outputPath, Type.TRIM);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        // Here the log line is written before the dismissal, unlike the other
                        // branches. Both steps only queue or write output, so this order changes
                        // nothing the callback sees.
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        dismissProgress(activity);
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.TRIM);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.TRIM);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }

    }

    /**
     * Same contract as trimVideo, reported as Type.MERGE_AUDIO.
     */
    public void mergeAudio(final Activity activity, String[] command, String inputPath, final String outputPath) {

        // As in every operation, the permission check comes first and gates everything below it.
        if (checkPermission(activity)) {
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // Only the success callback carries outputPath; the other two branches
                        // pass a text explaining what went wrong.
                        fFmpegHandlerCallback.setResult(outputPath, Type.MERGE_AUDIO);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.MERGE_AUDIO);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.MERGE_AUDIO);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }

    /**
     * Runs the caller's filter command and reports outputPath with Type.FILTER. The caller must
     * build the command so that its output is outputPath.
     */
    public void filterVideo(final Activity activity, String[] command, String inputPath, final String outputPath) {


        if (checkPermission(activity)) {
            // Read before the job starts and used only for the progress percentage.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        // The receiver is told the job succeeded only after the dialog dismissal
                        // has been queued.
                        fFmpegHandlerCallback.setResult(outputPath, Type.FILTER);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.FILTER);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.FILTER);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }

                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }
    }

    /**
     * Runs the caller's GIF export command and reports outputPath with Type.GIF. The duration of
     * the source video at inputPath drives the progress percentage.
     */
    public void exportAsgIF(final Activity activity, String[] command, String inputPath, final String outputPath) {

        if (checkPermission(activity)) {
            // Captured by the log callback below as the progress denominator.
            final long durationInMs = VideoUtilsControl.getDuration(activity, Uri.parse(inputPath));
            fFmpegHandlerCallback.setPermissionResult(true);
            showProgress(activity);

            FFmpeg.executeAsync(command, new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        dismissProgress(activity);
                        Log.i(Config.TAG, "Async command execution completed successfully.");
                        fFmpegHandlerCallback.setResult(outputPath, Type.GIF);
                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        // The log line comes before the dismissal here, as in trimAudio; both are
                        // only queued or written, so nothing changes.
                        Log.i(Config.TAG, "Async command execution cancelled by user.");
                        dismissProgress(activity);
                        fFmpegHandlerCallback.setFaildResult("Async command execution cancelled by user.", Type.GIF);
                    } else {
                        dismissProgress(activity);
                        Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                        fFmpegHandlerCallback.setFaildResult(String.format("Async command execution failed with returnCode=%d.", returnCode), Type.GIF);
                    }
                }
            });
            Config.enableLogCallback(new LogCallback() {
                @Override
                public void apply(LogMessage message) {
                    Log.e(Config.TAG, message.getText());
                    final String string = message.getText();
                    if (string.contains("time=")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long progressTime = VideoUtilsControl.progressDurationInMs(string.substring(string.lastIndexOf("time=") + 5, string.lastIndexOf("time=") + 16));
                                double progressPercentage = (progressTime / (double) durationInMs) * 100;
                                int progressPercentage2 = (int) progressPercentage;
                                if (progressPercentage2 >= 100) {
                                    progressDialog.setMessage("Please wait...100%");
                                } else {
                                    progressDialog.setMessage("Please wait..." + progressPercentage2 + "%             ");

                                }
                            }
                        });
                    }
                }
            });
        } else {
            fFmpegHandlerCallback.setPermissionResult(false);
        }

    }


    /**
     * Tags each result with the operation that produced it. SPEED, REVERSE and TRIM are each
     * shared by two methods, so a receiver that needs to tell them apart has to look at the
     * returned path.
     */
    public enum Type {
        OVERLAY, SCALE, REVERSE, MERGE, SPEED, TEXT, FILTER, GIF, MERGE_AUDIO, TRIM,
    }

    /**
     * Implemented by the caller. All three methods may be called from outside the UI thread: the
     * result methods run wherever FFmpeg's ExecuteCallback runs, and setPermissionResult runs on
     * the caller's thread.
     */
    public interface FFmpegHandlerCallback {
        /**
         * message is the output path that was passed to the operation.
         */
        void setResult(String message, Type type);

        /**
         * message is a text for the user or the log, either the cancellation notice or a text that
         * carries FFmpeg's return code.
         */
        void setFaildResult(String message, Type type);

        /**
         * true means a job is about to start. false means no job will run and neither result
         * method will be called for this request.
         */
        void setPermissionResult(boolean isGranted);
    }

    // writes a concat demuxer list file and returns its path, or "/" on failure
    private static String generateList(String[] paths) {
        // Declared outside the try so that the finally block can still close the writer when a
        // write throws partway through.
        Writer writer = null;
        try {
            // File.createTempFile picks a unique name that starts with "ffmpeg-list" in the
            // default temporary directory, so calls made one after another do not overwrite each
            // other's lists.
            final File temp = File.createTempFile("ffmpeg-list", ".txt");
            // No charset is given, so the platform default is used to encode the paths written to
            // the list.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp)));
            for (final String path : paths) {
                // Each entry is one concat-demuxer line, for example file
                // '/storage/.../scale.mp4'. The single quotes keep any spaces in the path inside
                // one entry.
                writer.write("file '" + path + "'\n");
                Log.d(TAG, "Writing to list file: file '" + path + "'");
            }
            // The writer must be closed, which flushes the buffered lines, before the path is
            // returned; otherwise FFmpeg could read a list that is empty or cut short.
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Wrote list file to " + temp.getAbsolutePath());
            return temp.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            // This second close does nothing after a successful close above; it releases the
            // stream only on the path where a write threw.
            if (writer != null) try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the operation may go ahead. It returns false right after asking the user
     * for storage permissions; the answer comes later, through the activity's own
     * permission-result handling, not through this method.
     */
    public boolean checkPermission(Activity activity) {
        // Before Android 6.0 (API 23) permissions are granted at install time, so no runtime check
        // is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A request is made only when both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE report
        // not granted. If either one is granted, the method returns true.
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int REQUEST_ID_MULTIPLE_PERMISSIONS = 1111;
            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The request runs asynchronously, and the user's answer is delivered to the activity
            // with request code 1111.
            activity.requestPermissions(permission, REQUEST_ID_MULTIPLE_PERMISSIONS);

            return false;

        } else {
            return true;
        }

    }


    /**
     * Builds a new dialog on the UI thread and stores it in progressDialog, replacing whatever the
     * field held before. runOnUiThread runs the code at once when the caller is already on the UI
     * thread.
     */
    public void showProgress(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Video Progressing...");
                // Back presses and outside taps cannot close the dialog, so it stays until
                // dismissProgress runs for the job.
                progressDialog.setCancelable(false);
                ProgressBar progressBar = new ProgressBar(activity);
                // mutate() gives this drawable its own state, so the white tint below does not
                // spread to other progress bars that share the same drawable.
                Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
                // R here is android.R, so the color used is the platform's built-in white.
                drawable.setColorFilter(ContextCompat.getColor(activity, R.color.white), PorterDuff.Mode.SRC_IN);
                progressDialog.setIndeterminateDrawable(drawable);
                progressDialog.show();

            }
        });
    }

    /**
     * Can be called from any thread. It does nothing if showProgress has not yet stored a dialog
     * or if that dialog is already gone.
     */
    public void dismissProgress(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes a second dismissal harmless, for instance when two
                // jobs end one after the other.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }


}
