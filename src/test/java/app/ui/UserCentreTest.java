package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import api.ApiClient;
import app.accountinfo.AccountInfoFragment;
import app.gift.GiftFragment;
import app.login2.LoginType;
import app.login2.UserSession;
import app.network.call.ApiCall;
import app.network.call.ApiCallback;
import bind.BindChoiceFragment;
import bind.NewAccountBindFragment;
import cc.dorleno.jsfb.Wow;
import cc.dorleno.jsfb.delivery.QDeliveryHelper;

import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.R;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AccountServer;
import standin.CommonSdkServer;
import standin.ShadowQDeliveryHelper;

/**
 * The user centre from the start: the app is started and initialised as the game does it, then a
 * login is left the way the login screen leaves it (session saved, result handed to the channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class UserCentreTest {
    private static final String ROLE = "{\"isNewPlayer\":\"1\",\"channelUserid\":\"cu\",\"serverId\":\"S1\","
            + "\"serverName\":\"Server One\",\"userId\":\"R7\",\"nickName\":\"Hero\",\"level\":\"3\",\"vip\":\"0\","
            + "\"createAt\":\"0\",\"professionid\":\"1\",\"profession\":\"p\",\"gender\":\"1\",\"power\":\"9\","
            + "\"balance\":\"0\",\"partyid\":\"\",\"partyname\":\"\",\"partyroleid\":\"\",\"partyrolename\":\"\","
            + "\"friendlist\":\"\"}";

    private AccountServer server;
    private CommonSdkServer commonServer;
    private Wow wow;

    @Before
    public void start() throws Exception {
        server = new AccountServer();
        server.start();
        server.addServer("S1", "Group One", "S1", "Server One");
        // no screen record (4), no banner (6)
        server.cdn().put("menu", Arrays.asList(1, 1, 1, 1, 0, 1, 0, 1, 1, 1));
        System.setProperty("wgsdk.server", server.url());
        commonServer = new CommonSdkServer();
        commonServer.setGameInfo("YOUR_GAME_ID", true, 30, "", "");
        System.setProperty("yw.server", commonServer.url());
        ShadowQDeliveryHelper.reset();
        // At app start the platform creates Facebook's init provider (declared in the manifest).
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        wow = Robolectric.buildActivity(Wow.class).setup().get();
        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryInit);
        waitFor(() -> ShadowQDeliveryHelper.calls().contains("nativeInitializeFinished()"), "init");
    }

    @After
    public void stop() {
        server.stop();
        commonServer.stop();
        System.clearProperty("wgsdk.server");
        System.clearProperty("yw.server");
    }

    @Test
    public void roleEventShowsTheBallAndTheServerHoldsTheRole() throws Exception {
        loginMember();
        View ball = wow.getWindow().getDecorView().findViewById(R.id.imageview_ball);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());

        enterGame();

        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        AccountServer.Role role = server.roles().get(0);
        assertEquals(Arrays.asList("S1", "R7", "Hero"), Arrays.asList(role.serverCode, role.roleId, role.roleName));
        assertEquals("Hero", WGSDK.get().getRoleName());
    }

    @Test
    public void ballTapOpensTheHomeMenuGatedByTheCdn() throws Exception {
        loginMember();
        enterGame();

        HomeFragment home = tapBall();

        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        // 10 ids, less screen record (4) and banner (6) by the menu
        assertEquals(8, pager.getAdapter().getCount());
        View first = (View) pager.findViewWithTag(0).getParent();
        assertEquals("Account", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(View.GONE, ((View) wow.findViewById(R.id.imageview_ball).getParent()).getVisibility());
    }

    @Test
    public void accountInfoShowsTheGuestAccount() throws Exception {
        String guestId = loginGuest();
        enterGame();
        tapBall();

        open(0);

        AccountInfoFragment info = top(AccountInfoFragment.class);
        assertEquals("ID：" + guestId, text(info, R.id.textview_id));
        assertEquals("Account type：Guest", text(info, R.id.textview_account_type));
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.button_bind).getVisibility());
        assertEquals(View.GONE, info.getView().findViewById(R.id.button_member).getVisibility());
    }

    @Test
    public void backReturnsOneStep() throws Exception {
        loginGuest();
        enterGame();
        HomeFragment home = tapBall();
        open(0);
        top(AccountInfoFragment.class).getView().findViewById(R.id.button_bind).performClick();
        top(BindChoiceFragment.class);

        back();
        top(AccountInfoFragment.class);
        back();
        assertEquals(home, top(HomeFragment.class));
        back();
        assertNull(wow.findViewById(R.id.container));
        assertEquals(View.VISIBLE, ((View) wow.findViewById(R.id.imageview_ball).getParent()).getVisibility());
    }

    @Test
    public void giftCodeReachesTheGameAndTheGameAnswerIsShown() throws Exception {
        loginMember();
        enterGame();
        tapBall();
        open(5);
        GiftFragment gift = top(GiftFragment.class);
        waitFor(() -> text(gift, R.id.textview_server_name).equals("Server: Group One"), "server name");
        assertEquals("Character: Hero", text(gift, R.id.textview_role_name));

        ((EditText) gift.getView().findViewById(R.id.edittext_input)).setText("GIFT-123");
        gift.getView().findViewById(R.id.button_submit).performClick();
        waitFor(() -> ShadowQDeliveryHelper.calls().stream().anyMatch(c -> c.startsWith("nativeReceiveGiftCode(GIFT-123")),
                "gift code to the game");

        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryOnGiftCodeComplite("Gift received: 100 gold"));
        waitFor(() -> alertMessage().equals("Gift received: 100 gold"), "the game's answer");
    }

    @Test
    public void guestBindsToANewAccount() throws Exception {
        String guestId = loginGuest();
        enterGame();
        tapBall();
        open(0);
        top(AccountInfoFragment.class).getView().findViewById(R.id.button_bind).performClick();
        top(BindChoiceFragment.class).getView().findViewById(R.id.button_bind_new_account).performClick();
        NewAccountBindFragment bind = top(NewAccountBindFragment.class);
        View v = bind.getView();
        ((EditText) v.findViewById(R.id.edittext_account)).setText("newplayer1");
        ((EditText) v.findViewById(R.id.edittext_password)).setText("secret99");
        ((android.widget.CheckBox) v.findViewById(R.id.checkbox_register)).setChecked(true);
        v.findViewById(R.id.button_submit).performClick();

        waitFor(() -> alertMessage().equals("Account bound."), "bind success");
        AccountServer.Account guest = server.account(guestId);
        AccountServer.Account member = server.account(guest.boundUid);
        assertEquals("newplayer1", member.login);
        assertTrue(guest.frozen);
        UserSession session = WGSDK.get().getUserContext();
        assertEquals(LoginType.ObmeVio, session.getLoginType());
        assertEquals(member.uid, server.tokenOwner(session.getAccessToken()));
        assertEquals(member.uid, server.roles().get(0).uid);
    }

    // ---- the start, login and the player's taps ----

    /** What the login screen leaves behind for a member: session saved, result to the channel. */
    private void loginMember() throws Exception {
        String password = StringUtils.md5("secret1");
        server.addAccount("player1", password, null);
        ApiResponse response = call(ApiClient.getInstance().getMemberService().loginPlatform("player1", password, "", "", ""));
        UserSession session = WGSDK.get().getUserContext();
        session.saveAccessToken(response.getData().getAccessToken(), response.getData().getRefreshToken(),
                response.getData().getAccessTokenExpired());
        session.saveLogin(LoginType.ObmeVio, "player1", password, "", "");
        response.getData().setType(LoginType.ObmeVio.toString());
        finishLogin(response);
    }

    /** What the login screen leaves behind for a Play Games guest. */
    private String loginGuest() throws Exception {
        ApiResponse response = call(ApiClient.getInstance().getGuestService()
                .guestRegister("google", "{\"playerId\":\"player-g1\",\"authCode\":\"code\"}"));
        String guestId = response.getData().getGuestId();
        WGSDK.get().getUserContext().saveLogin(LoginType.Guest, guestId, "player-g1", "", "");
        response.getData().setPlatformUid(guestId);
        response.getData().setAccessToken("player-g1");
        response.getData().setType(LoginType.Guest.toString());
        finishLogin(response);
        return guestId;
    }

    private void finishLogin(ApiResponse response) throws Exception {
        Wow.instance().runOnGLThread(QDeliveryHelper::deliveryLogin);
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            Intent next = shadowOf(wow).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(WGLoginActivity.class.getName())) {
                started.set(next);
            }
            return started.get() != null;
        }, "login screen");
        shadowOf(wow).receiveResult(started.get(), Activity.RESULT_OK, new Intent().putExtra("response", response));
        waitFor(() -> ShadowQDeliveryHelper.calls().contains("nativeLoginFinished()"), "login");
    }

    private void enterGame() throws Exception {
        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryOnEventWithGameDataForJson("6", ROLE));
        waitFor(() -> !server.roles().isEmpty() && WGSDK.get().getRoleName() != null, "role");
    }

    private HomeFragment tapBall() throws Exception {
        wow.findViewById(R.id.imageview_ball).performClick();
        return top(HomeFragment.class);
    }

    /** Centres the home page of a menu id and presses the button. */
    private void open(int menuId) throws Exception {
        HomeFragment home = top(HomeFragment.class);
        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        int[] ids = {0, 1, 2, 3, 5, 7, 8, 9};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == menuId) {
                pager.setCurrentItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        home.getView().findViewById(R.id.button_submit).performClick();
    }

    private void back() {
        View main = (View) wow.findViewById(R.id.container).getParent();
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T top(Class<T> type) throws Exception {
        AtomicReference<Fragment> found = new AtomicReference<>();
        waitFor(() -> {
            found.set(wow.getFragmentManager().findFragmentById(R.id.container));
            return type.isInstance(found.get()) && found.get().getView() != null;
        }, type.getSimpleName());
        return type.cast(found.get());
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    private static <T> T call(ApiCall<T> call) throws Exception {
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

    private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
