// Stand-in for Braintree client-side encryption (com.braintreegateway.encryption): encrypts a
// value with the merchant's RSA public key using javax.crypto and returns it as Base64 text.
package com.braintreegateway.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encryptor built from a Base64 RSA public key (X.509 SubjectPublicKeyInfo, DER). Each value is
 * encrypted on its own with RSA/ECB/PKCS1Padding, so it must be shorter than the key size in
 * bytes less 11 (245 bytes for a 2048-bit key); card fields are far shorter.
 */
public class Braintree {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final PublicKey publicKey;

    /**
     * Throws IllegalArgumentException if the key is not a Base64 RSA public key.
     */
    public Braintree(String publicKey) {
        try {
            byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
            this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Not a Base64 RSA public key", e);
        }
    }

    /**
     * Returns the UTF-8 bytes of the value encrypted with the public key, as Base64 text without
     * line breaks. Throws IllegalStateException if the value is too long for the key.
     */
    public String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }
}
