package com.cyretra.essenzaapp.bridge.actions.notification;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;

/**
 * Replies with the device's unread notification count from the payload, as text such as "3".
 */
public class GetUnreadNotificationCountAction extends CordovaAction {
    @Override
    protected void perform() {
        success(Integer.toString(getMobileAppPayload().getDevice().getUnreadNotificationCount()));
    }
}
