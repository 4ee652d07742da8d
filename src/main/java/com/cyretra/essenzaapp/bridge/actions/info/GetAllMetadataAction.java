/*
 * Gathers four context values through the action's accessors into one ordered map, then serialises
 * the map once with Gson, so the page receives a single JSON object string. Gson turns each value
 * into a nested object.
 */
package com.cyretra.essenzaapp.bridge.actions.info;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.data.models.core.ApplicationInfo;
import com.cyretra.essenzaapp.download.AppVersions;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replies with the application, calling module, user and device in one JSON object string, for
 * example {"ApplicationInfo":{...},"Module":{...},"User":{...},"Device":{...}}.
 */
public class GetAllMetadataAction extends CordovaAction {
    @Override
    protected void perform() {
        // A LinkedHashMap keeps insertion order, so the keys appear in the JSON in the order they
        // are put here.
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("ApplicationInfo", ApplicationInfo.get(AppVersions.getVersionName(getActivity()), getPartnerClient().getID()));
        metadata.put("Module", getPartnerClientModule());
        metadata.put("User", getApplication().getCurrentUser());
        metadata.put("Device", getMobileAppPayload().getDevice());

        success(new Gson().toJson(metadata));
    }
}
