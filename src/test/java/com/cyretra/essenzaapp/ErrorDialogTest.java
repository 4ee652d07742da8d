package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import memberclicks.aira.org.R;
import stubserver.StubApiServer;

/**
 * The payload error dialog (retry, exit) when the API can't be reached, and the sandbox
 * login error dialog for an unknown sandbox code.
 */
public class ErrorDialogTest extends AppTestCase {
    @Test
    public void payloadErrorRetryAndExitAndSandboxLoginError() throws Exception {
        int port = URI.create(server.baseUrl()).getPort();
        // This class's JVM runs only this test, so stopping the shared stand-in server here
        // affects no other test.
        server.stop();
        // First start without the API: the payload error dialog, which can't be cancelled.
        MainActivity activity = startApp();
        AlertDialog payloadError = waitForDialog(R.string.error_dialog_message);
        assertEquals(activity.getString(R.string.error_dialog_title), shadowOf(payloadError).getTitle().toString());
        assertEquals("Retry", payloadError.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", payloadError.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(payloadError).isCancelable());

        // The API is back: retry loads the payload and home.
        server = StubApiServer.start(port);
        payloadError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home after retry", () -> homeReady(activity));

        // A page logs in with an unknown sandbox code: only the sandbox error dialog opens,
        // and its button leaves the app on the own client's home with the drawer usable.
        click(activity.findViewById(R.id.home_module_grid), "Welcome");
        int dialogs = ShadowDialog.getShownDialogs().size();
        send(page(2001), "sandboxAppLogin", "[\"NOSUCHCODE\"]");
        AlertDialog sandboxError = waitForDialog(R.string.sandbox_app_login_error_dialog_message);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        sandboxError.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("home after sandbox error", () -> homeReady(activity));
        assertEquals(4127, PayloadRepository.getPayload().getPartnerClient().getID());
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLayout.getDrawerLockMode(Gravity.START));

        // The API is gone again: the drawer's refresh fails, and exit closes the app.
        server.stop();
        clickRow("Refresh");
        waitForDialog(R.string.error_dialog_message).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the app to close", activity::isFinishing);
    }

    private static boolean homeReady(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.home_module_grid);
        return PayloadRepository.isPayloadReady() && allModulesRunnable()
                && ((EssenzaApplication) activity.getApplication()).areAllAssetsReady()
                && FragmentUtility.isHomeFragment() && grid.getVisibility() == View.VISIBLE
                && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
    }

    /** The newest alert dialog on screen once it shows the message. */
    private static AlertDialog waitForDialog(int message) {
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .equals(ShadowAlertDialog.getLatestAlertDialog().getContext().getString(message)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
