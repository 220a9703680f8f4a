/*
 * Runs in-app payments through the store SDK's PurchaseClient and reports results to the
 * BeforePurchaseCallback and PurchaseCallback the caller sets. Connecting checks billing support,
 * then loads owned in-app and auto purchases. Verified in-app ones are consumed, and verified auto
 * ones go to the before-purchase callback. A new purchase first fetches a payload from the game
 * server, then opens ProxyActivity with request code 1010. Each successful consume stores
 * currentPurchase, queries its price, posts a OneStorePayEvent and calls
 * purchaseCallback.onLogPurchase. The BallController gets removeViews before each request and then
 * updateLayouts or moveToPosition with a message.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.obmevio.android.ProxyActivity;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.OneStorePayEvent;
import com.obmevio.android.event.OneStorePayloadEvent;
import com.obmevio.android.widget.view.BallController;

import security.SignatureVerifier;
import app.network.call.ApiCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OneStoreBillingManager implements BillingProvider {

    private PurchaseClient purchaseClient;
    private Activity activity;
    /**
     * developerPayload holds the role name from the latest launchPurchaseFlow(PayBean) call and is
     * sent with each later four-argument purchase request.
     */
    private String publicKey, developerPayload;
    private BallController progressView;
    /**
     * Product ids whose new purchases purchaseFlowListener will consume. launchPurchaseFlow adds
     * in-app ids, and handleInAppPurchases adds every loaded in-app purchase, whether or not its
     * signature verifies. Nothing removes entries.
     */
    private Set<String> productIds = new HashSet<>();
    /**
     * Game info of the latest purchase request, sent with the OneStorePayEvent after a consume.
     */
    private String gameInfo = "";

    private PurchaseCallback purchaseCallback;
    /**
     * The most recently consumed purchase, shared by consumeListener and queryProductsListener; it
     * is null until the first consume succeeds.
     */
    private PurchaseEx currentPurchase;
    private BeforePurchaseCallback beforePurchaseCallback;

    /**
     * The listener fields below are initialised before this constructor body runs, so they exist
     * before connect() can call back. Only onConnected starts the loading chain; a required store
     * update opens the update flow instead.
     */
    public OneStoreBillingManager(final Activity activity, String publicKey, BallController ballController) {
        Log.d(WGSDK.TAG, "Creating OneStore Billing Client.");

        this.activity = activity;
        this.publicKey = publicKey;
        this.progressView = ballController;
        this.purchaseClient = new PurchaseClient(activity, publicKey);
        this.purchaseClient.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                Log.d(WGSDK.TAG, "Service connected");
                queryBillingSupported();
            }

            @Override
            public void onDisconnected() {
                Log.d(WGSDK.TAG, "Service disconnected");
            }

            @Override
            public void onErrorNeedUpdateException() {
                Log.e(WGSDK.TAG, "Service connect error");
                launchUpdateFlow();
            }
        });
    }

    @Override
    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        this.beforePurchaseCallback = callback;
    }

    @Override
    public void setPurchaseCallback(PurchaseCallback callback) {
        this.purchaseCallback = callback;
    }

    /**
     * Does nothing here; owned purchases are loaded once billing support is confirmed after
     * connecting.
     */
    @Override
    public void queryPurchases() {
    }

    @Override
    public void destroy() {
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.terminate();
    }

    /**
     * Forwards the results for the purchase request (1010) and the login request (1009) to the
     * client and returns what its handler reports. Any other request code returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {
            return purchaseClient.handlePurchaseData(data);
        } else if (requestCode == 1009) {
            return purchaseClient.handleLoginData(data);
        }
        return false;
    }

    private void launchUpdateFlow() {
        PurchaseClient.launchUpdateOrInstallFlow(activity);
    }

    /*
     * In-app Billing Supported 여부 확인
     * 결제 서비스 지원 여부와 결제 AIDL 버전 정보를 제공
     * API Version
     */
    private void queryBillingSupported() {
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        progressView.removeViews();
        // The removeViews call above is balanced by updateLayouts or moveToPosition in
        // billingSupportedListener.
        purchaseClient.isBillingSupportedAsync(5, billingSupportedListener);
    }

    /*
     * 구매 완료된 상품 리스트 요청
     */
    private void loadPurchases(IapEnum.ProductType productType) {
        Log.i(WGSDK.TAG, "loadPurchase() :: productType - " + productType.getType());
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        progressView.removeViews();
        // Answers for both product types arrive at the same queryPurchaseListener, which tells
        // them apart by its productType argument.
        purchaseClient.queryPurchasesAsync(5, productType.getType(), queryPurchaseListener);
    }

    /*
     * 인앱 상품 정보 리스트 요청
     */
    private void queryProducts(IapEnum.ProductType productType, ArrayList<String> productIds) {
        // Only called from consumeListener with a single product id; the answer goes to
        // queryProductsListener, which applies it to currentPurchase.
        progressView.removeViews();
        purchaseClient.queryProductsAsync(5, productIds, productType.getType(), queryProductsListener);
    }

    /*
     * 구매 요청
     * Request Code : 1010
     */
    @Override
    public void launchPurchaseFlow(final PayDataStore.PayBean payBean) {
        // Both values are stored before anything else because the four-argument launchPurchaseFlow
        // and queryProductsListener read them later.
        developerPayload = payBean.roleName;
        gameInfo = payBean.gameInfo;
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }

        // Only in-app ids are marked for consumption. An auto product is verified by
        // purchaseFlowListener but not consumed there.
        if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(payBean.productType)) {
            productIds.add(payBean.productId);
        }
        progressView.removeViews();

        // The server is asked for a payload first, and the purchase screen opens only when that
        // request succeeds.
        OneStorePayloadEvent event = new OneStorePayloadEvent(
                payBean.serverCode,
                payBean.roleName,
                payBean.roleId,
                payBean.productId);
        event.execute(new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse data) {
                progressView.updateLayouts();
                // ProxyActivity gets request code 1010 with the product id, type and server
                // payload, the same values the four-argument launchPurchaseFlow takes.
                Intent intent = new Intent(activity, ProxyActivity.class);
                intent.putExtra("requestCode", 1010);
                intent.putExtra("productId", payBean.productId);
                intent.putExtra("productType", payBean.productType);
                intent.putExtra("payload", data.getData().getPayload());
                activity.startActivity(intent);
            }

            @Override
            public void onFailed(EventError error) {
                // On failure the server's message goes to the BallController and no purchase
                // starts.
                progressView.moveToPosition(error.getMessage());
            }
        });
    }

    /*
     * 구매 요청
     * Request Code : 1010
     */
    public void launchPurchaseFlow(Activity activity, String productId, String productType, String payload) {
        // Sends the developerPayload saved by launchPurchaseFlow(PayBean), so that call has to
        // come first; the outcome is handled by purchaseFlowListener.
        purchaseClient.launchPurchaseFlowAsync(5, activity, 1010,
                productId, "", productType, payload, developerPayload, false, purchaseFlowListener);
    }

    /*
     * 로그인 요청
     * Request Code : 1009
     */
    public void launchLoginFlow(Activity activity) {
        // The login outcome goes to loginFlowListener, which only updates the view on success.
        purchaseClient.launchLoginFlowAsync(5, activity, 1009, loginFlowListener);
    }

    /*
     * 콜백 정의
     */

    /*
     * In-app Billing isBillingSupported 리스너
     * Success : loadPurchases
     */
    private PurchaseClient.BillingSupportedListener billingSupportedListener = new PurchaseClient.BillingSupportedListener() {
        // On success both product types are loaded; on failure nothing further is requested unless
        // the store asks for login or an update.
        @Override
        public void onSuccess() {
            Log.d(WGSDK.TAG, "isBillingSupportedAsync onSuccess");
            progressView.updateLayouts();
            // 로그인 상태 확인 후 구매내역 요청
            Log.d(WGSDK.TAG, "Load purchases");
            loadPurchases(IapEnum.ProductType.IN_APP);
            loadPurchases(IapEnum.ProductType.AUTO);
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onError " + result.getCode());
            // A login requirement opens ProxyActivity with request code 1009 instead of loading
            // purchases; any other error shows its description.
            if (IapResult.RESULT_NEED_LOGIN == result) {
                // 로그인 요청
                progressView.updateLayouts();
                Intent intent = new Intent(activity, ProxyActivity.class);
                intent.putExtra("requestCode", 1009);
                activity.startActivity(intent);
            } else {
                progressView.moveToPosition(result.getDescription());
            }
        }

        // Remote and security failures show a fixed string resource instead of a store
        // description, and the same pattern repeats in every listener below.
        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onErrorRemoteException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onErrorSecurityException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_security_request));
        }

        // An update requirement restores the view and opens the store's update or install flow;
        // each listener below handles it the same way.
        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "isBillingSupportedAsync onErrorNeedUpdateException");
            progressView.updateLayouts();
            launchUpdateFlow();
        }
    };

    /*
     * In-app Billing 구매 완료된 상품 리스트 조회 리스너
     * Success : 구매된 결제가 consumable인 경우 consumeAsync() 요청
     */
    private PurchaseClient.QueryPurchaseListener queryPurchaseListener = new PurchaseClient.QueryPurchaseListener() {
        // Product types other than in-app and auto are ignored.
        @Override
        public void onSuccess(final List<PurchaseData> purchaseDataList,
                              final String productType) {

            Log.d(WGSDK.TAG, "queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
            progressView.updateLayouts();
            if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
                // productId에 대한 consume(in-app만 가능)
                handleInAppPurchases(purchaseDataList);
            } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                // productId에 대한 purchase(auto만 가능)
                handleAutoPurchases(purchaseDataList);
            }
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onError " + result.getCode());
            progressView.moveToPosition(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onErrorRemoteException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onErrorSecurityException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "queryPurchasesAsync onErrorNeedUpdateException");
            progressView.updateLayouts();
            launchUpdateFlow();
        }
    };

    /**
     * Every loaded in-app product id is remembered first. Only purchases whose data verify with
     * SHA512withRSA against publicKey are consumed, each by its own request.
     */
    private void handleInAppPurchases(List<PurchaseData> purchaseDataList) {
        Log.i(WGSDK.TAG, "onLoadPurchaseInApp, " + purchaseDataList.toString());
        for (PurchaseData purchaseData : purchaseDataList) {
            productIds.add(purchaseData.getProductId());
            if (SignatureVerifier.verify(publicKey, purchaseData.getPurchaseData(), purchaseData.getSignature(), "SHA512withRSA")) {
                consumePurchase(purchaseData);
            }
        }
    }

    /**
     * Nothing happens without a before-purchase callback. Otherwise verified purchases are wrapped
     * in PurchaseEx and reported with code 0, even when no purchase verified and the list is
     * empty.
     */
    private void handleAutoPurchases(List<PurchaseData> purchaseDataList) {
        Log.i(WGSDK.TAG, "onLoadPurchaseAuto, " + purchaseDataList.toString());
        if (beforePurchaseCallback != null) {
            List<PurchaseEx> purchases = new ArrayList<>();
            for (PurchaseData purchaseData : purchaseDataList) {
                if (SignatureVerifier.verify(publicKey, purchaseData.getPurchaseData(), purchaseData.getSignature(), "SHA512withRSA")) {
                    purchases.add(new PurchaseEx(purchaseData));
                }
            }
            beforePurchaseCallback.onPurchasesUpdated(0, purchases);
        }
    }

    /**
     * Both success and failure of the consume arrive at consumeListener.
     */
    private void consumePurchase(PurchaseData purchaseData) {
        Log.d(WGSDK.TAG, "consumeItem :: getProductId - " + purchaseData.getProductId() + " getPurchaseId - " + purchaseData.getPurchaseId());
        if (purchaseClient == null) {
            Log.d(WGSDK.TAG, "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.consumeAsync(5, purchaseData, consumeListener);
    }

    /*
     * In-app Billing consumeAsync 리스너
     * Success : 상품 정보 조회 후 onConsumeFinished 호출
     */
    private PurchaseClient.ConsumeListener consumeListener = new PurchaseClient.ConsumeListener() {
        @Override
        public void onSuccess(final PurchaseData purchaseData) {
            Log.d(WGSDK.TAG, "consumeAsync onSuccess, " + purchaseData.toString());
            progressView.updateLayouts();
            // currentPurchase is replaced here so queryProductsListener adds the price to this
            // purchase and sends its event.
            currentPurchase = new PurchaseEx(purchaseData);

            ArrayList<String> products = new ArrayList<>();
            products.add(purchaseData.getProductId());
            // The product query is asynchronous, so onConsumeFinished below runs before the price
            // has been applied to currentPurchase.
            queryProducts(IapEnum.ProductType.IN_APP, products);

            if (beforePurchaseCallback != null) {
                beforePurchaseCallback.onConsumeFinished(0, currentPurchase);
            }
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "consumeAsync onError " + result.getCode());
            progressView.moveToPosition(result.getDescription());
            if (beforePurchaseCallback != null) {
                // Passes the store's result code with whatever currentPurchase holds at this
                // moment, which is null before any consume has succeeded.
                beforePurchaseCallback.onConsumeFinished(result.getCode(), currentPurchase);
            }
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "consumeAsync onErrorRemoteException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "consumeAsync onErrorSecurityException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "consumeAsync onErrorNeedUpdateException");
            progressView.updateLayouts();
            launchUpdateFlow();
        }
    };

    /*
     * 인앱 결제 구매 요청 리스너 (1010)
     * Success : 서명 검증 후 consumeAsync() 요청
     */
    private PurchaseClient.PurchaseFlowListener purchaseFlowListener = new PurchaseClient.PurchaseFlowListener() {
        @Override
        public void onSuccess(final PurchaseData purchaseData) {
            Log.d(WGSDK.TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
            progressView.updateLayouts();
            // A purchase that fails verification stops here with a message and is neither consumed
            // nor reported.
            if (!SignatureVerifier.verify(publicKey, purchaseData.getPurchaseData(), purchaseData.getSignature(), "SHA512withRSA")) {
                String msg = "Got a purchase: " + purchaseData + "; but signature is bad.";
                Log.i(WGSDK.TAG, msg);
                progressView.moveToPosition("Signature information is invalid.");
                return;
            }
            // Only ids in productIds are consumed; any other verified purchase ends here without a
            // callback.
            if (productIds.contains(purchaseData.getProductId())) {
                consumePurchase(purchaseData);
            }
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onError " + result.getCode());
            progressView.moveToPosition(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onErrorRemoteException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onErrorSecurityException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "launchPurchaseFlowAsync onErrorNeedUpdateException");
            progressView.updateLayouts();
            launchUpdateFlow();
        }
    };

    /*
     * In-app Billing queryProductsAsync 리스너
     * Success : 상품 정보 반영 후 OneStorePayEvent 전송
     */
    private PurchaseClient.QueryProductsListener queryProductsListener = new PurchaseClient.QueryProductsListener() {
        @Override
        public void onSuccess(final List<ProductDetail> productDetailList) {
            Log.d(WGSDK.TAG, "queryProductsAsync onSuccess, " + productDetailList.toString());

            progressView.updateLayouts();
            // Only the first product detail sets the price, and an empty list leaves the price
            // unchanged.
            if (productDetailList.size() > 0) {
                currentPurchase.updatePrice(productDetailList.get(0));
            }
            // The developer payload and purchase id come from the consumed purchase; gameInfo
            // comes from the latest purchase request.
            OneStorePayEvent event = new OneStorePayEvent(
                    currentPurchase.getDeveloperPayload(),
                    currentPurchase.getPurchaseId(),
                    gameInfo
            );
            event.execute(new EventCallback() {
                @Override
                public void onEventResponse(EventError error) {
                    // purchaseCallback receives the event's error together with the purchase;
                    // without a callback the outcome is not reported anywhere.
                    if (purchaseCallback != null) {
                        Log.d(WGSDK.TAG, "purchaseCallback");
                        purchaseCallback.onLogPurchase(error, currentPurchase);
                    }
                }
            });
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "queryProductsAsync onError " + result.getCode());
            progressView.moveToPosition(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "queryProductsAsync onErrorRemoteException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "queryProductsAsync onErrorSecurityException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "queryProductsAsync onErrorNeedUpdateException");
            progressView.updateLayouts();
            launchUpdateFlow();
        }
    };

    /*
     * 로그인 요청 리스너 (1009)
     */
    private PurchaseClient.LoginFlowListener loginFlowListener = new PurchaseClient.LoginFlowListener() {
        @Override
        public void onSuccess() {
            Log.d(WGSDK.TAG, "launchLoginFlowAsync onSuccess");
            // A successful login only updates the view.
            progressView.updateLayouts();
        }

        @Override
        public void onError(IapResult result) {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onError " + result.getCode());
            progressView.moveToPosition(result.getDescription());
        }

        @Override
        public void onErrorRemoteException() {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onErrorRemoteException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_remote_store));
        }

        @Override
        public void onErrorSecurityException() {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onErrorSecurityException");
            progressView.moveToPosition(activity.getString(R.string.wgstring_not_security_request));
        }

        @Override
        public void onErrorNeedUpdateException() {
            Log.e(WGSDK.TAG, "launchLoginFlowAsync onErrorNeedUpdateException");
            progressView.updateLayouts();
            launchUpdateFlow();
        }
    };
}
