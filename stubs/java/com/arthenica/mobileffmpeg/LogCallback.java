// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg), which is not served here: receives each
// line that Debian's ffmpeg writes to stderr, on the job's background thread.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
