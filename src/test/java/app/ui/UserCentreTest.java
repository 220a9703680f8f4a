/*
 * Robolectric tests of the user centre built on a GameRun, whose accountServer and wow they use.
 * ShadowQDeliveryHelper records the calls the SDK makes toward the game. A test logs in as a
 * member or a guest, then sends the role event (type "6") on the GL thread. It taps the floating
 * ball and opens home-menu pages through open, which maps menu ids to pager positions once the CDN
 * menu has dropped some. Checks read the server's recorded roles, accounts, tokens and calls. They
 * poll the container fragment, the shown alert and native calls through GameRun.waitFor.
 */
package app.ui;

import static cc.dorleno.jsfb.delivery.GameRun.call;
import static cc.dorleno.jsfb.delivery.GameRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import api.ApiClient;
import app.accountinfo.AccountInfoFragment;
import app.gift.GiftFragment;
import app.login2.LoginType;
import app.login2.UserSession;
import bind.BindChoiceFragment;
import bind.NewAccountBindFragment;
import bind.OldAccountBindFragment;
import cc.dorleno.jsfb.Wow;
import cc.dorleno.jsfb.delivery.GameRun;
import cc.dorleno.jsfb.delivery.QDeliveryHelper;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.widget.MyWebViewActivity;
import com.obmevio.android.utility.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.AccountServer;
import standin.ShadowQDeliveryHelper;

/**
 * The user centre from the start: the app is started and initialised as the game does it, then a
 * login is left the way the login screen leaves it (session saved, result handed to the channel).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class UserCentreTest {
    /**
     * Role JSON for the game events: server S1, role id R7, name Hero, level 3. Tests make
     * variants by replacing one quoted value, such as the role id or the level.
     */
    private static final String ROLE = "{\"isNewPlayer\":\"1\",\"channelUserid\":\"cu\",\"serverId\":\"S1\","
            + "\"serverName\":\"Server One\",\"userId\":\"R7\",\"nickName\":\"Hero\",\"level\":\"3\",\"vip\":\"0\","
            + "\"createAt\":\"0\",\"professionid\":\"1\",\"profession\":\"p\",\"gender\":\"1\",\"power\":\"9\","
            + "\"balance\":\"0\",\"partyid\":\"\",\"partyname\":\"\",\"partyroleid\":\"\",\"partyrolename\":\"\","
            + "\"friendlist\":\"\"}";

    private GameRun run;
    private AccountServer server;
    private Wow wow;

    @Before
    public void start() throws Exception {
        // The lambda seeds the run's account server. The menu list has one flag per menu id, ten
        // in all, so zeros at ids 4 and 6 leave eight pages.
        run = new GameRun(game -> {
            game.accountServer.addServer("S1", "Group One", "S1", "Server One");
            // no screen record (4), no banner (6)
            game.accountServer.cdn().put("menu", Arrays.asList(1, 1, 1, 1, 0, 1, 0, 1, 1, 1));
        });
        server = run.accountServer;
        wow = run.wow;
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void roleEventShowsTheBallAndTheServerHoldsTheRole() throws Exception {
        loginMember();
        View ball = wow.getWindow().getDecorView().findViewById(R.id.imageview_ball);
        // Before any role event the ball's container is GONE.
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());

        // a role of its own: the play-game log is written once per server and role in a process
        enterGame(ROLE.replace("\"R7\"", "\"R1\""));

        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        AccountServer.Role role = server.roles().get(0);
        assertEquals(Arrays.asList("S1", "R1", "Hero"), Arrays.asList(role.serverCode, role.roleId, role.roleName));
        assertEquals("Hero", WGSDK.get().getRoleName());
        // All three endpoints must appear among the server's recorded calls; polling continues
        // until they do.
        waitFor(() -> endpoints().containsAll(Arrays.asList(
                "member/get-server-code", "member/set-role", "member/write-play-game-log")), "role requests");
    }

    @Test
    public void levelUpAndTheDailyLoginReportTasks() throws Exception {
        loginMember();
        enterGame();

        // Event "9" with level 4 must turn into a "level_up=4" task report.
        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryOnEventWithGameDataForJson("9", ROLE.replace("\"level\":\"3\"", "\"level\":\"4\"")));
        waitFor(() -> taskValues().contains("level_up=4"), "level-up task");
        // the game may shorten the login-continue time; the timer was started when the game resumed
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> ticks = new ArrayList<>();
        // ticks collects every tick the listener receives. After setLoginContinue(1) has produced
        // the report, the list must still be empty.
        WGSDK.get().setOnTickListener(ticks::add);
        WGSDK.get().setLoginContinue(1);
        waitFor(() -> taskValues().contains("login_continue=" + StringUtils.getTodayDate()), "login-continue task");
        assertEquals("no tick after the end", Arrays.asList(), ticks);
    }

    @Test
    public void memberCentreOpensWithAutoLogin() throws Exception {
        loginMember();
        enterGame();
        tapBall();

        open(0);

        Intent intent = run.started(MyWebViewActivity.class);
        MyWebViewActivity page = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        String memberUrl = ApiClient.getInstance().getMemberUrl();
        // Built from game code newdldl, server S1, role R7 and the member URL percent-encoded as
        // the redirect.
        assertEquals(ApiClient.getInstance().getAutoLoginUrl() + "?wg_game_code=newdldl&wg_server_code=S1&wg_role_id=R7"
                + "&wg_redirect_url=" + Uri.encode(memberUrl), web.getLastLoadedUrl());
        // The web view's request carries the session's access token in the X-GAME-HOURS-AUTH
        // header.
        assertEquals(WGSDK.get().getUserContext().getAccessToken(),
                web.getLastAdditionalHttpHeaders().get("X-GAME-HOURS-AUTH"));
        // the rounded frame draws (builds its clip)
        assertFalse(page.findViewById(R.id.webViewRoot).willNotDraw());

        // a page's auto-login link is taken over: the web view does not go to the marker address
        String dest = "https://event.example/?a=1&b=2";
        // The destination keeps its "&b=2": everything after url= becomes the redirect and is
        // encoded as one parameter.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.findViewById(R.id.webView), "https://autologin/?url=" + dest));
        assertTrue(web.getLastLoadedUrl().endsWith("&wg_redirect_url=" + Uri.encode(dest)));
    }

    @Test
    public void ballTapOpensTheHomeMenuGatedByTheCdn() throws Exception {
        loginMember();
        enterGame();

        HomeFragment home = tapBall();

        ViewPager pager = home.getView().findViewById(R.id.viewpager);
        // 10 ids, less screen record (4) and banner (6) by the menu
        assertEquals(8, pager.getAdapter().getCount());
        // Page views are tagged with their position. The parent of the view tagged 0 is the first
        // page, titled "Account".
        View first = (View) pager.findViewWithTag(0).getParent();
        assertEquals("Account", ((TextView) first.findViewById(R.id.textview_title)).getText().toString());
        // The ball hides while the home menu is open.
        assertEquals(View.GONE, ((View) wow.findViewById(R.id.imageview_ball).getParent()).getVisibility());
    }

    @Test
    public void accountInfoShowsTheGuestAccount() throws Exception {
        String guestId = loginGuest();
        enterGame();
        tapBall();

        open(0);

        AccountInfoFragment info = top(AccountInfoFragment.class);
        // The labels use the full-width colon "：" with no space, so the expected strings keep that
        // character.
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

        // Each back press removes one screen: bind choice, then account info, then the home menu.
        // After that the container itself is gone and the ball shows again.
        back();
        top(AccountInfoFragment.class);
        back();
        assertEquals(home, top(HomeFragment.class));
        back();
        assertNull(wow.findViewById(R.id.container));
        assertEquals(View.VISIBLE, ((View) wow.findViewById(R.id.imageview_ball).getParent()).getVisibility());
        // released, the SDK takes its cover away, and a new init may follow
        WGSDK.get().release();
        assertNull(wow.findViewById(R.id.cover_container));
        // After release, init accepts a fresh call with four arguments.
        WGSDK.init(wow, "newdldl", "secret", "web-client-id");
    }

    @Test
    public void giftCodeReachesTheGameAndTheGameAnswerIsShown() throws Exception {
        loginMember();
        enterGame();
        tapBall();
        open(5);
        GiftFragment gift = top(GiftFragment.class);
        // For server S1 the gift page shows the group name: "Server: Group One".
        waitFor(() -> text(gift, R.id.textview_server_name).equals("Server: Group One"), "server name");
        assertEquals("Character: Hero", text(gift, R.id.textview_role_name));

        ((EditText) gift.getView().findViewById(R.id.edittext_input)).setText("GIFT-123");
        gift.getView().findViewById(R.id.button_submit).performClick();
        // Recorded native calls are strings. startsWith is used because more arguments follow the
        // code.
        waitFor(() -> ShadowQDeliveryHelper.calls().stream().anyMatch(c -> c.startsWith("nativeReceiveGiftCode(GIFT-123")),
                "gift code to the game");

        // The game's reply is sent from the GL thread and must appear as an alert with exactly
        // that text.
        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryOnGiftCodeComplite("Gift received: 100 gold"));
        waitFor(() -> alertMessage().equals("Gift received: 100 gold"), "the game's answer");
    }

    @Test
    public void guestBindsToANewAccount() throws Exception {
        String guestId = loginGuest();
        enterGame();
        bindToNewAccount("newplayer1");

        waitFor(() -> alertMessage().equals("Account bound."), "bind success");
        AccountServer.Account guest = server.account(guestId);
        AccountServer.Account member = server.account(guest.boundUid);
        assertEquals("newplayer1", member.login);
        // After binding, the guest account is frozen and the session becomes an ObmeVio login. Its
        // token is owned by the new member, and the role moves to the member's uid.
        assertTrue(guest.frozen);
        UserSession session = WGSDK.get().getUserContext();
        assertEquals(LoginType.ObmeVio, session.getLoginType());
        assertEquals(member.uid, server.tokenOwner(session.getAccessToken()));
        assertEquals(member.uid, server.roles().get(0).uid);
    }

    @Test
    public void aTakenAccountNameLeavesTheGuestUnbound() throws Exception {
        server.addAccount("newplayer1", StringUtils.md5("other"), null);
        String guestId = loginGuest();
        enterGame();
        bindToNewAccount("newplayer1");

        waitFor(() -> alertMessage().equals("account already exists"), "the server's answer");
        // With the name taken, the guest stays unbound and keeps its Guest login, and the
        // new-account form stays on top.
        assertNull(server.account(guestId).boundUid);
        assertEquals(LoginType.Guest, WGSDK.get().getUserContext().getLoginType());
        top(NewAccountBindFragment.class);
    }

    @Test
    public void guestBindsToAnExistingAccount() throws Exception {
        String memberId = server.addAccount("oldplayer1", StringUtils.md5("secret77"), null);
        String guestId = loginGuest();
        enterGame();
        tapBall();
        open(0);
        top(AccountInfoFragment.class).getView().findViewById(R.id.button_bind).performClick();
        top(BindChoiceFragment.class).getView().findViewById(R.id.button_bind_old_account).performClick();
        View v = top(OldAccountBindFragment.class).getView();
        ((EditText) v.findViewById(R.id.edittext_account)).setText("oldplayer1");
        ((EditText) v.findViewById(R.id.edittext_password)).setText("secret77");
        v.findViewById(R.id.button_submit).performClick();

        waitFor(() -> alertMessage().equals("Account bound."), "bind success");
        assertEquals(memberId, server.account(guestId).boundUid);
        assertEquals(memberId, server.tokenOwner(WGSDK.get().getUserContext().getAccessToken()));
    }

    // ---- the start, login and the player's taps ----

    private void bindToNewAccount(String account) throws Exception {
        tapBall();
        open(0);
        top(AccountInfoFragment.class).getView().findViewById(R.id.button_bind).performClick();
        top(BindChoiceFragment.class).getView().findViewById(R.id.button_bind_new_account).performClick();
        View v = top(NewAccountBindFragment.class).getView();
        ((EditText) v.findViewById(R.id.edittext_account)).setText(account);
        ((EditText) v.findViewById(R.id.edittext_password)).setText("secret99");
        ((android.widget.CheckBox) v.findViewById(R.id.checkbox_register)).setChecked(true);
        v.findViewById(R.id.button_submit).performClick();
    }

    private void loginMember() throws Exception {
        run.loginMember("player1", StringUtils.md5("secret1"));
    }

    /** What the login screen leaves behind for a Play Games guest. */
    private String loginGuest() throws Exception {
        // guestRegister is called directly for the google channel. The returned guest id fills the
        // saved session and the response handed to finishLogin, and the Play Games player id
        // serves as the access token.
        ApiResponse response = call(ApiClient.getInstance().getGuestService()
                .guestRegister("google", "{\"playerId\":\"player-g1\",\"authCode\":\"code\"}"));
        String guestId = response.getData().getGuestId();
        WGSDK.get().getUserContext().saveLogin(LoginType.Guest, guestId, "player-g1", "", "");
        response.getData().setPlatformUid(guestId);
        response.getData().setAccessToken("player-g1");
        response.getData().setType(LoginType.Guest.toString());
        run.finishLogin(response);
        return guestId;
    }

    private void enterGame() throws Exception {
        enterGame(ROLE);
    }

    private void enterGame(String role) throws Exception {
        // The role event goes through the GL thread. The wait ends once the server holds a role
        // and WGSDK knows the role name.
        Wow.instance().runOnGLThread(() -> QDeliveryHelper.deliveryOnEventWithGameDataForJson("6", role));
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
        // Pager positions of the eight menu ids the CDN flags keep: menu id 5 is position 4. An id
        // not listed, such as 4 or 6, leaves the pager where it was.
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
        // Only an ACTION_UP back key is dispatched, to the container's parent. The idle lets the
        // resulting fragment change run.
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T top(Class<T> type) throws Exception {
        // The AtomicReference carries the fragment out of the lambda. The wait also needs a
        // non-null view so that callers can read views from it at once.
        AtomicReference<Fragment> found = new AtomicReference<>();
        waitFor(() -> {
            found.set(wow.getFragmentManager().findFragmentById(R.id.container));
            return type.isInstance(found.get()) && found.get().getView() != null;
        }, type.getSimpleName());
        return type.cast(found.get());
    }

    private List<String> endpoints() {
        List<String> endpoints = new ArrayList<>();
        for (AccountServer.Call call : server.calls()) {
            endpoints.add(call.endpoint);
        }
        return endpoints;
    }

    private List<String> taskValues() {
        List<String> values = new ArrayList<>();
        for (AccountServer.Call call : server.calls()) {
            if ("task/add-value".equals(call.endpoint)) {
                // Each task/add-value call becomes "type=value", for example "level_up=4".
                values.add(call.params.get("type") + "=" + call.params.get("value"));
            }
        }
        return values;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The empty string when no alert is showing, so equality polls keep waiting instead of
        // failing on null.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }
}
