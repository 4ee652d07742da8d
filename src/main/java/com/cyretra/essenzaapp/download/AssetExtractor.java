package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files bundled in the APK's assets and copies the bundled tutorial into files/tutorial/,
 * where downloaded tutorials are unzipped too.
 */
public class AssetExtractor {
    private static final String TUTORIAL_ASSET_DIRECTORY = "tutorial";

    /**
     * Puts the bundled tutorial in place on the first start, while files/tutorial/ is empty.
     */
    public static void init(Context context) {
        if (!FileUtility.hasFiles(getTutorialDirectory(context).getPath())) {
            try {
                extractTutorialFiles(context);
            } catch (IOException e) {
                Logger.error("AssetExtractor", "Error extracting the bundled tutorial files.", e);
            }
        }
    }

    /**
     * Reads an asset as UTF-8 text; returns null if it cannot be read. Needs no init.
     */
    public static String readAssetAsString(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error("AssetExtractor", "Error reading asset " + assetName, e);
            return null;
        }
    }

    /**
     * Copies every file of assets/tutorial/ into files/tutorial/, replacing files of the same name.
     */
    public static void extractTutorialFiles(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        File tutorialDirectory = getTutorialDirectory(context);

        for (String fileName : assets.list(TUTORIAL_ASSET_DIRECTORY)) {
            InputStream in = assets.open(TUTORIAL_ASSET_DIRECTORY + "/" + fileName);
            try {
                FileUtils.copyInputStreamToFile(in, new File(tutorialDirectory, fileName));
            } finally {
                in.close();
            }
        }
    }

    private static File getTutorialDirectory(Context context) {
        return new File(FileUtility.getFilesDirectory(context), "tutorial");
    }
}
