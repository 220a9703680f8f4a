/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns the ciphertext as lowercase
 * hex. The key is the password's bytes fitted to 16 bytes. The encrypt and decrypt ciphers are
 * built once in the constructor, and the decrypt cipher takes the encrypt cipher's parameters.
 * encryptString goes through a shared static instance keyed by defaultKey.
 */
package locale;

import java.math.BigInteger;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    // Drawn at random for each process: the hex goes only to the log, and nothing holding the app
    // can read it back.
    private static String defaultKey = new BigInteger(130, new SecureRandom()).toString(32);
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    public static String encryptString(String source) {
        return instance.encryptToHex(source);
    }

    /**
     * Declared after defaultKey. Static fields initialise in text order, so defaultKey already has
     * its value when this constructor runs; declared above it, password would be null and the
     * caught exception would leave both ciphers null.
     */
    static AesCipher instance = new AesCipher();

    public AesCipher() {
        this(defaultKey);
    }

    public AesCipher(String password) {
        try {
            // generate secret key from password
            Key key = makeKey(password.getBytes());
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);

            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The encrypt cipher's parameters carry the CBC IV that its init chose, so decryption
            // uses that same IV.
            decryptCipher.init(Cipher.DECRYPT_MODE, key, encryptCipher.getParameters());

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Key makeKey(byte[] raw) throws Exception {
        // AES-128 keys are 16 bytes: truncate or zero-pad
        byte[] temp = new byte[16];
        for (int i = 0; i < raw.length && i < 16; i++) {
            temp[i] = raw[i];
        }
        return new SecretKeySpec(temp, "AES");
    }


    public byte[] doEncrypt(byte[] raw) throws Exception {
        return encryptCipher.doFinal(raw);
    }

    public String encryptToHex(String str) {
        try {
            return bytesToHex(doEncrypt(str.getBytes()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String bytesToHex(byte[] raw) throws Exception {

        final int N = raw.length;
        final StringBuffer hs = new StringBuffer(N * 2);
        for (int i = 0; i < N; i++) {
            int v = raw[i];
            // Maps a signed byte to 0..255: -1 becomes 255 and prints "ff", and 10 prints "0a"
            // through the leading zero.
            while (v < 0) {
                v += 256;
            }
            if (v < 16) {
                hs.append("0");
            }
            hs.append(Integer.toString(v, 16));
        }
        return hs.toString();
    }



}
