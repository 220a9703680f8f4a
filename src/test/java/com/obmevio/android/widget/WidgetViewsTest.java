/*
 * Exercises the SDK's custom views one at a time on a Robolectric activity. It covers the floating
 * ball's dragging, its drop on the trash, its removal and its sizing in an overlay window, and a
 * recycler view that swaps in an empty view. It also covers touch interception in vertical paging,
 * a rounded text view built in code and a password field's editor info. Touches go in through the
 * decor view as real input would. The main looper is advanced by hand so that layouts and timed
 * work finish before each check.
 */
package com.obmevio.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.widget.view.CustomTextView;
import com.obmevio.android.widget.view.EmptyRecyclerView;
import com.obmevio.android.widget.view.FloatingBall;
import com.obmevio.android.widget.view.PasswordEditText;
import com.obmevio.android.widget.view.VerticalViewPager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account SDK's views on plain input, where no screen's job reaches the fault. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetViewsTest {
    /**
     * A new activity for every test, set in start(), so no content view or ball carries over from
     * another test.
     */
    private Activity activity;

    @Before
    public void start() {
        // setup() creates, starts and resumes the activity, so it has a window and a decor view
        // that touch() can dispatch into.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aBallReleasedNearTheLeftKeepsItsHeightBelowATopBar() {
        ballBelowATopBar();
        View root = (View) activity.findViewById(R.id.imageview_ball).getParent();
        // The drag goes from screen y 60 to 210, which is 150 px straight down, and stays at x 10.
        drag(10, 60, 10, 210);
        // Advances the main looper by 400 ms, so timed work posted on release runs before the
        // position is read.
        idleFor(400);
        assertEquals(0, root.getX(), 0);
        // Released at x 10, near the left edge, the ball must end at x 0. Its y of 150 is inside
        // the cover, whose top is at screen y 50, so it equals the 150 px drag and not the raw
        // touch y of 210.
        assertEquals(150, root.getY(), 0);
    }

    @Test
    public void aBallDroppedOnTheTrashAndShownAgainStaysOnATap() {
        FloatingBall ball = ballBelowATopBar();
        View root = (View) activity.findViewById(R.id.imageview_ball).getParent();
        int[] trash = locationOf(R.id.imageview_trash);
        // The drag ends 5 px inside the trash's top-left corner, on screen.
        drag(10, 60, trash[0] + 5, trash[1] + 5);
        assertEquals(View.GONE, root.getVisibility());

        ball.show();
        int[] at = locationOf(R.id.imageview_ball);
        touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        // A tap is a down and an up at one spot with no move, so it must not count as another drop
        // on the trash.
        touch(MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        assertEquals(View.VISIBLE, root.getVisibility());
    }

    @Test
    public void removeViewsTakesTheBallAndTrashOutOfTheActivity() {
        FloatingBall ball = ballBelowATopBar();
        // After removal neither id can be found anywhere in the activity's view tree.
        ball.removeViews();
        assertNull(activity.findViewById(R.id.imageview_ball));
        assertNull(activity.findViewById(R.id.imageview_trash));
    }

    @Test
    public void aBallInItsOwnWindowIsSizedByTheScreen() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_screen_record, null);
        // Inflated with no parent and given an overlay window type in place of an activity.
        new FloatingBall(view, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        int screen = Math.max(FloatingBall.getScreenWidth(activity.getResources()),
                FloatingBall.getScreenHeight(activity.getResources()));
        // The expected width is a twelfth of the screen's longer side; for example, a 1080 x 1920
        // screen would give 1920 / 12 = 160 px.
        assertEquals(screen / 12, view.findViewById(R.id.imageview_ball).getLayoutParams().width);
    }

    @Test
    public void insertedItemsShowTheListInsteadOfTheEmptyView() {
        EmptyRecyclerView list = new EmptyRecyclerView(activity, null);
        View empty = new View(activity);
        list.setEmptyView(empty);
        // A one-element array, so the anonymous adapter reads a count that the test changes later.
        int[] count = {0};
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count[0];
            }
        };
        list.setAdapter(adapter);
        // With zero items the empty view is shown as soon as the adapter is set.
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The count is raised before the insert notice, because observers ask the adapter for its
        // size when they react. With 2 items the list must show and the empty view hide.
        count[0] = 2;
        adapter.notifyItemRangeInserted(0, 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void verticalPagingHandsChildrenTheTouchWhereItWas() {
        VerticalViewPager pager = new VerticalViewPager(activity);
        pager.setCanScroll(true);
        // Gives the pager a 400 x 800 area so that the touch at (100, 200) falls inside it.
        pager.layout(0, 0, 400, 800);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
        pager.onInterceptTouchEvent(down);
        // The same event object goes on to the children after interception, so it must still read
        // (100, 200).
        assertEquals(100, down.getX(), 0.01);
        assertEquals(200, down.getY(), 0.01);
    }

    @Test
    public void aTextViewMadeInCodeTakesARadiusAndColor() {
        CustomTextView text = new CustomTextView(activity);
        text.setRadius(8);
        text.setSolidColor(0xff336699);
        // With no XML attributes, the background must be a GradientDrawable, or the cast fails,
        // and it must be filled with the color that was set.
        assertEquals(0xff336699, ((GradientDrawable) text.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void aPasswordFieldKeepsItsKeyboardAction() {
        PasswordEditText password = new PasswordEditText(activity);
        password.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        EditorInfo info = new EditorInfo();
        // Fills info with the options the field reports to the keyboard.
        password.onCreateInputConnection(info);
        // Only the action bits are compared, so the extra flags checked below do not disturb the
        // comparison.
        assertEquals(EditorInfo.IME_ACTION_SEARCH, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        // The no-extract-UI flag must be set as well, which keeps the keyboard from opening a
        // full-screen editing view.
        assertTrue((info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0);
    }

    /** The ball in the activity's cover container, which sits under a 50 px top bar. */
    private FloatingBall ballBelowATopBar() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // A plain 50 px high view above the cover pushes the cover's top down by 50 px.
        content.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 50);
        FrameLayout cover = new FrameLayout(activity);
        // The same container id under which WGSDKInitTest finds the ball.
        cover.setId(R.id.cover_container);
        content.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(content);
        // Runs the layout pass so the cover has its size and place before the ball is built.
        idleFor(0);
        FloatingBall ball = new FloatingBall(activity.getLayoutInflater().inflate(R.layout.layout_float_button, null), 2, activity);
        cover.requestLayout();
        // A second layout pass places the ball and the trash, so that locationOf and the touches
        // hit them.
        idleFor(0);
        return ball;
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        // A down at the start, two moves to the end point and an up there; no points in between
        // are sent, so the ball jumps in one step.
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** A touch at screen coordinates, through the window as the platform hands it on. */
    private void touch(int action, int x, int y) {
        // Down time and event time are both 0 and the meta state is 0; the decor view hands the
        // event to the child under (x, y).
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int[] locationOf(int id) {
        int[] location = new int[2];
        // Fills the array with the view's top-left corner in screen coordinates, the same space
        // that touch() uses.
        activity.findViewById(id).getLocationOnScreen(location);
        return location;
    }

    private static void idleFor(long millis) {
        // The paused main looper runs only the tasks due within the given time, so 0 runs just
        // those that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
