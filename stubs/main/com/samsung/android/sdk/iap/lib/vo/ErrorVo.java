// Stand-in for Samsung IAP's result record (com.samsung.android.sdk.iap.lib.vo.ErrorVo); code 0
// means success.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    @Override
    public String toString() {
        return "ErrorVo{errorCode=" + errorCode + ", errorString=" + errorString + '}';
    }
}
