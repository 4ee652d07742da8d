/*
 * Hands the JSON object in argument zero to the host's beginCommerceTransaction on the UI thread,
 * after ActivityUtils.prepareActivity has run on the activity.
 */
package com.cyretra.essenzaapp.bridge.actions.module;

import com.cyretra.essenzaapp.bridge.actions.UiThreadAction;
import com.cyretra.essenzaapp.download.ActivityUtils;
import com.cyretra.essenzaapp.download.Logger;

import org.json.JSONException;

public class BeginCommerceTransactionAction extends UiThreadAction {
    @Override
    protected void perform() {
        // A missing or JSON null argument is logged, and the action returns before starting any
        // transaction.
        if (getArgs().isNull(0)) {
            Logger.e(BeginCommerceTransactionAction.class.getSimpleName(), "Cordova arguments at index zero is NULL!");
            return;
        }

        try {
            ActivityUtils.prepareActivity(getActivity());
            getMainActivity().beginCommerceTransaction(getArgs().getJSONObject(0));
        }
        catch (JSONException e) {
            Logger.logException(BeginCommerceTransactionAction.class.getSimpleName(), "Error getting json object from argument zero!", e);
        }
    }
}
