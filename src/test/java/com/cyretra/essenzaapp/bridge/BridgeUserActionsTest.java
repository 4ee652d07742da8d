package com.cyretra.essenzaapp.bridge;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Job 10: the page's user actions change the app's user, and roles change on the stand-in
 * server's device record or, with the device-only flag, on the device alone.
 */
public class BridgeUserActionsTest extends BridgeTestCase {
    @Test
    public void userActionsChangeTheUserAndTheServerRoles() throws Exception {
        startReady();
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
        assertEquals("", call(page, "getUserId", "[]"));
        assertEquals("{}", call(page, "getUserData", "[]"));
        assertEquals("[\"Everyone\",\"Board\"]", call(page, "getUserRoles", "[]"));
    }

    /** The roles of this device's record on the stand-in server, as JSON. */
    private static String serverRoles() {
        try {
            String uniqueId = PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "Devices/?essenzaUniqueId=" + uniqueId).openConnection();
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("member-app-4127:phone-secret-4127".getBytes(StandardCharsets.UTF_8)));
            String device = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(device).getAsJsonObject().get("RolesArray").toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
