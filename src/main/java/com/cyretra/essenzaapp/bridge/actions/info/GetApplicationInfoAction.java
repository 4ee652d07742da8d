package com.cyretra.essenzaapp.bridge.actions.info;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.data.models.core.ApplicationInfo;
import com.cyretra.essenzaapp.download.AppVersions;
import com.google.gson.Gson;

/**
 * Replies with the app version and partner client id as a JSON object string, for example
 * {"appVersion":"2.1","partnerClientId":7}.
 */
public class GetApplicationInfoAction extends CordovaAction {
    @Override
    protected void perform() {
        ApplicationInfo applicationInfo = ApplicationInfo.get(AppVersions.getVersionName(getActivity()), getPartnerClient().getID());

        success(new Gson().toJson(applicationInfo));
    }
}
