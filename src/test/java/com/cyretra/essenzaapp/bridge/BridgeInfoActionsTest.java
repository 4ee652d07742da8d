/*
 * Opens the Welcome page (2001) from the drawer and calls the bridge's info actions, parsing each
 * JSON reply and comparing it with the payload and the drawer. It then sends the track, log and
 * error actions. For each one it searches Robolectric's captured log, by tag, for the text the
 * action should write, including a throwable whose message carries the module prefix.
 */
package com.cyretra.essenzaapp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;

import com.cyretra.essenzaapp.AppTestCase;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's info actions answer with the app, module, user, device and navigation, and
 * its track, log and error calls reach analytics, the log and the crash reporter.
 */
public class BridgeInfoActionsTest extends AppTestCase {
    @Test
    public void infoActionsAnswerAndLoggingActionsReport() throws Exception {
        startReadyApp();
        WebView page = openFromDrawer(2001);
        // Every reply that carries a device id is checked against this value.
        String uniqueId = PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString();

        assertEquals(uniqueId, call(page, "getEssenzaUniqueId", "[]"));
        JSONObject applicationInfo = new JSONObject(call(page, "getApplicationInfo", "[]"));
        assertEquals(4127, applicationInfo.getInt("partnerClientId"));
        assertEquals("1.0", applicationInfo.getString("appVersion"));
        JSONObject module = new JSONObject(call(page, "getModuleInfo", "[]"));
        assertEquals(2001, module.getInt("ID"));
        assertEquals("welcome", module.getString("Alias"));
        JSONObject metadata = new JSONObject(call(page, "getAllMetadata", "[]"));
        assertEquals(4127, metadata.getJSONObject("ApplicationInfo").getInt("partnerClientId"));
        assertEquals(2001, metadata.getJSONObject("Module").getInt("ID"));
        assertEquals("[\"Everyone\"]", metadata.getJSONObject("User").getJSONArray("RolesArray").toString());
        assertEquals(uniqueId, metadata.getJSONObject("Device").getString("EssenzaUniqueId"));

        // The navigation is the drawer's module rows, in drawer order.
        JSONArray navigation = new JSONArray(call(page, "getNavigation", "[]"));
        List<Integer> navigationIds = new ArrayList<>();
        for (int i = 0; i < navigation.length(); i++) {
            navigationIds.add(navigation.getJSONObject(i).getInt("ID"));
        }
        ListView rows = drawerRows();
        List<Integer> drawerIds = new ArrayList<>();
        for (int position = 0; position < rows.getAdapter().getCount(); position++) {
            Object row = rows.getAdapter().getItem(position);
            // Rows that are not module items, and items without a module, are skipped, so only
            // module rows are compared with the navigation.
            if (row instanceof NavigationItem && ((NavigationItem) row).getPartnerClientModule() != null) {
                drawerIds.add(((NavigationItem) row).getPartnerClientModule().getID());
            }
        }
        assertEquals(drawerIds, navigationIds);
        // Guards against two equal but wrong lists: the navigation must include module 2002 and
        // leave out 2007.
        assertTrue(navigationIds.toString(), navigationIds.contains(2002) && !navigationIds.contains(2007));

        assertEquals("Success", call(page, "track", "[\"rsvp-form\"]"));
        // Analytics is checked through its log output, where the tracked name appears as the cd
        // parameter of the hit.
        assertTrue(logged("GAv4", "&cd=rsvp-form"));
        assertEquals("Success", call(page, "log", "[\"page loaded\"]"));
        // Log and error messages are prefixed with the page's module id.
        assertTrue(logged("LogAction", "pcmId 2001: page loaded"));
        assertEquals("Success", call(page, "error", "[\"ticket lookup failed\"]"));
        assertTrue(logged("ReportErrorAction", "pcmId 2001: ticket lookup failed"));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // The error counts as reported only if a Crashlytics log entry carries a throwable
            // with exactly the prefixed message.
            reported |= item.throwable != null && "pcmId 2001: ticket lookup failed".equals(item.throwable.getMessage());
        }
        assertTrue("crash reporter got the error", reported);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // This is a substring match, so any entry under the tag that contains the text is
            // enough.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
