/*
 * Records the outcome of a payment transaction (success flag, transaction id, and the processor's
 * authorization code, response code and response text) and turns it into JSON with Gson.
 */
package com.cyretra.essenzaapp.data.models.core;

import com.google.gson.Gson;

public class CommerceTransactionResult {
    private boolean Success;
    private String TransactionId;
    private String ProcessorAuthorizationCode;
    private String ProcessorResponseCode;
    private String ProcessorResponseText;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String TransactionId) {
        this.TransactionId = TransactionId;
    }

    public String getProcessorAuthorizationCode() {
        return ProcessorAuthorizationCode;
    }

    public void setProcessorAuthorizationCode(String ProcessorAuthorizationCode) {
        this.ProcessorAuthorizationCode = ProcessorAuthorizationCode;
    }

    public String getProcessorResponseCode() {
        return ProcessorResponseCode;
    }

    public void setProcessorResponseCode(String ProcessorResponseCode) {
        this.ProcessorResponseCode = ProcessorResponseCode;
    }

    public String getProcessorResponseText() {
        return ProcessorResponseText;
    }

    public void setProcessorResponseText(String ProcessorResponseText) {
        this.ProcessorResponseText = ProcessorResponseText;
    }

    /**
     * A new Gson instance is created on each call. By Gson's defaults, the keys are the exact
     * field names ("Success", "TransactionId", and so on) and null fields are left out of the
     * output.
     */
    public String toJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Builds a failure with response code "999" and a fixed message. TransactionId and
     * ProcessorAuthorizationCode stay null, so toJsonString omits them.
     */
    public static CommerceTransactionResult getGenericErrorResult() {
        CommerceTransactionResult r = new CommerceTransactionResult();
        r.setSuccess(false);
        r.setProcessorResponseCode("999");
        r.setProcessorResponseText("An error occurred.");
        return r;
    }
}
