package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmevio.android.billing.OneStoreBillingManager;

/**
 * Screenless activity that OneStoreBillingManager starts so that the ONE store flows have an
 * activity to answer to: "requestCode" 1010 starts the purchase flow of "productId",
 * "productType" and "payload", 1009 the store login. The store's result is handed back to the
 * manager, then the activity closes.
 */
public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        OneStoreBillingManager manager = WGSDK.get().getOneStoreIapManager();
        if (intent.getIntExtra("requestCode", 0) == 1010) {
            manager.launchPurchaseFlow(this, intent.getStringExtra("productId"),
                    intent.getStringExtra("productType"), intent.getStringExtra("payload"));
        } else if (intent.getIntExtra("requestCode", 0) == 1009) {
            manager.launchLoginFlow(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WGSDK.get().getOneStoreIapManager().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
