package com.cyretra.essenzaapp.views;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;

/**
 * Base dialog that displays according to proportions of the visible screen, using sizeRatio (e.g. 0.9f for 90 percent) for both width and height.
 */
public abstract class ProportionalDialogFragment extends DialogFragment {

    /**
     * Applies to both dimensions. For example a 1080x1920 visible frame gives a 972x1728 dialog.
     */
    private float sizeRatio = 0.90f;

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only after the dialog starts, so the size is applied here.
        applyWindowSize();
    }

    /**
     * Applies the window size using the current visible display frame and sizeRatio.
     */
    private void applyWindowSize() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);

        Rect visibleFrame = new Rect();
        // Measures the visible frame, which excludes system bars, rather than the full display.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        window.setLayout((int) (visibleFrame.width() * sizeRatio), (int) (visibleFrame.height() * sizeRatio));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Must be called before the dialog's content is set, otherwise requestFeature throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
