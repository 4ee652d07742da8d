package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class IconTextSetter {
    /**
     * Wraps iconId in braces for icon markup. If the text still starts with "{", the id was not
     * recognised, and the fa-times icon is shown instead.
     */
    public static void setIconText(final Context context, final TextView iconView, String iconId) {
        String icon = String.format("{%s}", iconId);
        CharSequence iconText = com.e.a.a.b_2.a(icon);
        iconView.setText(iconText);
        if (iconView.getText().toString().startsWith("{")) {
            iconView.setText(com.e.a.a.b_2.a("{fa-times}"));
        }
        Typeface typeface = com.e.a.a.b_2.a(context);
        iconView.setTypeface(typeface);
    }
}
