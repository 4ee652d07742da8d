package com.cyretra.essenzaapp.download;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
    /**
     * Hides the soft keyboard of the view in focus, or of the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Readies the activity for a screen of its own (e.g. the payment form): the keyboard of the
     * page that started it is hidden.
     */
    public static void prepareActivity(Activity activity) {
        hideKeyboard(activity);
    }
}
