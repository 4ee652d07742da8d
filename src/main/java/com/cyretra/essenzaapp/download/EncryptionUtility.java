/*
 * Encrypts strings with Braintree client-side encryption using the key from the current payload's
 * app settings. The encryptor is built on first use and then reused, so the key read at that
 * moment stays in effect for all later calls.
 */
package com.cyretra.essenzaapp.download;

import com.braintreegateway.encryption.Braintree;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

public class EncryptionUtility {

    private static Braintree encryptor;

    public static Braintree getEncryptor() {
        // The payload must be loaded before the first call, because the key is read from it only
        // here.
        if (encryptor == null) {
            encryptor = new Braintree(PayloadRepository.getPayload().getAppSettings().getBraintreeClientSideEncryptionKey());
        }
        return encryptor;
    }

    public static String encrypt(String value) {
        return getEncryptor().encrypt(value);
    }
}
