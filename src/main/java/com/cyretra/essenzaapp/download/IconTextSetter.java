/*
 * Sets a text view to an Iconify icon by id, falling back to the fa-times icon, and applies the
 * icon typeface.
 */
package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.joanzapata.android.iconify.Iconify;

public class IconTextSetter {
    public static void setIconText(final Context context, final TextView iconView, String iconId) {
        String icon = String.format("{%s}", iconId);
        CharSequence iconText = Iconify.compute(icon);
        iconView.setText(iconText);
        // A token that was not replaced still starts with '{', which marks an unknown id.
        if (iconView.getText().toString().startsWith("{")) {
            iconView.setText(Iconify.compute("{fa-times}"));
        }
        Typeface typeface = Iconify.getTypeface(context);
        iconView.setTypeface(typeface);
    }
}
