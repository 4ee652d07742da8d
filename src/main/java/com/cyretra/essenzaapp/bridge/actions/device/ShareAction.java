package com.cyretra.essenzaapp.bridge.actions.device;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;

/**
 * Opens the system share sheet. Args: [text, image path (optional)]. Without an image path the
 * text is shared; with one the photo is shared and the text is its caption.
 */
public class ShareAction extends UiThreadAction {
    @Override
    protected void perform() {
        String text = getArgs().optString(0);
        String imagePath = !getArgs().isNull(1) ? getArgs().optString(1) : null;

        getMainActivity().share(text, imagePath);
        success("Success");
    }
}
