// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg), which is not served here: return codes,
// log tag and the one process-wide log callback that FFmpeg hands Debian's ffmpeg's stderr lines to.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile LogCallback logCallback;

    /** Replaces the callback of any earlier call; null turns the log hand-over off. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(long executionId, String text) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(executionId, text));
        }
    }
}
