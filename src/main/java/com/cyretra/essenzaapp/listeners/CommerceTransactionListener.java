/*
 * Callbacks for a commerce transaction: success and complete receive a result, while cancel and
 * failure receive none.
 */
package com.cyretra.essenzaapp.listeners;

import com.cyretra.essenzaapp.data.models.core.CommerceTransactionResult;

public interface CommerceTransactionListener {
    void onSuccess(CommerceTransactionResult result);

    void onCancel();

    void onFailure();

    void onComplete(CommerceTransactionResult result);
}
