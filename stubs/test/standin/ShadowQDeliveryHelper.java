// Stand-in for the game's native library (the C++ side of the JNI bridge): a Robolectric shadow
// giving QDeliveryHelper's native callbacks a Java body that records each call.
package standin;

import cc.dorleno.jsfb.delivery.QDeliveryHelper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QDeliveryHelper.class)
public class ShadowQDeliveryHelper {
    private static final List<String> calls = new ArrayList<>();

    /**
     * The callbacks so far, each as "name(arg, ...)", in the order they arrived.
     */
    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void reset() {
        calls.clear();
    }

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /**
     * Robolectric runs this body in place of QDeliveryHelper's native method of the same
     * signature, so the callback only appends its text to the shared list and reaches no native
     * library.
     */
    @Implementation
    protected static void nativeInitializeFinished() {
        record("nativeInitializeFinished()");
    }

    @Implementation
    protected static void nativeLoginFinished() {
        record("nativeLoginFinished()");
    }

    @Implementation
    protected static void nativeReceiveErrorCode(int errorCode, int type) {
        record("nativeReceiveErrorCode(" + errorCode + ", " + type + ")");
    }

    @Implementation
    protected static void nativeShareUrlFinished(int errorCode, String error) {
        record("nativeShareUrlFinished(" + errorCode + ", " + error + ")");
    }

    @Implementation
    protected static void nativeShareMediaFinished(int errorCode, String error) {
        record("nativeShareMediaFinished(" + errorCode + ", " + error + ")");
    }

    @Implementation
    protected static void nativeShareImageFinished(int errorCode, String error) {
        record("nativeShareImageFinished(" + errorCode + ", " + error + ")");
    }

    @Implementation
    protected static void nativeReceiveGiftCode(String giftCode, int errorCode) {
        record("nativeReceiveGiftCode(" + giftCode + ", " + errorCode + ")");
    }

    @Implementation
    protected static void nativeYwLoginFinished(String userInfo) {
        record("nativeYwLoginFinished(" + userInfo + ")");
    }

    @Implementation
    protected static void nativeLogoutFinished() {
        record("nativeLogoutFinished()");
    }
}
