/*
 * Sends a payment payload as a JSON POST to the transaction endpoint of the current partner
 * client, and GsonRequest parses the reply into a CommerceTransactionResult. The URL is fixed once
 * per process. Authorization headers are rebuilt from the stored payload on every call to
 * getHeaders.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.data.models.core.CommerceTransactionResult;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a Braintree payment to the API.
 */
public class BraintreePaymentRequest extends GsonRequest<CommerceTransactionResult> {

    /**
     * Evaluated once, when the class is loaded, so PayloadRepository must already hold a payload
     * with a partner client at that point; that id then stays fixed for the rest of the process.
     */
    private static final String transactionUrl = String.format("%sbraintreetransaction?partnerClientId=%s", AppConfig.apiBaseUrl,
            PayloadRepository.getPayload().getPartnerClient().getID());
    private JSONObject payload;

    public BraintreePaymentRequest(Response.Listener<CommerceTransactionResult> listener, Response.ErrorListener errorListener, JSONObject payload) {
        super(transactionUrl, CommerceTransactionResult.class, null, listener, errorListener);
        this.payload = payload;
        Logger.log("BraintreePaymentRequest", String.format("In BraintreePaymentRequest. URL: %s", transactionUrl));
        // Zero retries means the payment is attempted only once, with a 10 second timeout.
        this.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
    }

    @Override
    public int getMethod() {
        // POST
        return Method.POST;
    }

    @Override
    public byte[] getBody() {
        String bodyString = payload.toString();
        Logger.log("BraintreePaymentRequest", String.format("Body for BraintreePaymentRequest payload request: %s", bodyString));
        return bodyString.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() {
        return getSessionHeaders();
    }
}
