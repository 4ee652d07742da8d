/*
 * Applies the brand colors from the loaded payload to one activity's action bar, status bar,
 * recent-apps entry and two menu items. setActivity must run first, because it fills the static
 * activity field that every other method except setStatusBarColor checks and uses.
 * setActionbarColors checks its inputs, paints the backgrounds and then calls initCustomMenuItems.
 * That method tints the share icon and fills the notification-history item's action view with a
 * font icon. Clicks on that action view are forwarded to the activity's onOptionsItemSelected as
 * if the menu item itself had been chosen.
 */
package com.cyretra.essenzaapp.download;

import android.app.ActivityManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cyretra.essenzaapp.EssenzaActivity;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import memberclicks.aira.org.R;

public class ActionbarUtility {

    /**
     * Shared by all methods and null until setActivity is called; while it is null,
     * setActionbarColors and initCustomMenuItems log a warning and return without doing anything.
     */
    private static EssenzaActivity activity;

    public static void setActivity(EssenzaActivity activity) {
        ActionbarUtility.activity = activity;
    }

    public static void setActionbarColors(Menu mainMenu, DrawerLayout drawerLayout) {

        if (activity == null) {
            Logger.warn("ActionbarUtility", "setActionbarColors called with activity null! Call init first!");
            return;
        }

        if (mainMenu == null) {
            Logger.error("ActionbarUtility", "setActionbarColors called with mainMenu null! Must pass this in!");
            return;
        }

        if (drawerLayout == null) {
            Logger.error("ActionbarUtility", "setActionbarColors called with drawerLayout null! Must pass this in!");
            return;
        }

        // Every color below is read through ColorUtility from payload settings, so nothing is
        // painted until the payload is loaded.
        if (!PayloadRepository.isPayloadReady()) {
            Logger.warn("ActionbarUtility", "setActionbarColors called with payload not ready!");
            return;
        }

        // opaqueColor forces alpha to 0xFF, so a brand value of 0x80FF0000 becomes 0xFFFF0000;
        // this one opaque value feeds the action bar, status bar and task description.
        int actionbarBgColor = ColorUtility.opaqueColor(ColorUtility.getBrandBarBackgroundColor());

        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionbarBgColor));

        // The status bar is the action bar color darkened: adjustBrightness multiplies the HSV
        // value by 0.8, so a value of 1.0 becomes 0.8.
        drawerLayout.setStatusBarBackgroundColor(ColorUtility.adjustBrightness(actionbarBgColor, 0.8f));

        // ActivityManager.TaskDescription exists only from API 21, so older devices keep the
        // default label, icon and color in the recent-apps list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(
                    activity.getResources().getString(R.string.app_name),
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_launcher),
                    actionbarBgColor));
        }

        initCustomMenuItems(mainMenu);
    }

    /**
     * Has no null or payload checks, so a null drawerLayout or an unloaded payload throws here;
     * the result is opaque because HSVToColor always returns alpha 0xFF.
     */
    public static void setStatusBarColor(DrawerLayout drawerLayout) {
        drawerLayout.setStatusBarBackgroundColor(ColorUtility.adjustBrightness(ColorUtility.getStatusBarColor(), 0.8f));
    }

    public static void initCustomMenuItems(Menu mainMenu) {

        if (activity == null) {
            Logger.warn("ActionbarUtility", "initCustomMenuItems called with activity null! Call init first!");
            return;
        }

        if (mainMenu == null) {
            Logger.error("ActionbarUtility", "initCustomMenuItems called with mainMenu null! Must pass this in!");
            return;
        }

        if (!PayloadRepository.isPayloadReady()) {
            Logger.warn("ActionbarUtility", "initCustomMenuItems called with payload not ready!");
            return;
        }

        // set the share icon color
        Drawable shareIcon = ContextCompat.getDrawable(activity, R.drawable.abc_ic_menu_share_mtrl_alpha);
        // Wrapping lets setTint work on pre-Lollipop drawables as well; the wrapped instance must
        // replace the original before it is tinted and set on the item.
        shareIcon = DrawableCompat.wrap(shareIcon);
        DrawableCompat.setTint(shareIcon, ColorUtility.getBrandBarForegroundColor());
        // The menu must contain action_share and action_notification_history, because findItem
        // returns null for an absent id and the following calls would then throw.
        mainMenu.findItem(R.id.action_share).setIcon(shareIcon);

        MenuItem notificationMenuItem = mainMenu.findItem(R.id.action_notification_history);
        addIconMenuItem(notificationMenuItem, Iconify.IconValue.fa_bell_o, R.id.actionbar_notification_history_icon);
    }

    private static void addIconMenuItem(final MenuItem menuItem, Iconify.IconValue icon, int iconImageViewLayoutId) {

        // The item must have an action layout holding an ImageView with iconImageViewLayoutId;
        // otherwise actionView or imageView is null.
        final View actionView = MenuItemCompat.getActionView(menuItem);

        final ImageView imageView = (ImageView)actionView.findViewById(iconImageViewLayoutId);
        imageView.setImageDrawable(createIconDrawable(icon));
        imageView.setColorFilter(ColorUtility.getBrandBarForegroundColor());

        // An action view takes over the item's normal click handling, so this listener routes taps
        // back through the activity's usual menu dispatch.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onOptionsItemSelected(menuItem);
            }
        });
    }

    /**
     * Draws the given font glyph in the brand foreground color, sized for the action bar; it needs
     * the static activity as its context.
     */
    private static Drawable createIconDrawable(Iconify.IconValue icon) {
        return new IconDrawable(activity, icon).color(ColorUtility.getBrandBarForegroundColor()).actionBarSize();
    }
}
