package com.fenvolia.module;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records lines with their time in logcat and in a log file in the app's files directory. The
 * file is only appended to, never trimmed.
 */
public class Logger {
    private static final String TAG = "Logger";
    private static final String FILE_NAME = "app_log.txt";

    /**
     * Synchronized, because the location service logs from its network thread as well.
     */
    public static synchronized void log(Context context, String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message;
        Log.d(TAG, line);
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Could not write the log file: " + e.getMessage());
        }
    }
}
