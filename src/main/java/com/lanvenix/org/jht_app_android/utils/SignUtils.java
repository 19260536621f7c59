/*
 * Produces the sign and sign_type parts of an Alipay payment string. The key text from resources
 * is Base64-decoded into a PKCS#8 RSA private key, the UTF-8 bytes of the content are signed with
 * SHA1withRSA, and the signature is Base64-encoded. Nothing is cached, so the key is read and
 * parsed again on every call.
 */
package com.lanvenix.org.jht_app_android.utils;

import android.util.Base64;

import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of the Alipay order string with the merchant's private key, the setting
 * alipay_rsa_private (PKCS#8, Base64) in res/values/config.xml. The project ships that setting
 * empty.
 */
public class SignUtils {

    private static final String ALGORITHM = "RSA";

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * The Base64 SHA1withRSA signature of content. Returns "" when no key is set or the key cannot
     * be used, so the caller still builds its payment string.
     */
    public static String sign(String content) {
        // trim drops whitespace around the key text, so a setting holding only whitespace counts
        // as no key.
        String privateKey = JHTApplication.getMyContext().getString(R.string.alipay_rsa_private).trim();
        if (privateKey.length() == 0) {
            return "";
        }
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            // A null content throws here and lands in the catch, giving "" just as an unusable key
            // does.
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line inside the payment string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The sign type part of the payment string.
     */
    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
