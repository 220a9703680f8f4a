package cc.dorleno.jsfb.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import api.ApiClient;
import app.login2.LoginType;
import app.login2.UserSession;
import app.network.call.ApiCall;
import app.network.call.ApiCallback;

import cc.dorleno.jsfb.Wow;

import com.facebook.internal.FacebookInitProvider;
import com.ixlefen.YWCommonApplication;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AccountServer;
import standin.CommonSdkServer;
import standin.ShadowQDeliveryHelper;

/**
 * The game started as on a device: Android's part (the manifest's Facebook init provider, the
 * INTERNET grant, the launcher activity), both servers on this machine, then deliveryInit from
 * the game's GL thread until the native side hears nativeInitializeFinished.
 */
public class GameRun {
    public final CommonSdkServer commonServer;
    public final AccountServer accountServer = new AccountServer();
    public final ActivityController<Wow> controller;
    public final Wow wow;

    /** What a test sets on the servers or the launched game before deliveryInit. */
    public interface BeforeInit {
        void apply(GameRun run) throws Exception;
    }

    public GameRun() throws Exception {
        this(run -> { });
    }

    public GameRun(BeforeInit beforeInit) throws Exception {
        commonServer = new CommonSdkServer();
        commonServer.setGameInfo("YOUR_GAME_ID", true, 30, "", "");
        accountServer.start();
        System.setProperty("yw.server", commonServer.url());
        System.setProperty("wgsdk.server", accountServer.url());
        ShadowQDeliveryHelper.reset();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        controller = Robolectric.buildActivity(Wow.class).setup();
        wow = controller.get();
        beforeInit.apply(this);

        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryInit);
        if (!awaitCall("nativeInitializeFinished()")) {
            throw new AssertionError("init did not finish: " + ShadowQDeliveryHelper.calls());
        }
        // The account SDK's CDN settings answer on the main looper after init.
        waitFor(() -> WGSDK.get().getCdnResponse() != null, "CDN settings");
        ShadowQDeliveryHelper.reset();
    }

    public void stop() {
        YWCommonApplication.setOpenId("");  // ends the anti-addiction poll of a logged-in player
        commonServer.stop();
        accountServer.stop();
        System.clearProperty("yw.server");
        System.clearProperty("wgsdk.server");
    }

    /**
     * A member's login as the game sees it: the account on the server, the session the login
     * screen saves, its result handed through deliveryLogin until nativeLoginFinished. The uid.
     */
    public String loginMember(String account, String password) throws Exception {
        String uid = accountServer.addAccount(account, password, null);
        ApiResponse response = memberSession(account, password);
        response.getData().setType(LoginType.ObmeVio.toString());
        finishLogin(response);
        return uid;
    }

    /** deliveryLogin, whose login screen answers with the response. */
    public void finishLogin(ApiResponse response) throws Exception {
        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryLogin);
        Intent started = started(WGLoginActivity.class);
        // The login screen covers the game until it returns its result.
        controller.pause();
        shadowOf(wow).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", response));
        controller.resume();
        waitFor(() -> ShadowQDeliveryHelper.calls().contains("nativeLoginFinished()"), "login");
    }

    /** The next activity the game started of that class (other intents, such as permission requests, are skipped). */
    public Intent started(Class<? extends Activity> type) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            Intent next = shadowOf(wow).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                started.set(next);
            }
            return started.get() != null;
        }, type.getSimpleName());
        return started.get();
    }

    /**
     * The session a member's platform login leaves in the account SDK, saved as the login
     * presenter saves it; the server's answer.
     */
    public static ApiResponse memberSession(String account, String password) throws Exception {
        ApiResponse response = call(ApiClient.getInstance().getMemberService().loginPlatform(account, password, "", "", ""));
        UserSession session = WGSDK.get().getUserContext();
        session.saveAccessToken(response.getData().getAccessToken(), response.getData().getRefreshToken(),
                response.getData().getAccessTokenExpired());
        session.saveLogin(LoginType.ObmeVio, account, password, "", "");
        return response;
    }

    /** The request's answer (it arrives on the main looper); a failure is an AssertionError. */
    public static <T> T call(ApiCall<T> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new ApiCallback<T>() {
            @Override
            public void onSuccess(T model) {
                result.set(model);
            }

            @Override
            public void onFailed(EventError error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null, "request");
        if (result.get() instanceof EventError) {
            throw new AssertionError(((EventError) result.get()).getMessage());
        }
        @SuppressWarnings("unchecked") T model = (T) result.get();
        return model;
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Runs the main looper until the native side got the call (it may come on the GL thread). */
    public static boolean awaitCall(String call) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowQDeliveryHelper.calls().contains(call)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static List<String> calls() {
        return ShadowQDeliveryHelper.calls();
    }
}
