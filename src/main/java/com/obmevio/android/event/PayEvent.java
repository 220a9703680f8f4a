/*
 * Drives a store payment through a single Rx chain. execute subscribes on an io thread and looks
 * up the real server code while saving a retry count in the user context. Failed lookups are
 * retried after the delays in RequestTag.retryDelays. On the main thread it then sends the Google
 * or Samsung payment with this object as its callback. Lookup failures that outlast the retries
 * reach the EventCallback through ServerCodeLookupException, and payment results reach it through
 * onFailed and onSuccess. The retry count is shared state: the constructor, subscribe, retryWhen
 * and the payment flag all read or write it.
 */
package com.obmevio.android.event;

import app.network.call.ApiCallback;

import android.util.Log;

import app.util.Logger;

import app.model.RequestTag;

import api.ActivityDisposer;
import api.ApiClient;

import com.google.gson.annotations.SerializedName;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Sends a Google or Samsung purchase to the game service after a server code lookup that is
 * retried with delays. The data is saved to the user context so retryServerCode can replay the
 * payment later.
 */
public class PayEvent implements AppEvent, ApiCallback<ApiResponse> {
    /**
     * Package-visible; the constructor also passes it to the user context's savePayEventData, from
     * which retryServerCode reads it back.
     */
    PayEventData payEventData;
    /**
     * Number of lookup attempts already made. It is 0 for a new payment and the saved count for a
     * replay. retryWhen raises it by one for each failed lookup, and it is saved before each
     * lookup.
     */
    private int retryTime;
    private EventCallback callback;
    /**
     * Collects the payment subscription and is built from the activity that is current at
     * construction.
     */
    private ActivityDisposer disposer;

    private PayEvent(PayEventData payEventData, int retryTime) {
        this.payEventData = payEventData;
        this.retryTime = retryTime;
        this.disposer = new ActivityDisposer(WGSDK.get().getActivity());

        WGSDK.get().getUserContext().savePayEventData(payEventData);
    }

    /**
     * Replays a stored payment whose server code lookup had not finished. The saved count must lie
     * within 0 to 5, and a missing PayEventData also skips the replay. Example: a count of 2
     * builds a PayEvent that starts at retryTime 2. Its first lookup then passes false for the
     * first-attempt flag, and any payment request it sends carries "1".
     */
    public static void retryServerCode() {
        int retryTime = WGSDK.get().getUserContext().getServerCodeRetryTime();
        if (retryTime >= 0 && retryTime <= 5) {
            PayEventData payEventData = WGSDK.get().getUserContext().getPayEventData();

            if (payEventData == null) {
                return;
            }

            new PayEvent(payEventData, retryTime)
                    .execute(new EventCallback() {
                        @Override
                        public void onEventResponse(EventError error) {
                            // Replay results only go to the log, where "null" means the payment
                            // request succeeded.
                            Log.e(WGSDK.TAG, error == null ? "null" : error.toString());
                        }
                    });
        }
    }

    /**
     * Google Play 內購發起付款事件
     *
     * @param serverCode     遊戲代碼
     * @param roleName       角色名稱
     * @param purchaseJson   從 Google Play 取得的購買完成回傳 purchase
     * @param signature      從 Google Play 取得的購買完成回傳 signature
     * @param roleId         角色ID
     * @param gameInfo       自定義回傳值
     */
    public static PayEvent withGoogle(String serverCode, String roleName, String purchaseJson, String signature, String roleId, String gameInfo) {
        // Only the Google fields are set here; the Samsung order, purchase and product IDs stay
        // null, and guest_id is left unset.
        PayEventData payEventData = new PayEventData()
                .setServerCode(serverCode)
                .setRoleName(roleName)
                .setPurchaseJson(purchaseJson)
                .setSignature(signature)
                .setRoleId(roleId)
                .setPaytype(Type.GOOGLE)
                .setGameInfo(gameInfo);
        return new PayEvent(payEventData, 0);
    }

    /**
     * Samsung 內購發起付款事件
     *
     * @param serverCode      遊戲代碼
     * @param roleName        角色名稱
     * @param roleId          角色ID
     * @param inapp_order_id  購買回傳的訂單Id
     * @param inapp_purchase_id  購買回傳的交易Id
     * @param inapp_product_id   購買回傳的商品id
     * @param gameInfo       自定義回傳值
     */
    public static PayEvent withSamsung(String serverCode, String roleName, String roleId, String inapp_order_id, String inapp_purchase_id, String inapp_product_id, String gameInfo) {
        // Mirrors withGoogle, but purchaseJson and signature stay null here.
        PayEventData payEventData = new PayEventData()
                .setPaytype(Type.SAMSUNG)
                .setRoleId(roleId)
                .setServerCode(serverCode)
                .setRoleName(roleName)
                .setInapp_order_id(inapp_order_id)
                .setInapp_product_id(inapp_product_id)
                .setInapp_purchase_id(inapp_purchase_id)
                .setGameInfo(gameInfo);
        return new PayEvent(payEventData, 0);
    }

    @Override
    public void execute(EventCallback callback) {
        Logger.log("execute");
        this.callback = callback;

        // Recorded before the lookup starts, so it is saved whether or not the payment goes
        // through.
        WGSDK.get().getUserContext().saveLastPurchaseTime();
        // Observable.create runs this block on each subscription, and retryWhen resubscribes after
        // every failed lookup. Each attempt therefore saves the current retryTime and calls
        // toServerCodeRetry again.
        Disposable payDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                Logger.log("subscribe");
                // The current attempt count is stored before each lookup, so retryServerCode can
                // resume an interrupted payment from that count.
                WGSDK.get().getUserContext().saveServerCodeRetryTime(retryTime);
                // The final argument is true only on a first attempt, that is, while retryTime is
                // still 0.
                WGSDK.get().toServerCodeRetry(payEventData.serverCode, payEventData.roleId, new ApiCallback<String>() {
                    @Override
                    public void onFailed(EventError error) {
                        Logger.log("onFailed");
                        Logger.endSection();
                        // onNext comes before onError, so the subscriber below first receives the
                        // unresolved server code and sends the payment with it. The wrapped error
                        // then goes to retryWhen.
                        emitter.onNext(payEventData.serverCode);
                        emitter.onError(new ServerCodeLookupException(error));
                    }

                    @Override
                    public void onSuccess(String realServerCode) {
                        Logger.log("onSuccess");
                        // -1 marks the lookup as done, so retryServerCode will not replay this
                        // payment.
                        WGSDK.get().getUserContext().saveServerCodeRetryTime(-1);
                        emitter.onNext(realServerCode);
                    }
                }, retryTime == 0);
            }
        }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> observable) throws Exception {
                return observable.flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        // The count is raised before the bound check, so index 0 of retryDelays is
                        // never used as a wait. Example: if retryDelays had 3 entries, the first
                        // two failures would wait retryDelays[1] and retryDelays[2] seconds, and
                        // the third would make retryTime 3 and end the retries.
                        retryTime++;
                        if(retryTime < RequestTag.retryDelays.length){
                            // 当retryCount还没达到设置的次数时，重试请求
                            return Observable.just(1).delay(RequestTag.retryDelays[retryTime], TimeUnit.SECONDS);
                        }
                        // Passing the original throwable on lets the error consumer below unwrap
                        // the ServerCodeLookupException.
                        return Observable.error(throwable);
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String realServerCode) throws Exception {
                        Logger.log("payEventData", payEventData);
                        // A paytype other than the two Type constants sends nothing, and the
                        // callback is not invoked.
                        switch (payEventData.paytype){
                            case PayEvent.Type.GOOGLE:
                                // The last argument is null on a first-attempt success. It is "1"
                                // once retryTime is above 0, whether from earlier retries or from
                                // a replay that started later.
                                ApiClient.getInstance().getGameService().payGoogle("", realServerCode, payEventData.roleName, "", payEventData.purchaseJson, payEventData.signature, payEventData.gameInfo, retryTime == 0? null: "1").enqueue(PayEvent.this);
                                break;
                            case PayEvent.Type.SAMSUNG:
                                ApiClient.getInstance().getGameService().paySamsung("", realServerCode, payEventData.roleName, "", payEventData.inapp_order_id, payEventData.inapp_purchase_id, payEventData.inapp_product_id, payEventData.gameInfo, retryTime == 0? null: "1").enqueue(PayEvent.this);
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only lookup failures wrapped in ServerCodeLookupException reach the
                        // callback. Any other error is dropped without notifying it.
                        if (!(throwable instanceof ServerCodeLookupException)) {
                            return;
                        }

                        PayEvent.this.onFailed(((ServerCodeLookupException) throwable).eventError);
                    }
                });
        // The Disposable returned by subscribe is handed to the disposer rather than kept in this
        // object.
        disposer.addDisposable(payDisposable);
    }

    @Override
    public void onFailed(EventError error) {
        // Both result methods use the stored callback without a null check, so execute needs a
        // non-null one.
        callback.onEventResponse(error);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        callback.onEventResponse(null);
    }

    /**
     * String constants for paytype, matched by the payment switch in execute.
     */
    public interface Type {
        String GOOGLE = "google";
        String SAMSUNG = "samsung";
    }

    public static class PayEventData {
        @SerializedName("gameInfo")
        public String gameInfo;
        /**
         * Neither factory in this class sets this field.
         */
        @SerializedName("guest_id")
        public String guest_id;
        @SerializedName("inapp_order_id")
        public String inapp_order_id;
        @SerializedName("inapp_product_id")
        public String inapp_product_id;
        @SerializedName("inapp_purchase_id")
        public String inapp_purchase_id;
        @SerializedName("paytype")
        public String paytype;
        @SerializedName("purchaseJson")
        public String purchaseJson;
        @SerializedName("roleId")
        public String roleId;
        @SerializedName("roleName")
        public String roleName;
        @SerializedName("serverCode")
        public String serverCode;
        @SerializedName("signature")
        public String signature;

        public PayEventData() {
        }

        public PayEventData setGameInfo(String gameInfo) {
            this.gameInfo = gameInfo;
            return this;
        }

        public PayEventData setGuest_id(String guest_id) {
            this.guest_id = guest_id;
            return this;
        }

        public PayEventData setInapp_order_id(String inapp_order_id) {
            this.inapp_order_id = inapp_order_id;
            return this;
        }

        public PayEventData setInapp_product_id(String inapp_product_id) {
            this.inapp_product_id = inapp_product_id;
            return this;
        }

        public PayEventData setInapp_purchase_id(String inapp_purchase_id) {
            this.inapp_purchase_id = inapp_purchase_id;
            return this;
        }

        public PayEventData setPaytype(String paytype) {
            this.paytype = paytype;
            return this;
        }

        public PayEventData setPurchaseJson(String purchaseJson) {
            this.purchaseJson = purchaseJson;
            return this;
        }

        public PayEventData setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public PayEventData setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public PayEventData setServerCode(String serverCode) {
            this.serverCode = serverCode;
            return this;
        }

        public PayEventData setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Lists every field, including purchaseJson and signature, and is what Logger receives
         * before the payment is sent.
         */
        @Override
        public String toString() {
            return "PayEventData{" +
                    "serverCode='" + serverCode + '\'' +
                    ", roleId='" + roleId + '\'' +
                    ", roleName='" + roleName + '\'' +
                    ", purchaseJson='" + purchaseJson + '\'' +
                    ", signature='" + signature + '\'' +
                    ", gameInfo='" + gameInfo + '\'' +
                    ", paytype='" + paytype + '\'' +
                    ", inapp_order_id='" + inapp_order_id + '\'' +
                    ", inapp_purchase_id='" + inapp_purchase_id + '\'' +
                    ", inapp_product_id='" + inapp_product_id + '\'' +
                    ", guest_id='" + guest_id + '\'' +
                    '}';
        }
    }

    /**
     * Wraps a lookup EventError so the error consumer can tell lookup failures from other Rx
     * errors and pass the original EventError to onFailed.
     */
    static class ServerCodeLookupException extends Exception {
        EventError eventError;

        ServerCodeLookupException(EventError eventError) {
            this.eventError = eventError;
        }
    }
}
