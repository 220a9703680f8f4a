/*
 * Static helpers: MessageDigest hex hashes, SimpleDateFormat date text, the '&'-joined parameter
 * text, reading an OkHttp request body, and regex checks of account, password and email input.
 */
package com.obmevio.android.utility;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import okhttp3.Request;
import okio.Buffer;

/**
 * Text helpers of the SDK: hashes, dates, the signed query string and input checks.
 */
public class StringUtils {

    /**
     * UTC keeps a length of time from being shifted by the device zone. For example, 125000 ms
     * formats as 02:05.
     */
    public static final SimpleDateFormat TIMER_FORMAT = timerFormat();
    public static final SimpleDateFormat FILE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /**
     * Allows 6 to 20 letters, digits or underscores; PASSWORD allows the same minus the
     * underscore.
     */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    /**
     * One '@' with no whitespace anywhere, and at least one dot after the '@'.
     */
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private static SimpleDateFormat timerFormat() {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String md5(String text) {
        return hash("MD5", text, 32);
    }

    public static String sha1(String text) {
        return hash("SHA-1", text, 40);
    }

    /**
     * String.valueOf turns a null text into the four letters "null" before hashing.
     */
    private static String hash(String algorithm, String text, int length) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(String.valueOf(text).getBytes("UTF-8"));
            // The signum 1 reads the digest as a positive number, and toString(16) drops leading
            // zeros. The loop pads back to the full width: 32 hex chars for MD5's 16 bytes, 40 for
            // SHA-1's 20. A digest starting 0x0a would otherwise lose a char.
            StringBuilder hex = new StringBuilder(new BigInteger(1, digest).toString(16));
            while (hex.length() < length) {
                hex.insert(0, '0');
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Today in the device's time zone, as yyyy-MM-dd.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getDateToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * key=value pairs joined with '&' in the map's order, values not encoded: the text the
     * request signature is made of.
     */
    public static String queryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // An empty map gives "". A null value keeps its key, so {a=1, b=null} gives "a=1&b=". The
        // pair order follows the map's iteration, so a caller needing a fixed order must pass an
        // ordered map.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    /**
     * The request body as text, empty when there is none.
     */
    public static String bodyToString(Request request) {
        if (request.body() == null) {
            return "";
        }
        try {
            // The body is written into an okio Buffer because RequestBody exposes its content only
            // through writeTo. A write failure yields "" like a missing body.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean validAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    public static boolean validPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean validEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
