// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg), which is not served here: the callback
// that FFmpeg.executeAsync calls on the UI thread once Debian's ffmpeg has ended.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
