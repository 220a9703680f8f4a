package com.obmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmevio.android.billing.OneStoreBillingManager;

/**
 * Hosts a ONE store flow that needs an activity of its own: requestCode 1010 starts the purchase
 * of productId/productType with the server's payload, 1009 the store login. The flow's result
 * goes to the billing manager, then this activity closes.
 */
public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        OneStoreBillingManager manager = WGSDK.get().getOneStoreIapManager();
        Intent intent = getIntent();
        switch (intent.getIntExtra("requestCode", 0)) {
            case 1010:
                manager.launchPurchaseFlow(this, intent.getStringExtra("productId"),
                        intent.getStringExtra("productType"), intent.getStringExtra("payload"));
                break;
            case 1009:
                manager.launchLoginFlow(this);
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WGSDK.get().getOneStoreIapManager().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
