/*
 * Small file helpers: create a directory path, test whether a directory has any entries, and
 * return the app's private files directory.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;

import java.io.File;

public class FileUtility {

    public static void createDirectory(String filePath) {
        File directory = new File(filePath);
        // mkdirs also creates missing parent directories. Its result is ignored, so a failure, or
        // a regular file already at the path, passes silently.
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
    }

    public static boolean hasFiles(String path) {
        File target = new File(path);
        // listFiles returns null when the path is not a directory or an I/O error occurs, so the
        // null test must come before the length check.
        return target.exists() && target.isDirectory() && target.listFiles() != null && target.listFiles().length > 0;
    }

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }
}
