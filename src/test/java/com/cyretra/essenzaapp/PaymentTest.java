/*
 * Replaces the shared API server with a BillingServer, whose transaction answer each test picks,
 * then drives the card form that a page opens through obtainCC. The declined case checks the
 * recorded request body, with each card field encrypted on its own, and the failure callback the
 * page gets. Back and up each close the form with a cancel callback and send no transaction. A
 * failing server keeps the form with a toast and a hidden up indicator; after a cancel, an
 * approved retry reaches the page as success. The answer lives on a static object shared by all
 * tests, so any change to it is undone in a finally block.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import memberclicks.aira.org.R;

import stubserver.StubApiServer;

/**
 * A module page's obtainCC opens the card form; the card fields go to the billing service
 * encrypted, and its answer or the user's cancel reaches the page.
 */
public class PaymentTest extends AppTestCase {
    /**
     * Static because it is installed once, in the class initializer, before any app start; the
     * tests only change its answer field.
     */
    private static final BillingServer billing;

    static {
        // Swapped in before any request class has built its URL from the API setting.
        server.stop();
        try {
            billing = new BillingServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The inherited field now points at the billing server, so recorded() and baseUrl() read
        // from it in every test.
        server = billing;
        // The API setting now targets the new server's address, which is why the swap must come
        // before any request URL is built.
        AppConfig.apiBaseUrl = server.baseUrl();
    }

    @Test
    public void declinedPaymentReachesThePageAsFailure() throws Exception {
        MainActivity activity = startReadyApp();
        WebView page = openFromDrawer(2001);
        // Counting first lets get(sent) pick this test's request, whatever earlier tests left on
        // the shared server.
        int sent = server.recorded("transaction").size();

        send(page, "obtainCC", "[{\"Amount\": 25, \"Description\": \"Annual dues\"}]");
        assertTrue(FragmentUtility.isCommerceTransactionFragment());
        assertEquals("Make a payment", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Membership dues", ((TextView) activity.findViewById(R.id.commerce_header_text)).getText().toString());
        submit(activity);
        // The form closes and the module page returns only after the reply, so this wait also
        // waits for the request.
        waitFor("the reply", () -> FragmentUtility.isModuleFragment());

        JSONObject body = new JSONObject(server.recorded("transaction").get(sent));
        assertEquals("Annual dues", body.getString("Description"));
        // Each field decodes to 256 bytes, which is 2048 bits / 8, whether it holds the 16-digit
        // number or the 3-digit code.
        for (String field : new String[]{"CardNumber", "ExpirationMonth", "ExpirationYear", "Cvv"}) {
            // RSA with the payload's 2048-bit key.
            assertEquals(field, 256, Base64.decode(body.getString(field), Base64.DEFAULT).length);
        }
        // Different ciphertexts show that the number and the code were encrypted separately, not
        // copied from one result.
        assertNotEquals(body.getString("CardNumber"), body.getString("Cvv"));
        String script = lastJavascript(page);
        // The decline reaches the page as a failure callback carrying the service's response JSON.
        assertTrue(script, script.startsWith("Essenza.onCommerceFailure({\"Success\":false,"));
        assertTrue(script, script.contains("\"ProcessorResponseCode\":\"2000\",\"ProcessorResponseText\":\"Do Not Honor\""));
        assertEquals("Welcome", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backAndUpCancelThePayment() {
        MainActivity activity = startReadyApp();
        WebView page = openFromDrawer(2001);
        // Checked again after both cancels to show that neither one sent a transaction.
        int sent = server.recorded("transaction").size();

        send(page, "obtainCC", "[{\"Amount\": 25}]");
        // The page can't navigate away while the card form shows.
        send(page, "navigateToModule", "[\"events\"]");
        assertTrue(FragmentUtility.isCommerceTransactionFragment());
        activity.onBackPressed();
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());
        // Cancelling calls back into the page instead of leaving it waiting for a reply.
        assertEquals("Essenza.onCommerceCancel();", lastJavascript(page));

        send(page, "obtainCC", "[{\"Amount\": 25}]");
        // The toolbar's up button.
        activity.onHomeSelected();
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Essenza.onCommerceCancel();", lastJavascript(page));
        assertEquals("Welcome", activity.getSupportActionBar().getTitle().toString());
        assertEquals(sent, server.recorded("transaction").size());
        // One more back leaves the module page for home.
        activity.onBackPressed();
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
    }

    @Test
    public void unsentPaymentKeepsTheFormThenCancelAndApprovedRetry() {
        MainActivity activity = startReadyApp();
        WebView page = openFromDrawer(2001);
        // The mask isolates the up flag from the other display options, so the check passes
        // whatever else is set.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        send(page, "obtainCC", "[{\"Amount\": 25}]");
        // The finally block restores "declined", because the static billing server outlives this
        // test.
        try {
            // "down" makes approveTransaction throw, so the server fails the call instead of
            // answering.
            billing.answer = "down";
            submit(activity);
            waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.commerce_payment_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(FragmentUtility.isCommerceTransactionFragment());
            // The flag is cleared while the form stays up after the failure; the back press below
            // brings it back.
            assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            // Back on the page after the failure, its drawer button shows again.
            activity.onBackPressed();
            assertEquals("Essenza.onCommerceCancel();", lastJavascript(page));
            assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            billing.answer = "approved";
            send(page, "obtainCC", "[{\"Amount\": 25}]");
            submit(activity);
            waitFor("the reply", () -> FragmentUtility.isModuleFragment());
        } finally {
            billing.answer = "declined";
        }
        String script = lastJavascript(page);
        // On approval the page gets the success callback with a transaction id, and the module
        // title returns.
        assertTrue(script, script.startsWith("Essenza.onCommerceSuccess({\"Success\":true,\"TransactionId\":\""));
        assertEquals("Welcome", activity.getSupportActionBar().getTitle().toString());
    }

    /**
     * Fills all four card fields with fixed values and presses submit, which sends the request
     * when the server is reachable.
     */
    private static void submit(MainActivity activity) {
        ((EditText) activity.findViewById(R.id.commerce_card_number)).setText("4111111111111111");
        ((EditText) activity.findViewById(R.id.commerce_expiration_month)).setText("12");
        ((EditText) activity.findViewById(R.id.commerce_expiration_year)).setText("2030");
        ((EditText) activity.findViewById(R.id.commerce_cvv)).setText("123");
        activity.findViewById(R.id.commerce_submit_button).performClick();
    }

    /**
     * The stand-in server whose billing answer the test picks: declined as always, approved, or
     * down (the server fails the call).
     */
    private static class BillingServer extends StubApiServer {
        /**
         * volatile so that a value written by the test thread is visible to whichever thread calls
         * approveTransaction.
         */
        volatile String answer = "declined";

        BillingServer() throws IOException {
            super(0);
        }

        @Override
        protected boolean approveTransaction(String partnerClientId, String transactionJson) {
            if ("down".equals(answer)) {
                throw new IllegalStateException("billing service down");
            }
            return "approved".equals(answer);
        }
    }
}
