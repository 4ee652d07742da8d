package com.cyretra.essenzaapp.bridge.actions.info;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;

/**
 * Replies with the device's unique id from the payload as plain text.
 */
public class GetEssenzaUniqueIdAction extends CordovaAction {
    @Override
    protected void perform() {
        success(getMobileAppPayload().getDevice().getEssenzaUniqueId().toString());
    }
}
