/*
 * Tints a Toolbar's navigation button, action menu icons and title and subtitle text with the
 * brand bar foreground color from the loaded payload. It walks the toolbar's direct children once.
 * ImageButtons get the tint on both their drawable and the button. Each ActionMenuView item has
 * its compound drawables filtered through runnables posted to that item. It logs and returns early
 * when the toolbar is null or the payload is not ready.
 */
package com.cyretra.essenzaapp.download;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

public class ToolbarColorizer {

    public static void colorizeToolbar(Toolbar toolbarView) {

        if (toolbarView == null) {
            Logger.error("ActionbarIconsColorUtility", "colorizeToolbar called with toolbarView null! Must pass this in!");
            return;
        }

        if (!PayloadRepository.isPayloadReady()) {
            Logger.warn("ActionbarIconsColorUtility", "colorizeToolbar called with payload not ready!");
            return;
        }

        final int color = ColorUtility.getBrandBarForegroundColor();

        // MULTIPLY multiplies each channel by the color's channel, so a white icon pixel becomes
        // exactly the brand color and a black pixel stays black. A channel of 0xFF times 0x80
        // gives 0x80.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        for(int i = 0; i < toolbarView.getChildCount(); i++) {
            final View v = toolbarView.getChildAt(i);

            //Step 1 : Changing the color of back button (or open drawer button).
            if(v instanceof ImageButton) {
                //Action Bar back button
                ((ImageButton)v).getDrawable().setColorFilter(colorFilter);
                ((ImageButton)v).setColorFilter(color);
            }

            if(v instanceof ActionMenuView) {
                for(int j = 0; j < ((ActionMenuView)v).getChildCount(); j++) {

                    //Step 2: Changing the color of any ActionMenuViews - icons that
                    //        are not back button, nor text, nor overflow menu icon.
                    final View innerView = ((ActionMenuView)v).getChildAt(j);

                    if(innerView instanceof ActionMenuItemView) {
                        // getCompoundDrawables returns four slots (left, top, right, bottom), and
                        // empty slots are null, so only filled slots are tinted.
                        int drawablesCount = ((ActionMenuItemView)innerView).getCompoundDrawables().length;
                        for(int k = 0; k < drawablesCount; k++) {
                            if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                // The anonymous Runnable can only capture a final local, so the
                                // loop index is copied here.
                                final int finalK = k;
                                //Set the color filter later,
                                //by adding it to the view's message queue.
                                innerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActionMenuItemView)innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            //Step 3: Changing the color of title and subtitle.
            toolbarView.setTitleTextColor(color);
            // These calls sit inside the child loop, so they repeat once per child and do not run
            // at all for a toolbar with no children.
            toolbarView.setSubtitleTextColor(color);
        }
    }

}
