/*
 * Every level method ends in write, which holds the class lock while it prints, formats the line,
 * trims the in-memory text and appends to the file. getLogText and clearLog use the same lock, so
 * they never see half a line. Lines logged before init reach the console and memory but not the
 * file. getLogFile must not be called before init has stored a context.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * App-wide log. Every line goes to the in-memory log text, to Android's log when console logging
 * is on, and to the log file when saving logs is on; the debug screen shows and shares them.
 */
public class Logger {
    /**
     * Kept in the app's internal files directory, next to the other app files.
     */
    private static final String LOG_FILE_NAME = "essenza.log";
    /**
     * The in-memory log keeps only the newest characters beyond this size.
     */
    private static final int MAX_LOG_TEXT_LENGTH = 200000;

    private static Context appContext;
    /**
     * Console output is on by default; saving to the file stays off until
     * setSaveLogsEnabled(true).
     */
    private static boolean consoleLoggingEnabled = true;
    private static boolean saveLogsEnabled = false;
    /**
     * Read and changed only inside static synchronized methods, so the class lock guards it.
     */
    private static final StringBuilder logText = new StringBuilder();

    /**
     * Only the first context is kept; the log file needs it.
     */
    public static synchronized void init(Context context) {
        if (appContext == null) {
            // The application context is stored rather than the given one, so no Activity is held
            // for the life of the process.
            appContext = context.getApplicationContext();
        }
    }

    public static void log(String tag, String message) {
        write(Log.DEBUG, "D", tag, message, null);
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, "V", tag, message, null);
    }

    public static void verbose(String tag, String message, Throwable throwable) {
        write(Log.VERBOSE, "V", tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, "D", tag, message, null);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        write(Log.DEBUG, "D", tag, message, throwable);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, "I", tag, message, null);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, "W", tag, message, null);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        write(Log.WARN, "W", tag, message, throwable);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, "E", tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        write(Log.ERROR, "E", tag, message, throwable);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    /**
     * For states that should never happen; logged at error priority.
     */
    public static void severe(String tag, String message) {
        // Android's log shows it as an error, while the in-memory text and the file show the
        // letter S.
        write(Log.ERROR, "S", tag, message, null);
    }

    public static synchronized boolean isConsoleLoggingEnabled() {
        return consoleLoggingEnabled;
    }

    public static synchronized void setConsoleLoggingEnabled(boolean enabled) {
        consoleLoggingEnabled = enabled;
    }

    public static synchronized boolean isSaveLogsEnabled() {
        return saveLogsEnabled;
    }

    public static synchronized void setSaveLogsEnabled(boolean enabled) {
        saveLogsEnabled = enabled;
    }

    public static File getLogFile() {
        return new File(appContext.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * The saved log file while saving logs is on, otherwise the in-memory log of this run.
     */
    public static synchronized CharSequence getLogText() {
        // A file left over from an earlier run is ignored while saving is off; the in-memory text
        // of this run is returned instead.
        if (saveLogsEnabled && getLogFile().exists()) {
            try {
                return FileUtils.readFileToString(getLogFile(), "UTF-8");
            } catch (IOException e) {
                // Returned as text instead of thrown, so the screen that shows the log shows the
                // failure.
                return "Error reading the log file: " + e.getMessage();
            }
        }

        return logText.toString();
    }

    /**
     * Empties the in-memory log and deletes the log file.
     */
    public static synchronized void clearLog() {
        logText.setLength(0);
        // getLogFile needs the stored context, so before init only the in-memory text is cleared.
        if (appContext != null) {
            getLogFile().delete();
        }
    }

    private static synchronized void write(int priority, String level, String tag, String message, Throwable throwable) {
        String text = throwable != null ? message + "\n" + Log.getStackTraceString(throwable) : message;

        if (consoleLoggingEnabled) {
            // String.valueOf turns a null message into "null", because Log.println needs a
            // non-null message.
            Log.println(priority, tag, String.valueOf(text));
        }

        // Each line is the timestamp, then the level letter and tag joined by "/", a colon, and
        // the text.
        String line = String.format("%s %s/%s: %s\n",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()), level, tag, text);

        logText.append(line);
        // Keeps only the newest characters. For example, at 200050 characters the first 50 are
        // deleted, which can cut the oldest line in the middle.
        if (logText.length() > MAX_LOG_TEXT_LENGTH) {
            logText.delete(0, logText.length() - MAX_LOG_TEXT_LENGTH);
        }

        if (saveLogsEnabled && appContext != null) {
            appendToLogFile(line);
        }
    }

    private static void appendToLogFile(String line) {
        try {
            // The true argument appends to the file. The writer is opened and closed for each
            // line, so nothing stays buffered between calls.
            FileWriter writer = new FileWriter(getLogFile(), true);
            try {
                writer.write(line);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // This calls Log.e directly, since error would call write again and try the same file.
            Log.e("Logger", "Error writing the log file.", e);
        }
    }
}
