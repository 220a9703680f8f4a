package cc.dorleno.jsfb.delivery;

/**
 * Codes handed to the game's C++ side with the native callbacks; the C++ side uses the same values.
 */
public class QDeliveryCode {
    /**
     * nativeReceiveErrorCode: the player has logged out.
     */
    public static final int ERROR_CODE_LOGOUT_SUCCESS = 1;
    /**
     * nativeReceiveGiftCode: a gift code from the SDK's gift page, to be validated by the game.
     */
    public static final int SDK_ERRORS_CODE_GIFT_CODE = 2;
}
