package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.JsonSerializer;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Rules of PayloadRepository and MobileAppPayload the start rests on: which saved payload is used,
 * when the API is asked again, the bundled partner client as fallback, a failed load, and the
 * app settings check, a device refreshed before the app has loaded its saved state. Each case
 * starts the repository as a new process would, with a saved payload.
 */
public class PayloadRulesTest extends AppTestCase {
    private static final String CACHED = "Cached share text";

    @Test
    public void savedPayloadIsUsedWhileFreshAndCompleteElseLoadedForTheBundledClient() throws Exception {
        restart(cachedPayload(0, json -> settings(json).addProperty("DefaultShareText", CACHED)));
        assertEquals(CACHED, PayloadRepository.getPayload().getAppSettings().getDefaultShareText());

        restart(cachedPayload(25, json -> settings(json).addProperty("DefaultShareText", CACHED)));
        assertNotEquals(CACHED, PayloadRepository.getPayload().getAppSettings().getDefaultShareText());
        assertFalse(PayloadRepository.getPayload().isStale());
        assertFalse(PayloadRepository.loadSavedPayload().isStale());
        assertTrue(MobileAppPayload.GetFromJsonString("{}").isStale());

        // A saved payload of another client that lacks its phone secret or a first module's
        // package name is dropped, and the bundled client's payload is loaded instead.
        restart(cachedPayload(0, json -> {
            client(json).addProperty("ID", 5310);
            client(json).remove("APIPhoneSecret");
        }));
        assertEquals(4127, PayloadRepository.getPayload().getPartnerClient().getID());
        restart(cachedPayload(0, json -> {
            client(json).addProperty("ID", 5310);
            client(json).getAsJsonArray("Modules").get(0).getAsJsonObject().addProperty("PackageName", "");
        }));
        assertEquals(4127, PayloadRepository.getPayload().getPartnerClient().getID());
    }

    @Test
    public void failedLoadLeavesPayloadNotReadyUntilReloadedForTheBundledClient() throws Exception {
        restart(cachedPayload(25, json -> client(json).addProperty("ID", 9999)));
        assertTrue(PayloadRepository.hasLoadError());
        assertFalse(PayloadRepository.isPayloadReady());
        assertEquals(9999, PayloadRepository.getPayload().getPartnerClient().getID());

        PayloadRepository.reloadPayload();
        waitFor("reloaded payload", PayloadRepository::isPayloadReady);
        assertFalse(PayloadRepository.hasLoadError());
        assertEquals(4127, PayloadRepository.getPayload().getPartnerClient().getID());
    }

    @Test
    public void appSettingsNeedBraintreeKeysWithAMerchantIdAndAlwaysAShareText() throws Exception {
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> restart(cachedPayload(0, json -> settings(json).remove("BraintreeClientSideEncryptionKey"))));
        assertTrue(error.getMessage(), error.getMessage().startsWith("Braintree merchant id is populated"));

        restart(cachedPayload(0, json -> {
            settings(json).addProperty("BraintreeMerchantId", "");
            settings(json).remove("BraintreeClientSideEncryptionKey");
            settings(json).remove("DefaultCommerceButtonText");
        }));
        assertTrue(PayloadRepository.isPayloadReady());

        error = assertThrows(RuntimeException.class,
                () -> restart(cachedPayload(0, json -> settings(json).addProperty("DefaultShareText", ""))));
        assertEquals("Payload DefaultShareText is null or empty.", error.getMessage());
    }

    @Test
    public void deviceRefreshedBeforeTheSavedStateIsLoadedLeavesItSaved() throws Exception {
        User jane = User.getDefaultUser();
        jane.setId("jane");
        PreferenceStore.putString("User_Key", JsonSerializer.serialize(jane));
        restart(cachedPayload(0, json -> { }));
        // MainActivity's resume refreshes the device, whose answer can come before the sync has
        // loaded the saved state.
        PayloadRepository.refreshDevice();
        waitFor("the device refreshed", () -> !PayloadRepository.isDeviceRefreshing());
        assertTrue(PreferenceStore.getString("User_Key").contains("\"Id\":\"jane\""));
    }

    /**
     * Starts a new PayloadRepository, as a new process would, with the given saved payload, and
     * waits until it is ready or has failed.
     */
    private static void restart(String savedPayload) throws Exception {
        PayloadRepository.cancelRequests();
        Field instance = PayloadRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PayloadRepository.init(RuntimeEnvironment.getApplication());
        PreferenceStore.putString("Payload_Key", savedPayload);
        PayloadRepository.ensureStarted();
        waitFor("payload", () -> PayloadRepository.isPayloadReady() || PayloadRepository.hasLoadError());
    }

    private static JsonObject client(JsonObject payload) {
        return payload.getAsJsonObject("PartnerClient");
    }
}
