/*
 * Starts the app fresh and waits for the walkthrough dialog to appear with its view built. It
 * checks the two tutorial pages on disk, that the pager's first page is loaded from the files
 * folder, and the dialog size. After the exit button closes the dialog, the activity is closed and
 * the app started again, and once the payload and assets are ready no walkthrough may show.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.junit.Test;

import java.io.File;

import memberclicks.aira.org.R;

/**
 * On the first start the walkthrough shows once the help tutorial is ready (the bundled
 * tutorial is put in place, and the sync's TutorialReadyEvent turns TutorialReadyEvent.tutorialReady
 * on); a later start does not show it.
 */
public class WalkthroughTest extends AppTestCase {
    @Test
    public void walkthroughShowsOnceOnFirstStartWhenTutorialIsReady() {
        MainActivity activity = startApp();
        File tutorial = new File(activity.getFilesDir(), "tutorial");
        // The fragment can be added before its view exists, so both must be present.
        waitFor("walkthrough", () -> walkthrough(activity) != null && walkthrough(activity).getView() != null);
        assertTrue(new File(tutorial, "page1.html").isFile() && new File(tutorial, "page2.html").isFile());
        ViewPager pages = walkthrough(activity).getView().findViewById(R.id.walkthrough_pager);
        assertEquals(2, pages.getAdapter().getCount());
        // Waiting for a child page lets the first page's fragment exist before instantiateItem
        // fetches it.
        waitFor("first page", () -> pages.getChildCount() > 0);
        Fragment first = (Fragment) pages.getAdapter().instantiateItem(pages, 0);
        assertEquals("file://" + tutorial + "/page1.html", shadowOf((WebView) first.getView()).getLastLoadedUrl());

        // The dialog takes nine tenths of the visible screen each way.
        Rect screen = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(screen);
        WindowManager.LayoutParams size = walkthrough(activity).getDialog().getWindow().getAttributes();
        // For example, a 1080x1920 visible frame gives 972x1728. The int casts truncate the float
        // products.
        assertEquals((int) (screen.width() * 0.9f) + "x" + (int) (screen.height() * 0.9f), size.width + "x" + size.height);

        walkthrough(activity).getView().findViewById(R.id.walkthrough_exit_button).performClick();
        waitFor("walkthrough closed", () -> walkthrough(activity) == null);

        // Closing the controller ends the first activity, so the next start is a later start
        // rather than the first.
        controller.close();
        MainActivity again = startApp();
        // Waiting for the payload and assets gives the walkthrough the same chance to appear as it
        // had on the first start.
        waitFor("payload", () -> PayloadRepository.isPayloadReady() && again.getEssenzaApplication().areAllAssetsReady());
        assertNull(walkthrough(again));
    }

    private static DialogFragment walkthrough(MainActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Walkthrough_Dialog_Fragment");
    }
}
