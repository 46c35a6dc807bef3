// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg), which is not served here: runs Debian's
// ffmpeg (/usr/bin/ffmpeg) with the same arguments in a background thread, hands each stderr line
// (split at \r and \n) to Config's log callback and posts the exit code to the UI thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final AtomicLong nextExecutionId = new AtomicLong(3000);

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = nextExecutionId.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = runFFmpeg(executionId, arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.apply(executionId, returnCode);
                        }
                    }
                });
            }
        }, "mobile-ffmpeg-" + executionId);
        thread.setDaemon(true);
        thread.start();
        return executionId;
    }

    private static int runFFmpeg(long executionId, String[] arguments) {
        List<String> cmd = new ArrayList<String>();
        // Unlike mobile-ffmpeg, which runs its bundled FFmpeg inside the app's process, this stub
        // starts /usr/bin/ffmpeg as a child process and puts -nostdin ahead of the caller's
        // arguments.
        cmd.add(FFMPEG);
        cmd.add("-nostdin");
        for (String argument : arguments) {
            cmd.add(argument);
        }
        Process process;
        try {
            process = new ProcessBuilder(cmd).start();
        } catch (IOException e) {
            Log.e(Config.TAG, "Can not start " + FFMPEG + ": " + e);
            Config.log(executionId, "Can not start " + FFMPEG + ": " + e);
            return 1;
        }
        try {
            process.getOutputStream().close();
        } catch (IOException ignored) {
        }
        final InputStream stdout = process.getInputStream();
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    while (stdout.read(buffer) != -1) {
                        // not used: mobile-ffmpeg hands on only the log (stderr)
                    }
                } catch (IOException ignored) {
                }
            }
        }, "mobile-ffmpeg-stdout-" + executionId);
        drain.setDaemon(true);
        drain.start();

        InputStream stderr = new BufferedInputStream(process.getErrorStream());
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int c;
            while ((c = stderr.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    emit(executionId, line);
                } else {
                    line.write(c);
                }
            }
        } catch (IOException e) {
            Log.e(Config.TAG, "Reading ffmpeg's log failed: " + e);
        }
        emit(executionId, line);
        try {
            int exitCode = process.waitFor();
            drain.join();
            return exitCode;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    private static void emit(long executionId, ByteArrayOutputStream line) {
        if (line.size() > 0) {
            String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
            line.reset();
            Config.log(executionId, text);
        }
    }
}
