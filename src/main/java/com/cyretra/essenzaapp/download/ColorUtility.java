/*
 * Resolves the app's theme colors from payload settings and builds color drawables and state lists
 * for widgets. Every named color getter goes through getActiveColors, which prefers the current
 * session payload's colors and falls back to the initial payload's defaults. The getter then
 * parses the stored string with Color.parseColor, which throws IllegalArgumentException on a
 * malformed value. The helper methods build drawables from, darken or strip alpha from ARGB ints.
 */
package com.cyretra.essenzaapp.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.cyretra.essenzaapp.data.models.core.AppColors;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

public class ColorUtility {

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    //region Colors
    private static AppColors getSessionColors() {
        return PayloadRepository.getPayload().getAppSettings().getColors();
    }

    private static AppColors getDefaultColors() {
        return PayloadRepository.getInitialPayload().getAppSettings().getColors();
    }

    /**
     * Falls back to the initial payload when there is no session payload, no app settings or no
     * colors in it, so the initial payload must always be loaded.
     */
    private static AppColors getActiveColors() {
        if (PayloadRepository.getPayload() != null &&
                PayloadRepository.getPayload().getAppSettings() != null &&
                getSessionColors() != null) {
            return getSessionColors();
        }
        return getDefaultColors();
    }
    //endregion

    //region StateDrawables

    public static StateListDrawable createPressedStateDrawable(int defaultColorValue, int pressedColor) {
        // A StateListDrawable uses the first entry that matches the view's state, so order decides
        // the result. A focused view that is not pressed or activated fails the first two entries
        // and matches the focused entry, giving pressedColor. An idle view matches the not-pressed
        // entry and gets the default color.
        StateListDrawable stateListDrawable = new StateListDrawable();

        ColorDrawable pressedColorDrawable = toColorDrawable(pressedColor);
        ColorDrawable defaultColorDrawable = toColorDrawable(defaultColorValue);

        // pressed: pressedColor
        stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, pressedColorDrawable);
        // activated: pressedColor
        stateListDrawable.addState(new int[] {
                android.R.attr.state_activated
        }, pressedColorDrawable);
        // focused: pressedColor
        stateListDrawable.addState(new int[] {
                android.R.attr.state_focused
        }, pressedColorDrawable);
        // not pressed: default
        stateListDrawable.addState(new int[] {
                -android.R.attr.state_pressed
        }, defaultColorDrawable);
        //not activated: default
        stateListDrawable.addState(new int[] {
                -android.R.attr.state_activated
        }, defaultColorDrawable);
        // not focused: default
        stateListDrawable.addState(new int[] {
                -android.R.attr.state_focused
        }, defaultColorDrawable);

        return stateListDrawable;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable createRippleDrawable(int defaultBackgroundColor, int pressedColor) {

        // The single empty state set matches every state, so the ripple always uses pressedColor.
        // The default color drawable is passed along as the ripple's content.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        pressedColor
                }
        );

        ColorDrawable defaultBackgroundColorDrawable = toColorDrawable(defaultBackgroundColor);

        return RippleUtility.createRipple(colorStateList, defaultBackgroundColorDrawable);
    }

    //endregion

    //region Helper Methods
    public static ColorStateList createColorStateList(int defaultColorValue, int pressedColor) {
        // As with the drawable, the first matching row wins, and the empty row must stay last as
        // the catch-all. For example, a focused view gets pressedColor and a view in none of these
        // states gets defaultColorValue.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_activated},
                new int[]{}
        };

        int[] colors = new int[]{
                pressedColor,
                pressedColor,
                pressedColor,
                defaultColorValue
        };

        return new ColorStateList(states, colors);
    }

    public static ColorDrawable toColorDrawable(int color) {
        return new ColorDrawable(color);
    }

    /**
     * Scales only the HSV value component: a factor of 0.8 turns a value of 0.5 into 0.4 and
     * leaves hue and saturation alone. The result is always opaque, because HSVToColor uses alpha
     * 0xFF.
     */
    public static int adjustBrightness (int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }

    /**
     * Rebuilds the color with full alpha, so 0x40123456 becomes 0xFF123456.
     */
    public static int opaqueColor(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
    //endregion

    //region Actual Colors

    public static int getBrandBarForegroundColor() {
        // Each getter re-resolves the active colors and re-parses the string on every call, so
        // results follow payload changes. parseColor accepts forms such as "#RRGGBB" and
        // "#AARRGGBB".
        return Color.parseColor(getActiveColors().getBrandBarForeground());
    }

    public static int getBrandBarBackgroundColor() {
        return Color.parseColor(getActiveColors().getBrandBarBackground());
    }

    public static int getHomeTileBackgroundColor() {
        return Color.parseColor(getActiveColors().getHomeTileBackground());
    }

    public static int getHomeTileForegroundColor() {
        return Color.parseColor(getActiveColors().getHomeTileForeground());
    }

    public static int getHomeTileReverseForegroundColor() {
        return Color.parseColor(getActiveColors().getHomeTileReverseForeground());
    }

    public static int getHomeTileReverseBackgroundColor() {
        return Color.parseColor(getActiveColors().getHomeTileReverseBackground());
    }

    public static int getHomeBackgroundColor() {
        return Color.parseColor(getActiveColors().getHomeBackground());
    }

    public static int getHelpDialogBackgroundColor() {
        return Color.parseColor(getActiveColors().getHelpDialogBackground());
    }

    public static int getHelpBulletsColor() {
        return Color.parseColor(getActiveColors().getHelpBullets());
    }

    public static int getHelpBulletsSelectedColor() {
        return Color.parseColor(getActiveColors().getHelpBulletsSelected());
    }

    public static int getHelpPrimaryButtonForegroundColor() {
        return Color.parseColor(getActiveColors().getHelpPrimaryButtonForeground());
    }

    public static int getHelpPrimaryButtonBackgroundColor() {
        return Color.parseColor(getActiveColors().getHelpPrimaryButtonBackground());
    }

    public static int getHelpSecondaryButtonForegroundColor() {
        return Color.parseColor(getActiveColors().getHelpSecondaryButtonForeground());
    }

    public static int getHelpSecondaryButtonBackgroundColor() {
        return Color.parseColor(getActiveColors().getHelpSecondaryButtonBackground());
    }

    public static int getNewBadgeForegroundColor() {
        return Color.parseColor(getActiveColors().getNewBadgeForeground());
    }

    public static int getNewBadgeBackgroundColor() {
        return Color.parseColor(getActiveColors().getNewBadgeBackground());
    }

    public static int getNewBadgeReverseForegroundColor() {
        return Color.parseColor(getActiveColors().getNewBadgeReverseForeground());
    }

    public static int getNewBadgeReverseBackgroundColor() {
        return Color.parseColor(getActiveColors().getNewBadgeReverseBackground());
    }

    public static int getActivityIndicatorForegroundColor() {
        return Color.parseColor(getActiveColors().getActivityIndicatorForeground());
    }

    public static int getActivityIndicatorColor() {
        return Color.parseColor(getActiveColors().getActivityIndicatorForeground());
    }

    /**
     * Uses the same brand bar background value; ActionbarUtility.setStatusBarColor darkens it
     * before applying it.
     */
    public static int getStatusBarColor() {
        return Color.parseColor(getActiveColors().getBrandBarBackground());
    }

    //endregion

}
