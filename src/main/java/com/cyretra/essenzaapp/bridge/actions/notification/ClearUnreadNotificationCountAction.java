package com.cyretra.essenzaapp.bridge.actions.notification;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

/**
 * Sets the unread notification count to zero, locally and on the server, then redraws the
 * options menu so the notification badge disappears.
 */
public class ClearUnreadNotificationCountAction extends UiThreadAction {
    @Override
    protected void perform() {
        PayloadRepository.updateUnreadCount(0);
        getMainActivity().refreshOptionsMenu();
        success("Success");
    }
}
