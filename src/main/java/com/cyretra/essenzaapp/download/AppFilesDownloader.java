/*
 * Runs the app's file sync on one background thread. It derives a set of directories under the
 * app's files directory, then decides whether the tutorial zip, two fixed-name images, the
 * partner-client assets and the modules need fetching, and queues each fetch on the shared Volley
 * queue. Each decision compares the current payload with the initial payload, with paths recorded
 * in preferences, with the asset version cache and with the files on disk. Tutorial and image
 * completions unpack or rename in their own listeners and post EventBus events, while asset and
 * module completions go to callbacks from DownloadParams. A module's zip is later turned into a
 * runnable directory by processModuleZip, and module and asset readiness reach their listeners on
 * the main thread.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyretra.essenzaapp.support.timeout.TutorialReadyEvent;
import com.cyretra.essenzaapp.support.timeout.DrawerImageReadyEvent;
import com.cyretra.essenzaapp.support.timeout.HeroImageReadyEvent;
import com.cyretra.essenzaapp.data.models.core.Asset;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.request.FileDownloadRequest;
import com.cyretra.essenzaapp.common.OperationResult;

import de.greenrobot.event.EventBus;
import net.lingala.zip4j.exception.ZipException;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

public class AppFilesDownloader {

    /**
     * Supplies the context, request queue, callbacks, listeners and shared asset version cache;
     * initDirectories rejects a null value.
     */
    private final DownloadParams params;
    /**
     * Set by initDirectories on the worker thread. Each derived directory below is this path plus
     * a name ending in '/', so later code appends a file name or relative path directly.
     */
    private String filesDirectory;
    private String modulesBeingDownloadedDirectory;
    private String runnableModulesDirectory;
    private String assetsDirectory;
    private String tutorialDirectory;
    private String tutorialBeingDownloadedDirectory;
    private String imagesDirectory;

    /**
     * Module ids whose zip download this instance has already queued, so a payload listing the
     * same module id twice queues it only once. Ids are never removed.
     */
    private HashSet<Integer> queuedModuleIds;

    private AppFilesDownloader(DownloadParams params) {
        this.params = params;
        this.queuedModuleIds = new HashSet<>();
    }

    /**
     * Returns as soon as the background thread starts, so downloads are still under way when the
     * caller gets the instance. processModuleZip on the result relies on the directory fields that
     * thread sets.
     */
    public static AppFilesDownloader create(DownloadParams params) {
        AppFilesDownloader obj = new AppFilesDownloader(params);
        obj.startDownloads();
        return obj;
    }

    /**
     * Empties the client asset directory on a new thread and leaves the directory itself in place.
     * onFinished runs on that same thread in every case, including after an IOException, so the
     * callback is not on the main thread.
     */
    public static void deleteClientSpecificFilesInBackground(final Context context, final Runnable onFinished) {
        Runnable dirDeleter = new Runnable() {
            @Override
            public void run() {
                // Assets
                try {
                    String assetsDirectory = FileUtility.getFilesDirectory(context).getPath() + "/assets/client/";
                    File assetsDir = new File(assetsDirectory);
                    if (assetsDir.exists() && assetsDir.isDirectory()) {
                        // cleanDirectory removes only the contents, and a missing path or a plain
                        // file is skipped without error.
                        FileUtils.cleanDirectory(assetsDir);
                    }
                } catch (IOException e) {
                    Logger.error("Essenza.FilesDownloadUtility", "IO Error in FilesDownloadUtility.deleteClientSpecificFilesInBackground", e);
                    CrashReporter.logException(e);
                } finally {
                    onFinished.run();
                }
            }
        };
        Thread workerThread = new Thread(dirDeleter);
        workerThread.start();
    }

    /**
     * initDirectories must run first because every later step builds its paths from the fields it
     * sets. Only IOException is caught, from initDirectories or from deleting an old module
     * directory in downloadModules, and it skips every step that had not run yet.
     */
    private void startDownloads() {
        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    initDirectories();

                    // Tutorial
                    downloadTutorial();

                    // Hero image
                    downloadImage(PayloadRepository.getPayload().getAppSettings().getAndroidHeroImageFileLocation(),
                            PayloadRepository.getInitialPayload().getAppSettings().getAndroidHeroImageFileLocation(),
                            "hero.png", "HERO_IMAGE_PATH_CURRENTLY_DOWNLOADED");

                    // Drawer header image
                    downloadImage(PayloadRepository.getPayload().getAppSettings().getLeftNavHeaderImageFileLocation(),
                            PayloadRepository.getInitialPayload().getAppSettings().getLeftNavHeaderImageFileLocation(),
                            "drawer_header.png", "DRAWER_HEADER_IMAGE_PATH_CURRENTLY_DOWNLOADED");

                    // PartnerClientAssets
                    downloadAssets();

                    // PartnerClient Modules
                    downloadModules();
                } catch (IOException e) {
                    Logger.error("Essenza.FilesDownloadUtility", "IO Error in FilesDownloadUtility.", e);
                    CrashReporter.logException(e);
                }
            } // end run()
        };
        Thread workerThread = new Thread(downloadTask);
        workerThread.start();
    } // end startDownloads()

    /**
     * Both checks throw IllegalArgumentException, which the catch in startDownloads does not
     * handle. For example, a files directory of /data/files gives /data/files/tutorial/ and
     * /data/files/runnableModules/.
     */
    private void initDirectories() throws IOException {
        if (params == null) {
            throw new IllegalArgumentException("params can not be null");
        }
        if (params.getContext() == null) {
            throw new IllegalArgumentException("params.getContext() can not be null");
        }
        filesDirectory = FileUtility.getFilesDirectory(params.getContext()).getPath();
        modulesBeingDownloadedDirectory = filesDirectory + "/modulesBeingDownloaded/";
        runnableModulesDirectory = this.filesDirectory + "/runnableModules/";
        assetsDirectory = filesDirectory + "/assets/";
        tutorialDirectory = filesDirectory + "/tutorial/";
        tutorialBeingDownloadedDirectory = filesDirectory + "/tutorialBeingDownloaded/";
        imagesDirectory = filesDirectory + "/images/";
        // Creates all six directories and may then wipe a stale asset folder, so it must come
        // after the path assignments.
        createDirectories();
    }

    // BEGIN: Tutorial

    private void downloadTutorial() {
        // Fetches the tutorial zip into a staging directory and unpacks it into the tutorial
        // directory. When nothing needs fetching, including when the payload has no tutorial path,
        // the ready event is posted at once.
        Logger.debug("Essenza.FilesDownloadUtility", "In downloadTutorial()");

        if (!doesTutorialNeedDownload()) {
            Logger.debug("Essenza.FilesDownloadUtility", "Tutorial doesn't need downloaded, exiting downloadTutorial()");
            postTutorialReadyEvent();
            return;
        }

        // The readiness flag is cleared before queueing. Only a successful unpack posts the ready
        // event again; a download or unpack failure is just logged.
        TutorialReadyEvent.tutorialReady = false;

        final String tutorialZipFilePath = PayloadRepository.getPayload().getAppSettings().getHelpTutorialZipFileLocation();
        String fullTutorialZipUrl = PayloadRepository.getPayload().getFileServerUrl() + tutorialZipFilePath;
        // Only the last segment of the payload path is used as the saved name, so 'help/tut.zip'
        // is stored as tutorialBeingDownloaded/tut.zip.
        final File zipFile = new File(tutorialBeingDownloadedDirectory + tutorialZipFilePath);
        params.getRequestQueue().add(new FileDownloadRequest(
                tutorialZipFilePath, fullTutorialZipUrl, tutorialBeingDownloadedDirectory, zipFile.getName(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The old tutorial is cleared before unzipping. If the unzip then
                            // throws, the directory stays empty and the preference is not updated,
                            // so doesTutorialNeedDownload asks for a fresh download on the next
                            // run.
                            FileUtils.cleanDirectory(new File(tutorialDirectory));
                            File newFile = new File(tutorialBeingDownloadedDirectory, zipFile.getName());
                            ZipUtility.unzip(newFile.getAbsolutePath(), tutorialDirectory);
                            // The zip is removed once unpacked, so only the unpacked files remain.
                            newFile.delete();
                            // doesTutorialNeedDownload compares this stored response string with
                            // the payload path on later runs.
                            PreferenceStore.putString("TUTORIAL_ZIP_PATH_CURRENTLY_DOWNLOADED", response);
                            postTutorialReadyEvent();
                        } catch (Exception e) {
                            Logger.error("Essenza.FilesDownloadUtility", "Error post-processing tutorial zip file.", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("Essenza.FilesDownloadUtility", "Error downloading tutorial! Message: " + error.getMessage(), error.getCause());
                    }
                }));
    }

    private void postTutorialReadyEvent() {
        EventBus.getDefault().post(new TutorialReadyEvent());
    }

    /**
     * The checks run in this order. No payload path gives false. An empty tutorial directory gives
     * true, even when the path equals the initial payload's. A path equal to the initial payload's
     * gives false. Otherwise the result is false only if the preference already holds this path.
     * Example: initial a.zip and current b.zip give false when b.zip is stored, and true when
     * a.zip or nothing is stored. Comparisons ignore case.
     */
    private boolean doesTutorialNeedDownload() {
        boolean doesNeedDownload = true;
        String currentPayloadTutorialFileName = PayloadRepository.getPayload().getAppSettings().getHelpTutorialZipFileLocation();
        String initialPayloadTutorialFileName = PayloadRepository.getInitialPayload().getAppSettings().getHelpTutorialZipFileLocation();

        if (currentPayloadTutorialFileName == null || currentPayloadTutorialFileName.isEmpty()) {
            Logger.debug("Essenza.FilesDownloadUtility", "There is no zip file path, we can't download anything. Exiting doesTutorialNeedDownloaded(false).");
            doesNeedDownload = false;
        } else if (!FileUtility.hasFiles(tutorialDirectory)) {
            Logger.debug("Essenza.FilesDownloadUtility", "There are no files in the tutorial directory," +
                    " it needs downloaded. Exiting doesTutorialNeedDownloaded(true).");
            // Just return out that it needs downloaded.
            doesNeedDownload = true;
        } else if (currentPayloadTutorialFileName.equalsIgnoreCase(initialPayloadTutorialFileName)) {
            String tutorialZipPathCurrentlyDownloaded = PreferenceStore.getString("TUTORIAL_ZIP_PATH_CURRENTLY_DOWNLOADED");
            // The current path equals the initial one but a different path is recorded, so the
            // downloaded tutorial is replaced by files extracted from the bundled assets instead
            // of downloading. With no record, the files on disk are kept.
            if (tutorialZipPathCurrentlyDownloaded != null && !tutorialZipPathCurrentlyDownloaded.equalsIgnoreCase(currentPayloadTutorialFileName)) {
                Logger.debug("Essenza.FilesDownloadUtility", "doesTutorialNeedDownloaded: " +
                        "Special case for (most likely) sandbox log out. " +
                        "Cleaning out tutorial folder on disk and calling SystemAssetFileUtility.forceCopyTutorialFilesToDisk. " +
                        "Exiting doesTutorialNeedDownloaded(false).");
                // Special case for (most likely) sandbox log out. Clean out the tutorial folder on disk.
                try {
                    FileUtils.cleanDirectory(new File(tutorialDirectory));
                    AssetExtractor.extractTutorialFiles(params.getContext());
                } catch (IOException e) {
                    Logger.error("Essenza.FilesDownloadUtility", "Error cleaning up tutorial zip file and extracting again from assets.", e);
                }
                doesNeedDownload = false;
            } else {
                Logger.debug("Essenza.FilesDownloadUtility", "The payload's tutorial file name is the same " +
                        "as the initial payload's tutorial file, it doesn't need downloaded. " +
                        "Exiting doesTutorialNeedDownloaded(false).");
                doesNeedDownload = false;
            }
        } else {
            String tutorialZipPathCurrentlyDownloaded = PreferenceStore.getString("TUTORIAL_ZIP_PATH_CURRENTLY_DOWNLOADED");
            if (tutorialZipPathCurrentlyDownloaded != null) {
                if (tutorialZipPathCurrentlyDownloaded.equalsIgnoreCase(currentPayloadTutorialFileName)) {
                    Logger.debug("Essenza.FilesDownloadUtility", "The payload's tut file name is the same" +
                            " as what's stored in preferences, we've already downloaded it" +
                            " so it doesn't need downloaded. Exiting doesTutorialNeedDownloaded(false).");
                    doesNeedDownload = false;
                }
            }
        }

        return doesNeedDownload;
    }

    // END: Tutorial

    // BEGIN: Images

    private void downloadImage(final String currentPayloadImagePath,
                                final String initialPayloadImagePath,
                                final String fileName, final String preferenceKeyToSaveTo) {
        // Downloads one image when doesImageNeedDownload allows it. The file is saved under the
        // last segment of the payload path, renamed to the fixed fileName in the listener, and
        // preferenceKeyToSaveTo records which path that fixed file came from.
        Logger.debug("Essenza.FilesDownloadUtility", "In downloadImage(" + fileName + ")");

        if (!doesImageNeedDownload(currentPayloadImagePath, initialPayloadImagePath,
                fileName, preferenceKeyToSaveTo)) {
            Logger.debug("Essenza.FilesDownloadUtility", "Image doesn't need downloaded, exiting downloadImage(" + fileName + ")");
            return;
        }

        // Example: the path 'img/hero2.png' is fetched from fileServerUrl + 'img/hero2.png' and
        // written as images/hero2.png before the rename.
        String fullImageUrl = PayloadRepository.getPayload().getFileServerUrl() + currentPayloadImagePath;
        final File imageFile = new File(imagesDirectory + currentPayloadImagePath);
        params.getRequestQueue().add(new FileDownloadRequest(
                currentPayloadImagePath, fullImageUrl, imagesDirectory, imageFile.getName(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // delete then renameTo so the fixed name (hero.png, drawer_header.png)
                            // always points at the newest file, unless the download already has
                            // that name. The renameTo result is not checked.
                            File actualFile = new File(imagesDirectory, fileName);
                            if (actualFile.exists() && !fileName.equals(imageFile.getName())) {
                                actualFile.delete();
                            }
                            File newFile = new File(imagesDirectory, imageFile.getName());
                            newFile.renameTo(actualFile);
                            PreferenceStore.putString(preferenceKeyToSaveTo, response);
                            postImageReadyEvent(fileName);
                        } catch (Exception e) {
                            Logger.error("Essenza.FilesDownloadUtility", "Error post-processing image file: " + fileName, e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download posts no ready event.
                        Logger.error("Essenza.FilesDownloadUtility", "Error downloading image: " + fileName + " Message: " + error.getMessage(), error.getCause());
                    }
                }));
    }

    /**
     * Decision order: an empty path gives false. A path equal to the initial payload's, ignoring
     * case, gives false after deleting any fixed-name file and posting its ready event. A missing
     * fixed-name file gives true. A recorded path equal to the current one gives false, and
     * anything else gives true. Example: initial a.png, current b.png, file present and recorded
     * a.png gives true.
     */
    private boolean doesImageNeedDownload(final String currentPayloadImagePath,
                                          final String initialPayloadImagePath,
                                          final String fileName,
                                          final String preferenceKeyToSaveTo) {
        if (currentPayloadImagePath == null || currentPayloadImagePath.isEmpty()) {
            Logger.debug("Essenza.FilesDownloadUtility", "There is no currentPayloadImagePath, we can't download anything. Exiting doesImageNeedDownloaded(false).");
            return false;
        }
        File imageFile = new File(imagesDirectory, fileName);

        if (currentPayloadImagePath.equalsIgnoreCase(initialPayloadImagePath)) {
            if (imageFile.exists()) {
                Logger.debug("Essenza.FilesDownloadUtility", "doesImageNeedDownloaded: " +
                        "Special case for (most likely) sandbox log out. Deleting file on disk and calling ready event. " +
                        "Exiting doesImageNeedDownloaded(false).");
                // Special case for (most likely) sandbox log out. Delete the image file on disk.
                imageFile.delete();
                // The ready event goes out only when there was a file to delete.
                postImageReadyEvent(fileName);
            }
            Logger.debug("Essenza.FilesDownloadUtility", "The payload's image file name (for " + fileName + ") is the same as the initial payload's image file, it doesn't need downloaded. " +
                    "Exiting doesImageNeedDownloaded(false).");
            return false;
        }

        if (!imageFile.exists()) {
            Logger.debug("Essenza.FilesDownloadUtility", "The cache/images/" + fileName + " file does not exist when we expect it to, it needs downloaded. " +
                    "Exiting doesImageNeedDownloaded(true).");
            return true;
        }

        String cachedPath = PreferenceStore.getString(preferenceKeyToSaveTo);
        if (cachedPath != null)
            if (cachedPath.equalsIgnoreCase(currentPayloadImagePath)) {
                Logger.debug("Essenza.FilesDownloadUtility", "The payload's image file name (for " + fileName + ")" +
                        " is the same as what's stored in preferences, we've already downloaded it" +
                        " so it doesn't need downloaded. Exiting doesImageNeedDownloaded(false).");
                return false;
            }

        return true;
    }

    /**
     * Any name other than the two fixed ones posts nothing.
     */
    private void postImageReadyEvent(String fileName) {
        switch (fileName) {
            case "drawer_header.png":
                EventBus.getDefault().post(new DrawerImageReadyEvent());
                break;
            case "hero.png":
                EventBus.getDefault().post(new HeroImageReadyEvent());
                break;
        }
    }

    // END: Images


    // BEGIN: Module Methods

    private void downloadModules() throws IOException {
        // For each payload module, this skips ids already queued by this instance and marks an
        // up-to-date install runnable again. For any other module it deletes a recorded older
        // install and queues the zip. An IOException from the delete propagates and stops the
        // loop, leaving later modules unprocessed.
        Logger.debug("Essenza.FilesDownloadUtility", "In downloadModules()...");
        for (PartnerClientModule partnerClientModule : PayloadRepository.getPayload().getPartnerClient().getModules()) {
            if (queuedModuleIds.contains(partnerClientModule.getModuleID())) {
                Logger.debug("Essenza.FilesDownloadUtility", "This PCM's module files are already downloading/downloaded, skipping. " +
                        "PCMID: " + partnerClientModule.getID() + ", MID: " + partnerClientModule.getModuleID());
                continue;
            }
            if (!doesModuleNeedDownload(partnerClientModule)) {
                markModuleRunnable(partnerClientModule);
                continue;
            }
            // Deletion only happens when a downloaded version is on record, because the old
            // directory name is built from that version.
            if (ModuleRepository.hasModule(partnerClientModule.getModuleID()) && ModuleRepository.getModuleVersionDownloaded(partnerClientModule.getModuleID()) != null) {
                cleanUpExistingModuleVersion(partnerClientModule);
            }
            queueModuleDownload(partnerClientModule);
        } // end for (PartnerClientModule...
    } // end downloadModules()

    /**
     * A module counts as current only when it is in the repository, its recorded version equals
     * the payload version, and every manifest file exists in its runnable directory; module 12 at
     * version 3 is checked in runnableModules/12-v3. Integer.valueOf(...).equals(...) gives false
     * rather than throwing when no version is recorded.
     */
    private boolean doesModuleNeedDownload(PartnerClientModule partnerClientModule) {
        boolean moduleInDb = ModuleRepository.hasModule(partnerClientModule.getModuleID());
        if (moduleInDb && Integer.valueOf(partnerClientModule.getVersion()).equals(ModuleRepository.getModuleVersionDownloaded(partnerClientModule.getModuleID()))) {
            // Make sure that all the files in the manifest actually exist on disk.
            String directory = getRunnableDirectory(partnerClientModule.getVersion(), partnerClientModule.getModuleID());
            for (PartnerClientModule.ModuleFile file : partnerClientModule.getManifestObject().getFiles()) {
                final File diskFile = new File(directory, file.getName());
                if (!diskFile.exists()) {
                    Logger.debug("Essenza.FilesDownloadUtility", String.format("Module file '%s' doesn't exist on disk! Re-downloading moduleid: %s", diskFile.getAbsolutePath(), partnerClientModule.getModuleID()));
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Marks an installed module runnable at its current path without queueing anything.
     */
    private void markModuleRunnable(PartnerClientModule partnerClientModule) {
        ModuleRepository.setModuleRunnable(partnerClientModule.getModuleID(), true);
        ModuleRepository.setModuleRunnablePath(partnerClientModule.getModuleID(),
                getRunnableDirectory(partnerClientModule.getVersion(), partnerClientModule.getModuleID()));
        // This fires once for each module found current, so the listener can run several times in
        // one pass.
        postModulesChangedEvent();
    }

    /**
     * Clears the runnable flag and notifies listeners before the files go, then deletes the
     * directory of the recorded version, which may differ from the payload version; recorded 2 and
     * payload 3 deletes runnableModules/12-v2. When the recorded version equals the payload
     * version but files were missing, that same directory is removed and fetched again in full.
     */
    private void cleanUpExistingModuleVersion(PartnerClientModule partnerClientModule) throws IOException {
        ModuleRepository.setModuleRunnable(partnerClientModule.getModuleID(), false);
        postModulesChangedEvent();
        String oldDirectory = getRunnableDirectory(
                ModuleRepository.getModuleVersionDownloaded(partnerClientModule.getModuleID()),
                partnerClientModule.getModuleID());
        Logger.debug("Essenza.FilesDownloadUtility", "In cleanUpExistingModuleVersion: Deleting old directory: " + oldDirectory);
        FileUtils.deleteDirectory(new File(oldDirectory));
    }

    private void queueModuleDownload(PartnerClientModule partnerClientModule) {
        // The id is added before the request is queued, so a later entry with the same id in this
        // pass is skipped.
        queuedModuleIds.add(partnerClientModule.getModuleID());
        String moduleDownloadDirectory = getModuleDownloadDirectory(partnerClientModule);
        // The staging directory, for example modulesBeingDownloaded/12-v3, must exist before the
        // request writes the zip into it.
        FileUtility.createDirectory(moduleDownloadDirectory);
        queueModuleZipDownload(partnerClientModule, moduleDownloadDirectory);
    }

    private void createDirectories() throws IOException {
        FileUtility.createDirectory(this.modulesBeingDownloadedDirectory);
        FileUtility.createDirectory(this.runnableModulesDirectory);
        FileUtility.createDirectory(assetsDirectory);
        FileUtility.createDirectory(tutorialDirectory);
        FileUtility.createDirectory(tutorialBeingDownloadedDirectory);
        FileUtility.createDirectory(imagesDirectory);

        // ENG-513 clean up
        clearStaleAssetCache();
    }

    /**
     * When the old assets/assetfiles directory is present, it is deleted and the shared version
     * cache cleared. downloadAssets, which runs later on the same thread, then finds no cached
     * versions and queues every asset again.
     */
    private void clearStaleAssetCache() throws IOException {
        File oldAssets = new File(assetsDirectory + "assetfiles/");
        if (oldAssets.isDirectory()) {
            Logger.debug("Essenza.FilesDownloadUtility", "Special case for ENG-513! Deleting directory and nuking asset version cache!!");
            FileUtils.deleteDirectory(oldAssets);
            params.getAssetVersionCache().clear();
        }
    }

    /**
     * Queues each asset that needs fetching. The assets ready listener is called here only when
     * nothing was queued and the payload reports every asset as downloaded against the version
     * cache; when any download is queued, this method signals nothing.
     */
    private void downloadAssets() {
        Logger.error("Essenza.FilesDownloadUtility", "In downloadAssets()...");
        boolean downloading = false;
        for (Asset asset : PayloadRepository.getPayload().getPartnerClient().getAssets()) {
            // Paths must be calculated first, because doesAssetNeedDownload and queueAssetDownload
            // read the local and remote locations from the asset.
            asset.calculateFilePaths(assetsDirectory, PayloadRepository.getPayload().getAssetFileServerUrl());
            boolean doesNeedDownload = doesAssetNeedDownload(asset);
            if (!doesNeedDownload)
                continue;
            downloading = true;
            queueAssetDownload(asset);
        } // end for (Asset asset

        if (!downloading) {
            if (PayloadRepository.getPayload().getPartnerClient().areAllAssetsDownloaded(params.getAssetVersionCache())) {
                postAssetsReadyEvent();
            }
        }
    }

    /**
     * The asset named cordova.js is never downloaded but is recorded in the cache at its payload
     * version. Other assets are fetched unless the cache holds their id with a matching version
     * and the file is on disk. Example: cached 4 and payload 5 gives true, and cached 5 with the
     * file deleted also gives true.
     */
    private boolean doesAssetNeedDownload(Asset asset) {
        if (asset.getFileNameOnDevice() != null && asset.getFileNameOnDevice().equalsIgnoreCase("cordova.js")) {
            Logger.debug("Essenza.FilesDownloadUtility", "Skipping cordova.js asset.");
            params.getAssetVersionCache().put(asset.getID(), asset.getVersion());
            return false;
        }

        if (params.getAssetVersionCache().containsKey(asset.getID())) {
            if (params.getAssetVersionCache().get(asset.getID()) == asset.getVersion()) {
                if (!asset.doesFileExistOnDisk()) {
                    Logger.debug("Essenza.FilesDownloadUtility",
                            String.format("Asset file '%s' doesn't exist on disk! Re-downloading assetid: %s",
                                    asset.getFullLocalFilePath(), asset.getID()));
                    return true;
                }
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    private void queueAssetDownload(Asset asset) {
        // The target directory is created first. The request saves under getFileNameToSave, and
        // completion goes to the asset callbacks from params.
        FileUtility.createDirectory(asset.getLocalDirectory());
        Logger.error("Essenza.FilesDownloadUtility", "Queueing global asset file download: " + asset.getFullFileUrl() +
                ", saving to: " + asset.getFullLocalFilePath());
        params.getRequestQueue().add(new FileDownloadRequest(
                asset, asset.getFullFileUrl(), asset.getLocalDirectory(), asset.getFileNameToSave(),
                params.getAssetSuccessCallback(), params.getAssetErrorCallback()));
    }

    private void queueModuleZipDownload(PartnerClientModule partnerClientModule, String moduleDownloadDirectory) {
        // The module stays marked not runnable until processModuleZip finishes. The URL joins the
        // file server URL, the module path and the package name with no separators added. The zip
        // is saved under the package name in the staging directory, where processModuleZip looks
        // for it.
        ModuleRepository.setModuleRunnable(partnerClientModule.getModuleID(), false);
        String zipFileUrl = PayloadRepository.getPayload().getFileServerUrl() +
                partnerClientModule.getPath() + partnerClientModule.getPackageName();
        Logger.error("Essenza.FilesDownloadUtility", "Queueing partnerClientModule zip file download. ModuleId: " + partnerClientModule.getModuleID() +
                ", url: " + zipFileUrl);
        params.getRequestQueue().add(new FileDownloadRequest(
                partnerClientModule, zipFileUrl, moduleDownloadDirectory, partnerClientModule.getPackageName(),
                params.getModuleSuccessCallback(), params.getModuleErrorCallback()));
    }

    /**
     * This deals with the actual file management portion of modules. "Processing" them after they've downloaded.
     */
    public OperationResult processModuleZip(PartnerClientModule module) {

        // Expects this instance's directories to be set and the module's zip to be in its staging
        // directory. Steps: unzip in place, delete the zip so it is not copied, record the
        // runnable path, copy the staging tree to the runnable directory and delete it, and only
        // then set the module runnable. Any failure returns a failure result without touching the
        // runnable flag.
        String moduleDownloadDirectory = getModuleDownloadDirectory(module);
        final File zipFile = new File(moduleDownloadDirectory, module.getPackageName());
        if (!zipFile.exists()) {
            return OperationResult.failure(String.format("Zip file is not found! Path: %s", zipFile.getAbsolutePath()));
        }

        try {
            ZipUtility.unzip(zipFile.getAbsolutePath(), moduleDownloadDirectory);
        } catch (ZipException e) {
            return OperationResult.failure(String.format("Error unzipping module zip! ModuleId: %s, Zipfile: %s", module.getModuleID(), zipFile.getAbsolutePath()), e);
        }
        zipFile.delete();

        String unzippedDirectory = getRunnableDirectory(module.getVersion(), module.getModuleID());
        ModuleRepository.setModuleRunnablePath(module.getModuleID(), unzippedDirectory);

        Logger.debug("Essenza.FilesDownloadUtility", String.format("In processModuleFileDownloadComplete, module is runnable and has not been processed yet. About to call moveModuleDirectoryToRunnable(). ModuleId: %d", module.getModuleID()));

        try {
            moveModuleDirectoryToRunnable(getModuleDownloadDirectory(module), unzippedDirectory);
        } catch (IOException e) {
            return OperationResult.failure(String.format("Error moving module directory to runnable. ModuleId: %d", module.getModuleID()), e);
        }

        ModuleRepository.setModuleRunnable(module.getModuleID(), true);

        return OperationResult.success();
    }

    /**
     * Example: moduleID 12 and version 3 give modulesBeingDownloaded/12-v3 with no trailing slash,
     * so callers join file names with new File(dir, name).
     */
    private String getModuleDownloadDirectory(PartnerClientModule partnerClientModule) {
        return String.format("%s%s-v%s",
                modulesBeingDownloadedDirectory, partnerClientModule.getModuleID(),
                partnerClientModule.getVersion());
    }

    /**
     * Uses the same naming as the staging directory but under runnableModules, for example
     * runnableModules/12-v3, so each version gets its own directory.
     */
    private String getRunnableDirectory(int version, int moduleId) {
        return String.format("%s%s-v%s", runnableModulesDirectory, moduleId, version);
    }

    /**
     * Copies and then deletes the source rather than renaming. If the copy throws, the staging
     * directory is kept.
     */
    private void moveModuleDirectoryToRunnable(String downloadDirectory, String runnableDirectory) throws IOException {
        Logger.debug("Essenza.FilesDownloadUtility", String.format("moveModuleDirectoryToRunnable: Moving downloadDirectory: %s to runnableDirectory: %s", downloadDirectory, runnableDirectory));
        File source = new File(downloadDirectory);
        File destination = new File(runnableDirectory);
        FileUtils.copyDirectory(source, destination);
        FileUtils.deleteDirectory(source);
    }

    /**
     * Posts to the main looper so the listener runs on the UI thread, even though callers run on
     * the download thread.
     */
    private void postModulesChangedEvent() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                params.getModulesDoneListener().onReady();
            }
        });
    }

    // END: Module Methods

    private void postAssetsReadyEvent() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                // Uses the same main-thread hand-off as postModulesChangedEvent.
                params.getAssetsDoneListener().onReady();
            }
        });
    }
}
