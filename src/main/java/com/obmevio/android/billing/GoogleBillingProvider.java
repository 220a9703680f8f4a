/*
 * Google Play Billing backend. The constructor builds a BillingClient with this object as the
 * purchase listener and connects, and client work goes through runWhenReady, which runs it at once
 * when connected or else opens a new connection and runs it after a successful setup. A started
 * purchase first queries product details, then LaunchFlowCallback opens the store screen. Results
 * return to onPurchasesUpdated, where each verified purchase is acknowledged or consumed according
 * to its PayBean and, on success, reported to the server; the server's answer reaches
 * purchaseCallback and shows a dialog. queryPurchases repeats the finishing step for purchases
 * that are still owned.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.core.DialogHelper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.PayEvent;
import security.SignatureVerifier;
import app.util.Logger;
import locale.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleBillingProvider implements BillingProvider, PurchasesUpdatedListener {

    /**
     * Handed to beforePurchaseCallback by onPurchasesUpdated, and cleared at the start of each
     * update.
     */
    private final List<PurchaseEx> purchases = new ArrayList<>();
    /**
     * Tokens already passed to a consume. They are never removed, so each token is scheduled for
     * consumption at most once per provider instance.
     */
    private Set<String> consumingTokens = new HashSet<>();
    private Set<String> inappProductIds = new HashSet<>();
    /**
     * Package-private so ConsumeTask and LaunchFlowCallback can use it; destroy sets it to null.
     */
    BillingClient billingClient;
    Activity activity;
    private String publicKey;
    BeforePurchaseCallback beforePurchaseCallback;
    private PurchaseCallback purchaseCallback;
    /**
     * Set by consumePurchase and read by the consume and server-report callbacks; it stays null
     * until the first consume.
     */
    PurchaseEx lastPurchase;
    /**
     * Set by a successful setup and cleared when the service disconnects; runWhenReady uses it to
     * decide whether to reconnect.
     */
    private boolean connected;
    /**
     * True while a purchase waits for the connection: if no store answers, the purchase fails.
     */
    private boolean purchaseWaiting;
    /**
     * -1 until the first setup callback finishes, then 0 whatever the result; queryPurchases does
     * nothing while it is -1.
     */
    private int setupState = -1;

    public GoogleBillingProvider(Activity activity, String publicKey) {
        Logger.log("Creating Google Billing Client.");
        this.activity = activity;
        this.publicKey = publicKey;
        // Pending purchases are enabled for one-time products and prepaid plans, so a purchase can
        // arrive in a pending state, which handlePurchase answers with a pending notice.
        billingClient =
                BillingClient.newBuilder(activity)
                        .setListener(this)
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                        .enablePrepaidPlans()
                                        .enableOneTimeProducts()
                                        .build())
                        .build();

        Logger.log("Starting setup");
        startConnection(this::queryPurchases);
    }

    @Override
    public void destroy() {
        // Only a ready client is ended and dropped; a client that never connected is kept.
        if (billingClient != null && billingClient.isReady()) {
            Logger.log("Destroying the manager.");
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        Logger.log("onPurchasesUpdated", result, result.getResponseCode(), list);
        // Purchases are handled only on OK; any other response, a user cancel included, reaches
        // the callback with its code and an empty list.
        purchases.clear();
        // A response code of 0 is BillingResponseCode.OK.
        if (list != null && result.getResponseCode() == 0) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
        if (beforePurchaseCallback != null) {
            beforePurchaseCallback.onPurchasesUpdated(result.getResponseCode(), purchases);
        }
    }

    /**
     * Each call registers a new state listener. onReady runs only after an OK setup, so work
     * queued on a failed setup is dropped unless a purchase was waiting.
     */
    private void startConnection(Runnable onReady) {
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Logger.log("Setup finished. Response code: " + billingResult.getResponseCode());
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            connected = true;
                            if (onReady != null) {
                                onReady.run();
                            }
                        } else if (purchaseWaiting) {
                            purchaseWaiting = false;
                            onPurchasesUpdated(billingResult, null);
                        }
                        // Marks that a setup attempt has completed, whether it succeeded or
                        // failed.
                        setupState = 0;
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only clears the flag; the next runWhenReady call starts a new
                        // connection.
                        connected = false;
                    }
                });
    }

    /**
     * Checks one purchase from onPurchasesUpdated before finishing it; any failed check just
     * returns and leaves the purchase untouched.
     */
    private void handlePurchase(Purchase purchase) {

        Logger.log("handlePurchase", purchase);
        if (purchase.getAccountIdentifiers() == null) {
            Logger.log("purchase.getAccountIdentifiers()==null");
            return;
        }
        // A PENDING purchase, for example, shows the pending notice and is not finished here.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Logger.log("purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED");
            DialogHelper.showAlert(WGSDK.get().getActivity(), WGSDK.get().getString(R.string.wg_pay_pending));
            return;
        }

        // Verifies the SHA-1 RSA signature of the original JSON against the configured public key.
        if (!SignatureVerifier.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature(), "SHA1withRSA")) {
            Logger.log("Got a purchase: " + purchase + "; but signature is bad.");
            return;
        }
        Logger.log("Got a verified purchase: ", purchase, "Signature:", purchase.getSignature());

        PayDataStore.PayBean payBean = PayDataStore.getInstance().getPayBean(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        if (payBean == null) {
            Logger.log(purchase.getAccountIdentifiers().getObfuscatedAccountId(), " no data!!!!!!");
            return;
        }

        // Non-consumable items are acknowledged so they stay owned; all others are consumed so
        // they can be bought again.
        if (payBean.isNonConsumable()) {
            acknowledgePurchase(purchase);
        } else {
            consumePurchase(purchase);
        }
    }

    /**
     * Called after a successful acknowledge or consume. It sends the purchase JSON and signature,
     * together with the order's server code, role and game info, to the server, and the reply goes
     * to eventCallback.
     */
    void reportPurchase(Purchase purchase) {
        if (purchase == null || purchase.getAccountIdentifiers() == null) {
            Logger.log("purchase == null || purchase.getAccountIdentifiers() == null");
            return;
        }
        PayDataStore.PayBean payBean = PayDataStore.getInstance().getPayBean(purchase.getAccountIdentifiers().getObfuscatedAccountId());
        if (payBean == null) {
            Logger.log("payBean == null",purchase.getAccountIdentifiers().getObfuscatedAccountId());
            return;
        }
        PayEvent.withGoogle(payBean.serverCode,
                payBean.roleName,
                purchase.getOriginalJson(),
                purchase.getSignature(),
                payBean.roleId,
                payBean.gameInfo).execute(eventCallback);
    }

    @Override
    public void setBeforePurchaseCallback(BeforePurchaseCallback beforePurchaseCallback) {
        this.beforePurchaseCallback = beforePurchaseCallback;
    }

    @Override
    public void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * Handles the server's answer to the report. It does nothing without a purchaseCallback;
     * otherwise it passes on the error and lastPurchase, then shows a success dialog, or a failure
     * dialog with the error code.
     */
    private EventCallback eventCallback = new EventCallback() {
        @Override
        public void onEventResponse(EventError error) {

            if (purchaseCallback != null) {
                Logger.log("purchaseCallback");
                // lastPurchase is set only by consumePurchase, so after an acknowledge it holds
                // the last consumed purchase, or null.
                purchaseCallback.onLogPurchase(error, lastPurchase);
                if (error == null) {
                    DialogHelper.showAlert(WGSDK.get().getActivity(), WGSDK.get().getString(R.string.wg_pay_succeed));
                } else {
                    DialogHelper.showAlert(WGSDK.get().getActivity(), WGSDK.get().getString(R.string.wg_pay_lose, error.getErrorCode() + ""));
                }
            }
        }
    };

    private void acknowledgePurchase(final Purchase purchase) {
        // An already acknowledged purchase is neither acknowledged again nor reported.
        if (purchase.isAcknowledged()) {
            return;
        }
        runWhenReady(
                () ->
                        billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build(),
                                billingResult -> {
                                    Logger.log("billingResult:" + billingResult.getResponseCode());
                                    // Only an OK acknowledge is reported to the server; failures
                                    // are just logged.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        Logger.log("consumeAsync response:" + purchase.getPurchaseToken());
                                        reportPurchase(purchase);
                                    }
                                }));
    }

    /**
     * A synchronous feature check on the client.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    private void consumePurchase(final Purchase purchase) {
        Logger.log("consumeAsync", purchase, purchase.getPurchaseToken(), purchase.getPurchaseState());
        String purchaseToken = purchase.getPurchaseToken();
        // Assigned before the duplicate check, so even a repeated token updates lastPurchase.
        lastPurchase = new PurchaseEx(purchase);
        // A token seen before, for example one returned by both onPurchasesUpdated and
        // queryPurchases, is skipped.
        if (consumingTokens.contains(purchaseToken)) {
            Logger.log("Token was already scheduled to be consumed.");
            return;
        }
        consumingTokens.add(purchaseToken);
        Logger.log("consumeAsync");
        // The task runs now if connected, or else after a new connection succeeds.
        runWhenReady(new ConsumeTask(this, purchaseToken, purchase));
    }

    @Override
    public void queryPurchases() {
        // Returns early until a setup callback has finished.
        if (setupState != 0) {
            return;
        }
        runWhenReady(() -> {
                    if (billingClient == null) {
                        Logger.log("BillingClient is not initialized");
                        return;
                    }
                    // Owned one-time products go straight to consumePurchase, without the
                    // signature and PayBean checks of handlePurchase.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult, list) -> {
                        if (!ErrorLogger.isEmpty(list) && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                consumePurchase(purchase);
                            }
                        }
                    });
                    // Subscriptions are queried only when the device supports them; the one-time
                    // query above has already started either way.
                    if (!isSubscriptionSupported()) {
                        return;
                    }
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, list) -> {
                        if (!ErrorLogger.isEmpty(list) && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                // Owned subscriptions are acknowledged, and reported to the server
                                // on success.
                                acknowledgePurchase(purchase);
                            }
                        }
                    });
                }
        );
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google Play results arrive through onPurchasesUpdated, so no activity result is handled
        // here.
        return false;
    }

    @Override
    public void launchPurchaseFlow(PayDataStore.PayBean payBean) {
        Logger.log("launchPurchaseFlow", payBean);
        // productType must be non-null.
        if (payBean.productType.equals(BillingClient.ProductType.INAPP)) {
            inappProductIds.add(payBean.productId);
        }
        // Marks the purchase as waiting only when a connection must be opened first; a failed
        // setup then reports the error instead of dropping the purchase silently.
        purchaseWaiting = !connected;
        runWhenReady(() -> {
            // Cleared once connected, so a later failed setup is not reported as this purchase.
            purchaseWaiting = false;
            queryProductDetails(payBean, new LaunchFlowCallback(GoogleBillingProvider.this));
        });
    }

    /**
     * Looks up the single product of the PayBean and turns its details into flow parameters; a
     * non-OK result or an empty details list goes to callback.onError instead.
     */
    private void queryProductDetails(
            PayDataStore.PayBean payBean,
            ErrorLogger.Callback<BillingFlowParams> callback) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(payBean.productId)
                .setProductType(payBean.productType)
                .build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                        .setProductList(Collections.singletonList(product)).build(),
                (billingResult, productDetailsResult) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        callback.onError("querySkuDetailsAsync BillingResult error skuId:" + payBean.productId);
                        return;
                    }
                    if (ErrorLogger.isEmpty(productDetailsResult.getProductDetailsList())) {
                        callback.onError("querySkuDetailsAsync list is null skuId:" + payBean.productId);
                        return;
                    }
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    for (ProductDetails item : productDetailsResult.getProductDetailsList()) {
                        productDetailsParamsList.add(buildProductDetailsParams(item));
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(payBean.uuid)
                            .build();
                    callback.onResult(billingFlowParams);
                });
    }


    /**
     * Picks the offer token by product type: the one-time offer for INAPP and the first
     * subscription offer for SUBS; if no token is found, none is set.
     */
    public BillingFlowParams.ProductDetailsParams buildProductDetailsParams(ProductDetails skuDetail) {
        String offerToken = "";
        if (skuDetail.getProductType().equals(BillingClient.ProductType.INAPP) && skuDetail.getOneTimePurchaseOfferDetails() != null) {
            offerToken = skuDetail.getOneTimePurchaseOfferDetails().getOfferToken();
        }
        // Subscriptions use the first offer in the list
        if (skuDetail.getProductType().equals(BillingClient.ProductType.SUBS) && skuDetail.getSubscriptionOfferDetails() != null && skuDetail.getSubscriptionOfferDetails().get(0) != null) {
            offerToken = skuDetail.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetail);

        // An empty token, for example from an INAPP product without one-time offer details, is
        // left unset.
        if (!TextUtils.isEmpty(offerToken)) {
            productDetailsParamsBuilder.setOfferToken(offerToken);
        }

        return productDetailsParamsBuilder.build();
    }

    /**
     * Each call made while disconnected starts its own connection, and the runnable runs only if
     * that setup returns OK.
     */
    private void runWhenReady(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }
}
