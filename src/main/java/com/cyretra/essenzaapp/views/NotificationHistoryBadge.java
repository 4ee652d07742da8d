package com.cyretra.essenzaapp.views;

import android.graphics.PorterDuff;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.ColorUtility;
import com.cyretra.essenzaapp.download.Logger;

import memberclicks.aira.org.R;

/**
 * Keeps the notification menu item in step with the refresh state and unread count.
 */
public class NotificationHistoryBadge {

    /**
     * The menu must contain action_notification_history with the badge action view, since every
     * lookup is dereferenced unchecked.
     */
    public static void updateBadge(Menu menu) {

        boolean isRefresh = PayloadRepository.isDeviceRefreshing();
        Logger.log("NotificationHistoryActionbarUtility", "In initView: isRefreshingDevice: " + isRefresh);

        // Get notification menu's action view
        View actionView = menu.findItem(R.id.action_notification_history).getActionView();

        // Get notification views
        ProgressBar loadingProgress = (ProgressBar) actionView.findViewById(R.id.actionbar_notification_history_loading);
        View iconView = actionView.findViewById(R.id.actionbar_notification_history_icon);
        TextView badgeView = (TextView) actionView.findViewById(R.id.actionbar_notification_history_badge);
        View badgeBackground = actionView.findViewById(R.id.actionbar_notification_history_badge_container);

        // theme the badge foreground and background colors
        badgeBackground.setBackgroundColor(ColorUtility.getNewBadgeBackgroundColor());
        badgeView.setTextColor(ColorUtility.getNewBadgeForegroundColor());

        // theme the loading progress spinner
        int activityIndicatorColor = PayloadRepository.isPayloadReady() ?
                ColorUtility.getActivityIndicatorForegroundColor() : ColorUtility.getActivityIndicatorColor();
        loadingProgress.getIndeterminateDrawable().setColorFilter(activityIndicatorColor, PorterDuff.Mode.SRC_IN);

        // While the device refreshes, only the spinner is shown; icon and badge are hidden.
        if (isRefresh) {
            // We are refreshing
            // Show refreshing view and hide regular view
            loadingProgress.setVisibility(View.VISIBLE);
            badgeBackground.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            // Not refreshing
            // Hide refreshing view and show regular view
            loadingProgress.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);

            // Build and update notification badge
            int unreadCount = PayloadRepository.isPayloadReady() ? PayloadRepository.getPayload().getDevice().getUnreadNotificationCount() : 0;
            // Check if there is any new notifications and display badge appropriately
            boolean hasUnreadNotifications = unreadCount > 0;
            // The text is set even at zero, but the badge is shown only for counts above zero.
            badgeView.setText(Integer.toString(unreadCount));
            badgeBackground.setVisibility(hasUnreadNotifications ? View.VISIBLE : View.GONE);
        }
    }

}
