// Stand-in for Samsung IAP's constants (com.samsung.android.sdk.iap.lib.helper.HelperDefine); only
// the operation modes.
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
