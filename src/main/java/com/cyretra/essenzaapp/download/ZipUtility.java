package com.cyretra.essenzaapp.download;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtility {
    /**
     * Extracts every entry of the zip into destDirectory, keeping the entries' paths.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws ZipException {
        new ZipFile(zipFilePath).extractAll(destDirectory);
    }
}
