/*
 * Robolectric tests that walk the customer-service question flow through the real screens (home
 * menu, support page, server, category, description, images) against a local AccountServer started
 * for each test. They then read back the tickets and uploads that server recorded. setUp seeds one
 * account, one server group, one category and its type, then initialises WGSDK and opens a member
 * session. Tests drive views with clicks and spinner selections. Because the results arrive
 * asynchronously, checks poll through waitFor, which runs the main looper between tries, or
 * through waitForAlert, which waits for a given alert message.
 */
package app.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.ImageUtils;
import app.question.category.CategoryFragment;
import app.question.description.DescriptionFragment;
import app.question.image.ImageStepFragment;
import app.ui.HomeFragment;

import cc.dorleno.jsfb.delivery.GameRun;
import com.facebook.internal.FacebookInitProvider;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.utility.imageselector.ui.ISListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AccountServer;

/**
 * Customer service from the home menu: server, category, description, images from the gallery,
 * sent to the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionFlowTest {

    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        server.start();
        // The server URL goes into this property before WGSDK.init runs, and tearDown clears it,
        // so each test meets only the server it started.
        System.setProperty("wgsdk.server", server.url());
        server.addAccount("player1", "pw-md5", "p@example.com");
        server.addServer("g1", "Group 1", "s1", "Server 1");
        // The category list holds one entry, id "3". The spinner then counts 2, one more row than
        // the entries, which is the count openDescription waits for, and position 1 selects this
        // category.
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("id", "3");
        category.put("name", "Payment");
        List<Object> categories = new ArrayList<>();
        categories.add(category);
        server.service().put("categories_v2", categories);
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("id", "31");
        type.put("content", "");
        Map<String, Object> types = new LinkedHashMap<>();
        types.put("a", type);
        Map<String, Object> byCategory = new LinkedHashMap<>();
        byCategory.put("3", types);
        // Types are keyed by category id, then by any key. Type "31" has empty content, so the
        // description stays empty unless typed, which emptyDescriptionShowsTheMessage relies on.
        server.service().put("types", byCategory);

        Robolectric.setupContentProvider(FacebookInitProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WGSDK.init(activity, "dldl", "secret", "web-client-id", "", 0, "PUBLIC_KEY");
        // Runs whatever init posted to the main looper before the member session opens.
        idle();
        GameRun.memberSession("player1", "pw-md5");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wgsdk.server");
    }

    @Test
    public void questionWithTwoGalleryImagesReachesTheServer() throws Exception {
        File a = galleryFile("a.jpg", Color.RED);
        File b = galleryFile("b.jpg", Color.BLUE);
        // Setting up the provider runs its onCreate, which replaces rows with an empty cursor, so
        // the rows must be added after this call.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // b gets the later DATE_ADDED (2 against 1). The test ticks both grid cells, so both files
        // are chosen whatever order the picker shows.
        Gallery.rows.addRow(new Object[]{b.getPath(), b.getName(), 2L});
        Gallery.rows.addRow(new Object[]{a.getPath(), a.getName(), 1L});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        EditText edit = openDescription().getView().findViewById(R.id.edittext_question);
        edit.setText("The purchase did not arrive.");
        click(top().getView().findViewById(R.id.button_add_image));
        assertTrue(top() instanceof ImageStepFragment);

        // the first slot opens the picker; two images are checked and confirmed
        click(top().getView().findViewById(R.id.question_image));
        // Robolectric does not launch started activities itself. The picker's intent is therefore
        // taken from the shadow and used to build ISListActivity by hand.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ISListActivity> picker = Robolectric.buildActivity(ISListActivity.class, pick).setup();
        RecyclerView grid = picker.get().findViewById(R.id.rvImageList);
        // A RecyclerView creates item views only when laid out, so each poll measures and lays it
        // out at 900×1600 until both gallery rows have cells.
        waitFor(() -> {
            grid.measure(0, 0);
            grid.layout(0, 0, 900, 1600);
            return grid.getChildCount() == 2;
        });
        click(grid.getChildAt(0).findViewById(R.id.ivPhotoCheaked));
        click(grid.getChildAt(1).findViewById(R.id.ivPhotoCheaked));
        click(picker.get().findViewById(R.id.btnConfirm));
        assertTrue(picker.get().isFinishing());
        // Hands the picker's result intent back to the test activity under the original request,
        // as the system would when the picker closes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        idle();

        click(top().getView().findViewById(R.id.button_send));
        // The send completes asynchronously, so the test polls until the server holds a ticket.
        waitFor(() -> !server.tickets().isEmpty());
        AccountServer.Ticket ticket = server.tickets().get(0);
        assertEquals("s1", ticket.serverCode);
        assertEquals("3", ticket.category);
        assertEquals("31", ticket.type);
        assertEquals("The purchase did not arrive.", ticket.content);
        // Attachment paths arrive joined by commas. Two picked images give two entries, and each
        // must name an upload the server received with content.
        String[] paths = ticket.paths.split(",");
        assertEquals(2, paths.length);
        for (String path : paths) {
            assertTrue(server.uploaded(path).length > 0);
        }
        // an attachment given by its web address is fetched and compressed too
        String fetched = ImageUtils.compressToJpegFile(activity, server.url() + "/resource/" + paths[0]);
        // The gallery images were drawn 40 pixels wide, so width 40 shows the fetched and
        // compressed file kept the image size.
        assertEquals(40, BitmapFactory.decodeFile(fetched).getWidth());

        // the success message; its OK closes the four steps back to the home menu
        AlertDialog sent = waitForAlert(R.string.wgstring_request_question_success);
        // After a question is sent successfully, the user context holds a positive unfreeze time.
        assertTrue(WGSDK.get().getUserContext().getUnfreezeTime() > 0);
        click(sent.getButton(AlertDialog.BUTTON_POSITIVE));
        // OK pops every back-stack entry, leaving zero entries and the home menu in the container.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(top() instanceof HomeFragment);
    }

    @Test
    public void emptyDescriptionShowsTheMessage() throws Exception {
        openDescription();
        // Nothing is typed and the type's preset content is empty, so sending shows the
        // no-description alert and no ticket is made.
        click(top().getView().findViewById(R.id.button_send));
        waitForAlert(R.string.wgstring_request_question_with_no_desc);
        assertTrue(server.tickets().isEmpty());
    }

    @Test
    public void aQuestionWaitingForItsReplyClosesSupport() throws Exception {
        EditText edit = openDescription().getView().findViewById(R.id.edittext_question);
        edit.setText("I cannot log in.");
        click(top().getView().findViewById(R.id.button_send));
        AlertDialog sent = waitForAlert(R.string.wgstring_request_question_success);
        // Without the image step, the ticket's paths field is the empty string.
        assertEquals("", server.tickets().get(0).paths);
        click(sent.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(top() instanceof HomeFragment);

        // the server counts the unanswered question: no server can be picked, no next step
        openSupport();
        waitForAlert(R.string.wgstring_with_undone_question_action);
        assertTrue(!top().getView().findViewById(R.id.spinner_group).isEnabled());
        assertTrue(!top().getView().findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void aTypesPresetContentIsSentUnedited() throws Exception {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("id", "31");
        type.put("content", "Order number:");
        // With preset content, an untouched description is still sent, and the ticket carries the
        // preset text. This is unlike the empty case in emptyDescriptionShowsTheMessage.
        server.service().put("types", Collections.singletonMap("3", Collections.singletonMap("a", type)));
        openDescription();
        click(top().getView().findViewById(R.id.button_send));
        waitFor(() -> !server.tickets().isEmpty());
        assertEquals("Order number:", server.tickets().get(0).content);
    }

    @Test
    public void aGroupWithoutServersIsListed() throws Exception {
        server.addGroup("g2", "Group 2");
        // openSupport does not tap the ball itself, so this test taps it, as openDescription does.
        click(activity.findViewById(R.id.imageview_ball));
        openSupport();
        // The group without servers is still listed: two groups plus the extra row give 3, where
        // setUp's single group gives 2.
        waitFor(() -> ((Spinner) top().getView().findViewById(R.id.spinner_group)).getCount() == 3);
    }

    /** Home menu → support → server → category → the description step. */
    private Fragment openDescription() throws Exception {
        click(activity.findViewById(R.id.imageview_ball));
        openSupport();
        // One group plus the extra row makes 2. Position 1 in the group and server spinners then
        // picks g1 and s1, which the ticket's server code confirms.
        waitFor(() -> ((Spinner) top().getView().findViewById(R.id.spinner_group)).getCount() == 2);
        select(R.id.spinner_group, 1);
        select(R.id.spinner_server, 1);
        click(top().getView().findViewById(R.id.button_next));
        assertTrue(top() instanceof CategoryFragment);
        waitFor(() -> ((Spinner) top().getView().findViewById(R.id.spinner_category)).getCount() == 2);
        select(R.id.spinner_category, 1);
        select(R.id.spinner_type, 1);
        click(top().getView().findViewById(R.id.button_next));
        assertTrue(top() instanceof DescriptionFragment);
        return top();
    }

    /** The device's media store: the image rows a test puts in. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so a test can add rows to the cursor the provider built. Each provider setup
         * replaces it through onCreate.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            // Three columns: file path, display name and date added, filled in that order by the
            // tests' addRow calls.
            rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the external images URI is answered; any other query gets null.
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri) ? rows : null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The home menu's support page. */
    private void openSupport() {
        ViewPager pager = top().getView().findViewById(R.id.viewpager);
        // Page 2 of the home menu's pager is the one whose submit button opens QuestionFragment.
        pager.setCurrentItem(2);
        click(top().getView().findViewById(R.id.button_submit));
        assertTrue(top() instanceof QuestionFragment);
    }

    private File galleryFile(String name, int color) throws Exception {
        // Files go to Pictures/Camera on Robolectric's external storage; mkdirs creates the folder
        // on first use.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // A 40×30 solid-colour bitmap, written as JPEG at quality 90. Its width is checked again
        // after the fetch from the server.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The alert showing the message, once it shows. */
    private AlertDialog waitForAlert(int messageId) throws InterruptedException {
        // The message text is resolved from the resource once, then compared with the latest
        // dialog's message on each poll.
        String message = activity.getString(messageId);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog counts, so a dismissed alert with the same text does not
            // end the wait.
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Fragment top() {
        // The fragment in the activity's container view, or null when none has been added there.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private void select(int spinnerId, int position) {
        Spinner spinner = top().getView().findViewById(spinnerId);
        spinner.setSelection(position);
        // Idling lets the selection listener, and anything it posts, run before the next step
        // reads the screen.
        idle();
    }

    private void click(View view) {
        // A missing view fails here with an assertion instead of a NullPointerException inside
        // performClick.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of a 25 ms sleep plus a main-looper idle, about 15 seconds. The assert
        // below fails the test if the condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
