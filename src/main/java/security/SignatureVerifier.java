/*
 * Returns true only when the signature verifies against the UTF-8 bytes of signedData under the
 * given algorithm and public key. Empty input, or an exception while decoding, building the key or
 * verifying, is logged and gives false.
 */
package security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store's purchase signature: data signed with the store's RSA key, the key given
 * base64-encoded (X.509), the signature base64-encoded.
 */
public class SignatureVerifier {

    private static final String TAG = "SignatureVerifier";

    public static boolean verify(String base64PublicKey, String signedData, String signature, String algorithm) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // A key that is not valid X.509 DER makes generatePublic throw, which lands in the
            // catch and returns false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(key);
            // The bytes checked are the UTF-8 encoding of signedData, so the signer must have
            // signed that same encoding.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed", e);
            return false;
        }
    }
}
