/*
 * Tests the real-name and play-time-limit dialogs raised after a channel login, against
 * CommonSdkServer. setUp points ApiConfig at the server and builds a plain Activity. It installs,
 * by reflection, a YWChannelProvider wrapping InstantChannel, plus a RecordingHandler that adds
 * logout and exit to events. Each test seeds the server's real-name and limit records for OPEN_ID,
 * logs in, awaits the dialog and presses its buttons. tearDown resets the provider, openId,
 * real-name flag and server.
 */
package com.ixlefen.commonsdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.YWCommonApplication;
import com.ixlefen.commonsdk.YWCommonSDK;
import com.ixlefen.commonsdk.api.YWChannelProvider;
import com.ixlefen.commonsdk.ui.dialog.RealNameDialog;
import com.ixlefen.commonsdk.ui.dialog.TipDialog;
import com.yw.game.sdk.IYWChannel;
import com.yw.game.sdk.callback.OnChannelExitCallback;
import com.yw.game.sdk.callback.OnChannelInitedCallback;
import com.yw.game.sdk.callback.OnChannelLoginCallback;
import com.yw.game.sdk.callback.OnChannelLogoutCallback;
import com.yw.game.sdk.callback.OnChannelPayCallback;
import com.yw.game.sdk.callback.OnGiftCallBack;
import com.yw.game.sdk.http.ApiConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CommonSdkServer;

/**
 * The anti-addiction poll as a login starts it: the provider's login success sets the openId and
 * starts LimitGameTimeGetTask, which asks the common-SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitGameTimeGetTaskTest {
    private static final String OPEN_ID = "player-1";

    private CommonSdkServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new CommonSdkServer();
        // The property is set first so it is already in place when ApiConfig.init runs.
        System.setProperty(ApiConfig.SERVER_PROPERTY, server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiConfig.init(activity);
        // the channel (issue 5) is not in the build yet: one that logs in at once
        Constructor<YWChannelProvider> c = YWChannelProvider.class.getDeclaredConstructor(IYWChannel.class);
        c.setAccessible(true);
        setProvider(c.newInstance(new InstantChannel()));
        YWCommonSDK.getInstance().setEventHandler(new RecordingHandler());
    }

    @After
    public void tearDown() throws Exception {
        YWCommonSDK.getInstance().onDestroy(activity);
        // Clears the static instance field set in setUp.
        setProvider(null);
        // Resets the shared application state, so one test's login or verified flag does not carry
        // into the next.
        YWCommonApplication.setOpenId("");
        YWCommonApplication.setIsRealName(false);
        server.stop();
    }

    private static void setProvider(YWChannelProvider provider) throws Exception {
        // The field is static, which is why set is given a null receiver.
        Field f = YWChannelProvider.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, provider);
    }

    private void login() {
        YWCommonSDK.getInstance().login(activity, new JSONObject());
    }

    /**
     * Returns the first value that is neither null nor FALSE, so a Callable can signal readiness
     * with a Boolean or with the object itself. The main looper is idled each round, and the wait
     * throws an AssertionError after 10 seconds.
     */
    private static <T> T await(Callable<T> what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Requires both the type and isShowing, so an earlier dialog of another type, or a dismissed
     * one, is not taken.
     */
    private static Dialog awaitDialog(final Class<? extends Dialog> type) throws Exception {
        return await(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
    }

    private static void submit(Dialog dialog, String name, String idCard) {
        ((EditText) dialog.findViewById(id("name_edit"))).setText(name);
        ((EditText) dialog.findViewById(id("id_card_edit"))).setText(idCard);
        dialog.findViewById(id("submit_btn")).performClick();
    }

    private static int id(String name) {
        // Ids are looked up by name in the application's package resources; getIdentifier returns
        // 0 when a name is missing.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void unverifiedAccountIsAskedForRealNameAndAValidIdIsStored() throws Exception {
        login();
        Dialog dialog = awaitDialog(RealNameDialog.class);

        submit(dialog, "张三", "11010119900307");
        // A 14-digit entry is rejected: a toast, the dialog still showing, and no id card stored
        // on the server.
        assertEquals("请填写真实的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(server.realNameIdCard(OPEN_ID));

        // With 18 digits the dialog closes at once, while the toast and the server's record come
        // asynchronously, hence the await.
        submit(dialog, "张三", "110101199003074518");
        assertFalse(dialog.isShowing());
        await(() -> "实名制成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("110101199003074518", server.realNameIdCard(OPEN_ID));
        assertTrue(YWCommonApplication.isIsRealName());
    }

    @Test
    public void timeLimitTipLogsOut() throws Exception {
        // Seeding a real-name record keeps the real-name dialog away, so the tip dialog with the
        // seeded limit message is the one awaited.
        server.setRealName(OPEN_ID, "110101201503074512", "李四");
        server.setLimit(OPEN_ID, 2, "今日游戏时间已用完");
        login();
        Dialog dialog = awaitDialog(TipDialog.class);
        assertEquals("今日游戏时间已用完", ((TextView) dialog.findViewById(id("tip_tv"))).getText().toString());

        // InstantChannel completes logout at once, so events and openId can be checked right after
        // the click without idling.
        dialog.findViewById(id("submit_btn")).performClick();
        assertEquals("[logout]", events.toString());
        assertEquals("", YWCommonApplication.getOpenId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void guestLimitTipExits() throws Exception {
        server.setRealName(OPEN_ID, "110101199003074518", "张三");
        // Seeded with 1 instead of 2, the tip dialog's detail_btn carries the exit label, and
        // pressing it ends in onExitComplete.
        server.setLimit(OPEN_ID, 1, "游客体验时间已到");
        login();
        Dialog dialog = awaitDialog(TipDialog.class);
        assertEquals("退出", ((TextView) dialog.findViewById(id("detail_btn"))).getText().toString());

        dialog.findViewById(id("detail_btn")).performClick();
        assertEquals("[exit]", events.toString());
    }

    /** Logs in as OPEN_ID at once; logout and exit complete at once. */
    private static class InstantChannel implements IYWChannel {
        @Override
        public void init(Activity activity, OnChannelInitedCallback callback) {
            callback.onSuccess("init");
        }

        @Override
        public void login(Activity activity, JSONObject playerInfo, OnChannelLoginCallback callback) {
            // The uid in this JSON is OPEN_ID, the key the server records were seeded under.
            callback.onSuccess("{\"uid\":\"" + OPEN_ID + "\"}");
        }

        @Override
        public void logout(Activity activity, JSONObject playerInfo, OnChannelLogoutCallback callback) {
            callback.onComplete("success");
        }

        @Override
        public void pay(Activity activity, JSONObject productInfo, OnChannelPayCallback callback) {
        }

        @Override
        public void exit(Activity activity, JSONObject playerExitInfo, OnChannelExitCallback callback) {
            callback.onComplete("exit");
        }

        @Override
        public void setExtraData(Activity activity, HashMap<String, String> extraData) {
        }
    }

    /**
     * An inner class, so that it can add to the enclosing test's events list.
     */
    private class RecordingHandler implements YWCommonSDK.IYWEventHandler {
        @Override public void onInitComplete(int resultCode, String resultMessage) { }
        @Override public void onPayComplete(int resultCode, String message) { }
        @Override public void onLoginComplete(int resultCode, String message) { }
        @Override public void onLogoutComplete(String message) { events.add("logout"); }
        @Override public void onExitComplete(String message) { events.add("exit"); }
        @Override public void onShareClick() { }
        @Override public void onGiftClick(String channelUserId, OnGiftCallBack callBack) { }
        @Override public void onAnnouncement() { }
    }
}
