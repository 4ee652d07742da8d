package com.cyretra.essenzaapp.bridge.actions.device;

import android.content.Intent;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Starts a barcode scan and replies with the scanned text, or null when the scan is cancelled.
 * The result comes back through MainActivity, CordovaHost and the plugin's onActivityResult.
 */
public class ScanBarcodeAction extends UiThreadAction {
    @Override
    protected void perform() {
        getMainActivity().scanBarcode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // Results of other requests give null here and are left alone.
        if (result != null) {
            success(result.getContents());
        }
    }
}
