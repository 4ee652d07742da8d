package com.cyretra.essenzaapp.download;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

/**
 * Kept apart from ColorUtility so RippleDrawable is only touched on Lollipop and later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RippleUtility {
    public static Drawable createRipple(ColorStateList color, Drawable content) {
        return new RippleDrawable(color, content, null);
    }
}
