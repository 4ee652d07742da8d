package com.cyretra.essenzaapp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebView;

import com.cyretra.essenzaapp.AppTestCase;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The page's user actions change the app's user, and roles change on the stand-in
 * server's device record or, with the device-only flag, on the device alone.
 */
public class BridgeUserActionsTest extends AppTestCase {
    @Test
    public void userActionsChangeTheUserAndTheServerRoles() throws Exception {
        startReadyApp();
        WebView page = openFromDrawer(2001);

        send(page, "setUserId", "[\"u-17\"]");
        send(page, "setUserName", "[\"Jane Doe\"]");
        send(page, "setUserData", "[\"color\", \"teal\"]");
        // The app tells the page its state changed.
        assertEquals("Essenza.onAppStateReady();", lastJavascript(page));
        assertEquals("u-17", call(page, "getUserId", "[]"));
        assertEquals("Jane Doe", call(page, "getUserName", "[]"));
        assertEquals("teal", new JSONObject(call(page, "getUserData", "[]")).getString("color"));

        send(page, "addUserRole", "[\"Member\"]");
        waitFor("Member on the server", () -> serverRoles().equals("[\"Everyone\",\"Member\"]") && !PayloadRepository.isDeviceRefreshing());
        assertEquals("[\"Everyone\",\"Member\"]", call(page, "getUserRoles", "[]"));
        send(page, "removeUserRole", "[\"Member\"]");
        waitFor("Member off the server", () -> serverRoles().equals("[\"Everyone\"]") && !PayloadRepository.isDeviceRefreshing());

        // Removing "Everyone" is left out, so the device keeps the default role.
        assertEquals("Success", call(page, "addRemoveUserRoles", "[[\"Board\"], [\"everyone\", \"\"], false]"));
        assertEquals("[\"Everyone\",\"Board\"]", serverRoles());
        assertEquals("[\"Everyone\",\"Board\"]", call(page, "getUserRoles", "[]"));

        assertEquals("Success", call(page, "addRemoveUserRoles", "[[\"Guest\"], [\"Board\"], true]"));
        assertEquals("[\"Everyone\",\"Guest\"]", call(page, "getUserRoles", "[]"));
        assertEquals("[\"Everyone\",\"Board\"]", serverRoles());

        // clearUserAuth answers after the server's device came back: the user is reset and holds
        // the device's roles again.
        assertEquals("Success", call(page, "clearUserAuth", "[]"));
        assertNull(call(page, "getUserId", "[]"));
        assertEquals("{}", call(page, "getUserData", "[]"));
        assertEquals("[\"Everyone\",\"Board\"]", call(page, "getUserRoles", "[]"));
    }

    /** The roles of this device's record on the stand-in server, as JSON. */
    private static String serverRoles() {
        return serverDevice().get("RolesArray").toString();
    }
}
