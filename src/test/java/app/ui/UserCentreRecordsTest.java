/*
 * Robolectric tests that open the home menu's payment, banner, tasks and bonus screens after a
 * member login. They check what each screen shows against data seeded in a local AccountServer.
 * Each test seeds prices, payments, published JSON files or points, then opens a screen through
 * openFromHomeMenu. It polls with waitFor until the asynchronous loads reach the views. The server
 * URL is set in a system property before WGSDK.init, and both server and property are undone after
 * each test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.ApiClient;

import app.bonus.BonusFragment;
import app.bonus.LackBonusFragment;
import app.bonus.UseBonusFragment;
import app.payment.PaymentFragment;

import banner.BannerFragment;

import cc.dorleno.jsfb.delivery.GameRun;
import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.widget.MyWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.AccountServer;
import tasks.TasksFragment;

/** The home menu's records screens (J8-J11) after a member login, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserCentreRecordsTest {

    /**
     * The game code passed to WGSDK.init is also used for seeded payments and in the published
     * JSON file names, so all of these must match.
     */
    private static final String GAME = "dldl";

    private AccountServer server;
    private Activity activity;
    private String uid;

    @Before
    public void loginAsMember() throws Exception {
        server = new AccountServer();
        server.start();
        System.setProperty("wgsdk.server", server.url());
        // The password is stored as its MD5, the same value memberSession logs in with. The
        // returned uid keys payments, points and task progress.
        uid = server.addAccount("player1", StringUtils.md5("secret1"), "p1@example.com");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WGSDK.init(activity, GAME, "secret", "web-client-id", "", 0, "PUBLIC_KEY");
        GameRun.memberSession("player1", StringUtils.md5("secret1"));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("wgsdk.server");
    }

    @Test
    public void paymentRecordsShowThePaymentsMade() throws Exception {
        server.setPrice("gem_60", "USD", "1.99", "60");
        server.addPayment(GAME, uid, "google", "GPA.1", "gem_60", "s1", "Hero");

        View view = openFromHomeMenu(1, PaymentFragment.class).getView();
        RecyclerView list = view.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // One more idle after the count changes lets the list lay out its row, so
        // findViewByPosition(0) finds it.
        idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        // The order id is read back from the server's payment record. The amount text comes from
        // the gem_60 price, currency then amount.
        assertEquals("Order: " + server.payments().get(0).orderPayId, text(row, R.id.textview_pay_number));
        assertEquals("Amount: USD 1.99", text(row, R.id.textview_pay_price));
        assertEquals("Status: Completed", text(row, R.id.textview_pay_status));
        assertEquals(View.GONE, view.findViewById(R.id.textview_empty).getVisibility());

        view.findViewById(R.id.button_search).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The search button opens the web view activity with the client's pay-log URL as its "url"
        // extra.
        assertEquals(ApiClient.getInstance().getPayLogUrl(), web.getStringExtra("url"));
    }

    @Test
    public void bannerShowsThePublishedBanners() throws Exception {
        // Two banners, each with an image served by the server and a link. The pager's first child
        // is tagged with the first link.
        server.putFile("game-ad-banners/" + GAME + ".json", "{\"banners\":["
                + "{\"image\":\"" + server.url() + "/sdk/b1.png\",\"url\":\"https://event.example/1\"},"
                + "{\"image\":\"" + server.url() + "/sdk/b2.png\",\"url\":\"https://event.example/2\"}]}");

        View view = openFromHomeMenu(6, BannerFragment.class).getView();
        ViewPager pager = view.findViewById(R.id.viewpager);
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals("https://event.example/1", pager.getChildAt(0).getTag());
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_next).getVisibility());
        // next: item 1, wrapped and shifted by the banner count
        view.findViewById(R.id.button_next).performClick();
        // With two banners that is 1 + 2 = 3.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void tasksShowThePublishedTasksAndTheProgress() throws Exception {
        server.putFile("game-tasks/" + GAME + ".json", "{\"game_task_url\":\"https://tasks.example\",\"tasks\":["
                + "{\"task_id\":1,\"points\":10,\"title\":\"Log in 3 days\",\"description\":\"d\",\"is_time_limited\":false},"
                + "{\"task_id\":2,\"points\":20,\"title\":\"Reach level 10\",\"description\":\"d\",\"is_time_limited\":false},"
                + "{\"task_id\":3,\"points\":30,\"title\":\"Win 5 battles\",\"description\":\"d\",\"is_time_limited\":false}]}");
        // Task 2 is marked done, one of three, so the counter reads "Tasks done: 1/3".
        server.completeTask(uid, 2, 20);

        View view = openFromHomeMenu(9, TasksFragment.class).getView();
        RecyclerView list = view.findViewById(R.id.rv_tasks);
        waitFor(() -> list.getAdapter() != null && text(view, R.id.tv_not_done_tasks).length() > 0);
        idle();
        assertEquals("Tasks done: 1/3", text(view, R.id.tv_not_done_tasks));
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 shows the second published task, so the list keeps the file's order.
        assertEquals("Reach level 10", text(list.getLayoutManager().findViewByPosition(1), R.id.tv_title));
    }

    @Test
    public void buyingWithEnoughPointsShowsTheSnAndLowersThePoints() throws Exception {
        publishProducts();
        // 120 points. The first product, Potion, costs 50, so buying leaves 70 both on the server
        // and on the UseBonusFragment screen.
        server.setPoints(uid, 120, 1);

        View view = openFromHomeMenu(8, BonusFragment.class).getView();
        waitFor(() -> text(view, R.id.textview_valid_points).length() > 0
                && view.findViewById(R.id.button_use_bonus).getVisibility() == View.VISIBLE);
        assertEquals("Points: 120", text(view, R.id.textview_valid_points));
        assertEquals("Potion", text(view, R.id.textview_title));
        view.findViewById(R.id.button_use_bonus).performClick();
        // The confirm dialog's positive button sends the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos).performClick();

        waitFor(() -> top() instanceof UseBonusFragment);
        View used = top().getView();
        assertEquals(70, server.points(uid));
        assertEquals("Points left: 70", text(used, R.id.textview_valid_points));
        String sn = text(used, R.id.tv_product_sn).replace("Serial number: ", "");
        // Once its label is stripped, the serial number is 12 characters of uppercase hex digits
        // and dashes.
        assertTrue(sn.matches("[0-9A-F-]{12}"));
        used.findViewById(R.id.button_copy_sn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy places exactly the shown serial in the clipboard's primary clip.
        assertEquals(sn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tooFewPointsShowTheLackScreen() throws Exception {
        publishProducts();
        // 20 points is below Potion's 50, so the use button opens LackBonusFragment and the server
        // balance stays at 20.
        server.setPoints(uid, 20, 1);

        View view = openFromHomeMenu(8, BonusFragment.class).getView();
        waitFor(() -> text(view, R.id.textview_valid_points).length() > 0
                && view.findViewById(R.id.button_use_bonus).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.button_use_bonus).performClick();
        idle();

        assertTrue(top() instanceof LackBonusFragment);
        assertEquals("Points: 20", text(top().getView(), R.id.textview_valid_points));
        assertEquals(20, server.points(uid));
    }

    @Test
    public void anEmptyShopOffersNoUseButton() throws Exception {
        server.putFile("game-point-products/" + GAME + ".json", "{\"game_shop_url\":\"https://shop.example\",\"products\":[]}");
        View view = openFromHomeMenu(8, BonusFragment.class).getView();
        waitFor(() -> text(view, R.id.textview_valid_points).length() > 0);
        // No view change marks the end of an empty product load, so a fixed 300 ms pause and an
        // idle let it finish before the visibility is checked.
        Thread.sleep(300);
        idle();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.button_use_bonus).getVisibility());
    }

    private void publishProducts() {
        // Points are strings in this JSON. Potion comes first, and the bonus screen shows it as
        // its title.
        server.putFile("game-point-products/" + GAME + ".json", "{\"game_shop_url\":\"https://shop.example\",\"products\":["
                + "{\"id\":\"1\",\"title\":\"Potion\",\"image\":\"" + server.url() + "/sdk/p1.png\",\"points\":\"50\",\"min_level\":0,\"max\":5},"
                + "{\"id\":\"2\",\"title\":\"Sword\",\"image\":\"" + server.url() + "/sdk/p2.png\",\"points\":\"500\",\"min_level\":0,\"max\":1}]}");
    }

    /** Taps the floating ball, pages the home menu to the entry and taps it; returns the screen it opened. */
    private Fragment openFromHomeMenu(int page, Class<? extends Fragment> screen) throws Exception {
        // The floating ball is added before it is tapped. Each idle lets the views posted so far
        // appear.
        WGSDK.get().addWidget("");
        idle();
        activity.findViewById(R.id.imageview_ball).performClick();
        idle();
        View home = top().getView();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        home.findViewById(R.id.button_submit).performClick();
        idle();
        // An exact class match; a subclass of the expected screen would fail.
        assertEquals(screen, top().getClass());
        return top();
    }

    private Fragment top() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the requests run on their threads and their callbacks on the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds. Each round sleeps 20 ms for background threads and advances
        // the main looper clock by 20 ms, so delayed posts run too.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
