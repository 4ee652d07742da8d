/*
 * Seeds the preferences and the files directory as an earlier run would have left them, starts the
 * app, and checks which module folders and asset files were downloaded again and which were kept.
 * A file that still holds the text "installed" was kept; any other content means it was replaced.
 * Module versions and runnable flags go through ModuleRepository and are saved before startApp.
 * Asset versions are stored as a map from id to version under Asset_Versions_Key. Last, the hero
 * and drawer header images are compared with the server's files and with the bundled drawables.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import memberclicks.aira.org.R;

/**
 * Rules of AppFilesDownloader and ModuleRepository on a start with files from an earlier run: a
 * module or asset whose version changed or whose files are gone is downloaded again, a current
 * one is kept, and hero and drawer header images other than the bundled ones are downloaded and
 * shown, also when the download has the image's own file name.
 */
public class DownloadRulesTest extends AppTestCase {
    @Test
    public void startDownloadsOnlyChangedOrMissingFilesAndShowsPayloadImages() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The cached payload gives server paths for the hero and drawer header images, which makes
        // the app fetch both instead of using the bundled drawables.
        PreferenceStore.putString("Payload_Key", cachedPayload(0, json -> {
            settings(json).addProperty("AndroidHeroImageFileLocation", "images/5310/hero.png");
            settings(json).addProperty("LeftNavHeaderImageFileLocation", "images/5310/drawer_header.png");
        }));
        // Installed v1 of welcome (current), events (now v2) and directory (its files gone).
        write(new File(files, "runnableModules/101-v1/index.html"));
        write(new File(files, "runnableModules/102-v1/index.html"));
        // 103-v1 exists but is empty, so its files count as gone and the module must be fetched
        // again at the same version.
        new File(files, "runnableModules/103-v1").mkdirs();
        for (int moduleId : new int[]{101, 102, 103}) {
            ModuleRepository.setModuleVersionDownloaded(moduleId, 1);
            ModuleRepository.setModuleRunnable(moduleId, true);
        }
        // Saved before the start, so the app finds all three modules at version 1 and marked
        // runnable.
        ModuleRepository.saveModules();
        // app.css at an old version, partner-logo.png current but gone, client.css current.
        write(new File(files, "assets/system/app.css"));
        write(new File(files, "assets/client/client.css"));
        Map<Integer, Integer> assetVersions = new HashMap<>();
        // Keys are asset ids and values are installed versions: id 1 at version 0 counts as
        // changed, while ids 3 and 4 at version 1 count as current.
        assetVersions.put(1, 0);
        assetVersions.put(3, 1);
        assetVersions.put(4, 1);
        PreferenceStore.save("Asset_Versions_Key", assetVersions);

        MainActivity activity = startApp();
        // Waits on the payload, every module, every asset and both image files, because the
        // assertions below read all of them.
        waitFor("sync and images", () -> PayloadRepository.isPayloadReady() && allModulesRunnable()
                && activity.getEssenzaApplication().areAllAssetsReady()
                && new File(files, "images/hero.png").exists() && new File(files, "images/drawer_header.png").exists());

        assertEquals("installed", read(new File(files, "runnableModules/101-v1/index.html")));
        // The v1 folder is removed once v2 is in place, and the downloaded version is recorded as
        // 2.
        assertFalse(new File(files, "runnableModules/102-v1").exists());
        assertNotEquals("installed", read(new File(files, "runnableModules/102-v2/index.html")));
        assertEquals(Integer.valueOf(2), ModuleRepository.getModuleVersionDownloaded(102));
        // The empty folder got its index.html back.
        assertTrue(new File(files, "runnableModules/103-v1/index.html").isFile());
        assertNotEquals("installed", read(new File(files, "assets/system/app.css")));
        assertTrue(new File(files, "assets/partner/partner-logo.png").isFile());
        assertEquals("installed", read(new File(files, "assets/client/client.css")));

        // The downloaded hero must match, byte for byte, the server's file at the payload's path,
        // even though it is saved under the plain name images/hero.png.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/images/5310/hero.png").toPath()),
                Files.readAllBytes(new File(files, "images/hero.png").toPath()));
        Drawable hero = ((ImageView) activity.findViewById(R.id.home_hero_image)).getDrawable();
        // The image view may fade the new image in, in which case the image on screen is layer 1
        // of a TransitionDrawable.
        if (hero instanceof TransitionDrawable) {
            hero = ((TransitionDrawable) hero).getDrawable(1);
        }
        // getCreatedFromResId gives the resource a drawable was made from, so any value other than
        // R.drawable.hero shows the bundled hero is not on screen.
        assertNotEquals(R.drawable.hero, shadowOf(hero).getCreatedFromResId());
        ListView drawer = drawerRows();
        // Row 0 of the drawer adapter is the header view that holds the header image.
        Drawable header = ((ImageView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawer_header_image)).getDrawable();
        assertNotEquals(R.drawable.drawer_header, shadowOf(header).getCreatedFromResId());
    }

    /**
     * Writes the marker text "installed", creating parent folders, so that kept files can be told
     * apart from downloaded ones.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "installed".getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
