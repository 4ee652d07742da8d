package com.cyretra.essenzaapp.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.data.models.core.AppSettings;
import com.cyretra.essenzaapp.data.models.core.CommerceTransactionResult;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.EncryptionUtility;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.listeners.CommerceTransactionListener;
import com.cyretra.essenzaapp.request.BraintreePaymentRequest;

import memberclicks.aira.org.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen. A card form under the payload's commerce header text; on submit the card fields
 * are encrypted with the payload's Braintree key and posted with the module page's request. An
 * approved result ends in onSuccess, a declined one or one without a processor response in
 * onComplete, and a payment that could not be sent in onFailure, which leaves the form open for
 * another try. The listener is not saved with the fragment; MainActivity sets it again after a
 * recreation.
 */
public class BraintreeCommerceTransactionFragment extends Fragment {

    private static final String TAG = "BraintreeCommerceTransactionFragment";
    private static final String ARG_REQUEST = "BraintreeCommerceTransactionFragment.REQUEST";

    private CommerceTransactionListener listener;
    private RequestQueue requestQueue;
    private BraintreePaymentRequest paymentRequest;

    private EditText cardNumber;
    private EditText expirationMonth;
    private EditText expirationYear;
    private EditText cvv;
    private Button submitButton;
    private ProgressBar loadingIndicator;

    /**
     * The request is kept in the arguments as JSON text, so it survives a recreation.
     */
    public static BraintreeCommerceTransactionFragment newInstance(JSONObject request, CommerceTransactionListener listener) {
        BraintreeCommerceTransactionFragment fragment = new BraintreeCommerceTransactionFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_REQUEST, request.toString());
        fragment.setArguments(arguments);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(CommerceTransactionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_braintree_commerce_transaction, container, false);
        AppSettings appSettings = PayloadRepository.getPayload().getAppSettings();

        TextView headerText = (TextView) rootView.findViewById(R.id.commerce_header_text);
        headerText.setText(appSettings.getCommerceHeaderText());

        cardNumber = (EditText) rootView.findViewById(R.id.commerce_card_number);
        expirationMonth = (EditText) rootView.findViewById(R.id.commerce_expiration_month);
        expirationYear = (EditText) rootView.findViewById(R.id.commerce_expiration_year);
        cvv = (EditText) rootView.findViewById(R.id.commerce_cvv);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.commerce_loading);

        submitButton = (Button) rootView.findViewById(R.id.commerce_submit_button);
        submitButton.setText(appSettings.getDefaultCommerceButtonText());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Leaves the payment. A payment still being sent is cancelled first, so its result can no
     * longer reach the listener after the screen has closed.
     */
    public void cancel() {
        if (paymentRequest != null) {
            paymentRequest.cancel();
            paymentRequest = null;
        }
        listener.onCancel();
    }

    /**
     * The module page's request goes out unchanged, with the four encrypted card fields added:
     * CardNumber, ExpirationMonth, ExpirationYear and Cvv.
     */
    private void submit() {
        JSONObject payment;
        try {
            payment = new JSONObject(getArguments().getString(ARG_REQUEST));
            payment.put("CardNumber", EncryptionUtility.encrypt(cardNumber.getText().toString()));
            payment.put("ExpirationMonth", EncryptionUtility.encrypt(expirationMonth.getText().toString()));
            payment.put("ExpirationYear", EncryptionUtility.encrypt(expirationYear.getText().toString()));
            payment.put("Cvv", EncryptionUtility.encrypt(cvv.getText().toString()));
        }
        catch (JSONException e) {
            Logger.error(TAG, "Error building the payment request!", e);
            onPaymentNotSent();
            return;
        }

        showSending(true);
        PaymentListener paymentListener = new PaymentListener();
        paymentRequest = new BraintreePaymentRequest(paymentListener, paymentListener, payment);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        requestQueue.add(paymentRequest);
    }

    private void showSending(boolean sending) {
        submitButton.setEnabled(!sending);
        loadingIndicator.setVisibility(sending ? View.VISIBLE : View.GONE);
    }

    private void onPaymentNotSent() {
        Toast.makeText(getActivity(), R.string.commerce_payment_failed, Toast.LENGTH_LONG).show();
        listener.onFailure();
    }

    /**
     * Volley delivers both callbacks on the main thread.
     */
    private class PaymentListener implements Response.Listener<CommerceTransactionResult>, Response.ErrorListener {
        @Override
        public void onResponse(CommerceTransactionResult result) {
            paymentRequest = null;
            showSending(false);

            if (result == null) {
                listener.onComplete(CommerceTransactionResult.getGenericErrorResult());
            }
            else if (result.isSuccess()) {
                listener.onSuccess(result);
            }
            else {
                listener.onComplete(result);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.error(TAG, "Error sending the payment. Message: " + error.getMessage(), error.getCause());
            paymentRequest = null;
            showSending(false);
            onPaymentNotSent();
        }
    }
}
