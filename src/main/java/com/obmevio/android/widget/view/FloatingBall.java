/*
 * Shows a draggable floating ball plus a drop target ("trash"), either as views in an activity's
 * cover container when an Activity is given, or as separate windows added through WindowManager.
 * Touches on the ball image drive it all. A short, still press becomes a click. A drag moves the
 * ball within the parent and highlights the trash icon on overlap. Release either hides the ball
 * over the trash or flies it to the nearest edge, after which auto-hide can slide the image half
 * off that edge. Parent size and ballSize are shared state refreshed before each position
 * calculation.
 */
package com.obmevio.android.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.Logger;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

/**
 * Listens to touches on the ball image only; the root view and trash view are attached in the
 * constructor and are detached by removeViews.
 */
public class FloatingBall implements View.OnTouchListener {
    private Activity activity; // 当前的activity
    // 当前ball的视图
    private View rootView;
    private ImageView ballImage;
    private FrameLayout.LayoutParams ballParams;
    /**
     * Set only in window mode, while ballParams and trashParams are set only in activity mode, so
     * exactly one of each pair is non-null.
     */
    private WindowManager.LayoutParams windowBallParams;
    // 结束icon的视图
    private View trashView;
    private FrameLayout.LayoutParams trashParams;
    private WindowManager.LayoutParams windowTrashParams;
    private ImageView trashIcon;
    // 视图管理
    private WindowManager windowManager;
    /**
     * Non-null only in activity mode, so methods that branch on it and methods that branch on
     * activity take the same path.
     */
    private FrameLayout coverContainer;

    /**
     * Screen-coordinate bounds of the trash view, refreshed on each drag step before the overlap
     * test.
     */
    private Rect hitRect = new Rect();

    // 用于处理顶层视图拖拽的变量
    private float startX;
    private float startY;
    private float downRawX;
    private float downRawY;
    private long downTime;
    // 用于处理边距等情况
    private int ballSize;
    private int parentWidth;
    private int parentHeight;
    /**
     * Gaps between the ball and each parent edge, recomputed by snapToNearestEdge on each release.
     */
    private int distLeft;
    private int distTop;
    private int distRight;
    private int distBottom;
    /**
     * Becomes true once a drag passes 10 pixels on either axis, and is cleared on release.
     */
    private boolean moved = false;

    /**
     * Built when a fly animation ends with auto-hide on, and started later by hideRunnable; null
     * until then.
     */
    private TranslateAnimation slideAnimation;
    private boolean autoHide = false;
    Handler handler;
    /**
     * Trash placement keyword; "none" keeps the trash hidden and unchecked during drags.
     */
    private String dockPosition = "bottom";


    /**
     * Only posted right after slideAnimation is assigned, so it never runs with a null animation.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            ballImage.startAnimation(slideAnimation);
        }
    };

    /**
     * Passing no activity selects window mode, where type becomes the WindowManager window type.
     */
    public FloatingBall(View view, int type) {
        this(view, type, null);
    }

    public FloatingBall(View view, int type, Activity activity) {
        this.activity = activity;
        this.rootView = view;
        Context context = view.getContext();
        // A main-looper handler, so the delayed hide runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        ballImage = view.findViewById(R.id.imageview_ball);
        ballImage.setOnTouchListener(this);
        if (activity != null) {
            ballParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ballParams.gravity = Gravity.TOP | Gravity.START;
        } else {
            windowBallParams = new WindowManager.LayoutParams();
            windowBallParams.type = type;
            // Not focusable, so key input keeps going to the windows behind the ball.
            windowBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowBallParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowBallParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowBallParams.format = PixelFormat.TRANSPARENT;
            // Top-start gravity makes the x and y params offsets from the top-left corner,
            // matching what moveBallTo writes.
            windowBallParams.gravity = Gravity.TOP | Gravity.START;
        }

        trashView = LayoutInflater.from(context).inflate(R.layout.layout_trash, null);
        // Shown only while a drag is in progress.
        trashView.setVisibility(View.INVISIBLE);
        if (activity != null) {
            trashParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            trashParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            trashParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            trashParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else {
            windowTrashParams = new WindowManager.LayoutParams();
            windowTrashParams.type = type;
            windowTrashParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowTrashParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowTrashParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowTrashParams.format = PixelFormat.TRANSPARENT;
            windowTrashParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The trash is added before the ball, so the ball is placed above it in either container.
        if (activity != null) {
            coverContainer = activity.getWindow().getDecorView().findViewById(R.id.cover_container);
            coverContainer.addView(trashView, trashParams);
            coverContainer.addView(view, ballParams);
        } else {
            windowManager.addView(trashView, windowTrashParams);
            windowManager.addView(view, windowBallParams);
        }
        trashIcon = trashView.findViewById(R.id.imageview_trash);
        // Twelve is a divisor: a larger parent dimension of 1920 gives a ball 160 pixels wide.
        setBallSize(12);
    }

    public static int getScreenWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Resources res) {
        return res.getDisplayMetrics().heightPixels;
    }

    /**
     * Falls back to the screen size while the ball has no parent view (no parent, or a window of
     * its own).
     */
    private void updateParentSize() {
        if (rootView.getParent() instanceof View) {
            parentWidth = ((View) rootView.getParent()).getWidth();
            parentHeight = ((View) rootView.getParent()).getHeight();
        } else {
            parentWidth = getScreenWidth(rootView.getResources());
            parentHeight = getScreenHeight(rootView.getResources());
        }
    }

    private void updateTrashBounds() {
        int[] outLocation = new int[2];
        // Screen coordinates match getLocationOnScreen used for the ball, so both rectangles share
        // one space.
        trashView.getLocationOnScreen(outLocation);
        hitRect.set(outLocation[0], outLocation[1],
                outLocation[0] + trashView.getWidth(), outLocation[1] + trashView.getHeight());
    }

    /**
     * Reapplies the stored params to both views through whichever container holds them.
     */
    public void updateLayouts() {
        if (coverContainer != null) {
            coverContainer.updateViewLayout(rootView, ballParams);
            coverContainer.updateViewLayout(trashView, trashParams);
        } else {
            windowManager.updateViewLayout(rootView, windowBallParams);
            windowManager.updateViewLayout(trashView, windowTrashParams);
        }
    }

    /**
     * Clearing the animation undoes an auto-hide slide, whose fillAfter would otherwise keep the
     * image shifted.
     */
    public void show() {
        ballImage.clearAnimation();
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Parent size is re-read on each event, so clamping uses the current size.
        updateParentSize();
        PointF nowPos = new PointF(0, 0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The start position is read in the coordinates this mode moves: window params
                // x/y, or the view's x/y in its parent.
                if (activity == null) {
                    startX = windowBallParams.x;
                    startY = windowBallParams.y;
                } else {
                    startX = rootView.getX();
                    startY = rootView.getY();
                }
                downTime = System.currentTimeMillis();
                // Clearing the animation and translation brings a half-hidden ball fully back
                // before it is dragged.
                ballImage.clearAnimation();
                ballImage.setTranslationX(0);
                ballImage.setTranslationY(0);
                ballImage.invalidate();
                Log.e(WGSDK.TAG, "reset floatBall");
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because event-relative ones would shift as the
                // ball moves under the finger.
                float offsetX = event.getRawX() - downRawX;
                float offsetY = event.getRawY() - downRawY;
                nowPos.x = (int) (startX + offsetX);
                nowPos.y = (int) (startY + offsetY);
                // Smaller offsets still move the ball but leave moved false, so the release can
                // still count as a tap.
                if (Math.abs(offsetX) > 10 || Math.abs(offsetY) > 10) {
                    moved = true;
                    if (!"none".equals(dockPosition)) {
                        trashView.setVisibility(View.VISIBLE);
                        updateTrashBounds();
                        int[] outBallLocation = new int[2];
                        ballImage.getLocationOnScreen(outBallLocation);
                        // Rect.intersect overwrites hitRect with the overlap when they meet, which
                        // is why updateTrashBounds refreshes it before each test.
                        boolean isIntersect = hitRect.intersect(
                                outBallLocation[0], outBallLocation[1],
                                outBallLocation[0] + ballImage.getWidth(),
                                outBallLocation[1] + ballImage.getHeight());
                        trashIcon.setHovered(isIntersect);
                    }
                }
                clampToParent(nowPos);
                moveBallTo(nowPos.x, nowPos.y);
                break;
            case MotionEvent.ACTION_UP:
                // A tap means no move past the threshold and a release under 500 ms; for example,
                // 300 ms and 6 px clicks, while 600 ms snaps to an edge instead.
                if (!moved && System.currentTimeMillis() - downTime < 500) {
                    ballImage.performClick();
                } else {
                    snapToNearestEdge(event);
                }
                moved = false;
                // The trash check runs after the snap has started; a hovered trash hides the ball
                // and clears the hover for the next drag.
                if (!"none".equals(dockPosition)) {
                    if (trashIcon.isHovered()) {
                        hideBall();
                        trashIcon.setHovered(false);
                    }
                    trashView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Consuming every event keeps the whole gesture on this listener, which is why clicks are
        // fired through performClick.
        return true;
    }

    /**
     * In activity mode removal is skipped once the activity is finishing or destroyed; in window
     * mode both views are removed at once.
     */
    public void removeViews() {
        if (coverContainer != null) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                coverContainer.removeView(trashView);
                coverContainer.removeView(rootView);
            }
        } else {
            windowManager.removeViewImmediate(rootView);
            windowManager.removeViewImmediate(trashView);
        }
    }

    /**
     * Targets are top-left offsets in the parent, and an unknown keyword falls through with (0,
     * 0), the top-left corner. Example: width 1080 and ballSize 160 give center_top x = (1080 -
     * 160) / 2 = 460.
     */
    public void moveToPosition(String position) {
        updateParentSize();
        Point targetPos = new Point(0, 0);
        switch (position) {
            case "left_top":
                targetPos.x = 0;
                targetPos.y = 0;
                break;
            case "center_top":
                targetPos.x = (parentWidth - ballSize) / 2;
                targetPos.y = 0;
                break;
            case "right_top":
                targetPos.x = parentWidth - ballSize;
                targetPos.y = 0;
                break;
            case "left_center":
                targetPos.x = 0;
                targetPos.y = (parentHeight - ballSize) / 2;
                break;
            case "right_center":
                targetPos.x = parentWidth - ballSize;
                targetPos.y = (parentHeight - ballSize) / 2;
                break;
            case "left_bottom":
                targetPos.x = 0;
                targetPos.y = parentHeight - ballSize;
                break;
            case "center_bottom":
                targetPos.x = (parentWidth - ballSize) / 2;
                targetPos.y = parentHeight - ballSize;
                break;
            case "right_bottom":
                targetPos.x = parentWidth - ballSize;
                targetPos.y = parentHeight - ballSize;
                break;
            default:
                break;
        }
        if (coverContainer != null) {
            rootView.setX(targetPos.x);
            rootView.setY(targetPos.y);
            coverContainer.updateViewLayout(rootView, ballParams);
        } else {
            windowBallParams.x = targetPos.x;
            windowBallParams.y = targetPos.y;
            windowManager.updateViewLayout(rootView, windowBallParams);
        }
    }

    /**
     * GONE takes the ball out of layout; show brings it back.
     */
    public void hideBall() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown keywords, including "none", leave the trash at plain bottom gravity.
     */
    public void setDockPosition(String dockPosition) {
        this.dockPosition = dockPosition;
        int targetGravity = Gravity.BOTTOM;
        switch (dockPosition) {
            case "top":
                targetGravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case "center":
                targetGravity = Gravity.CENTER;
                break;
            case "bottom":
                targetGravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
        }
        if (coverContainer != null) {
            trashParams.gravity = targetGravity;
            coverContainer.updateViewLayout(trashView, trashParams);
        } else {
            windowTrashParams.gravity = targetGravity;
            windowManager.updateViewLayout(trashView, windowTrashParams);
        }
    }

    /**
     * size divides the larger parent dimension rather than giving pixels, so a size of zero throws
     * ArithmeticException.
     */
    public void setBallSize(int size) {
        updateParentSize();
        ballSize = Math.max(parentWidth, parentHeight) / size;
        ballImage.getLayoutParams().width = ballSize;
        ballImage.getLayoutParams().height = ballSize;
        trashIcon.getLayoutParams().width = ballSize;
        trashIcon.getLayoutParams().height = ballSize;
    }

    /**
     * Read only when a fly animation ends; changing it does not cancel a hide that is already
     * posted.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * Window mode needs updateViewLayout to apply new params, while setX and setY act on the view
     * directly.
     */
    private void moveBallTo(float x, float y) {
        if (activity == null) {
            windowBallParams.x = (int) x;
            windowBallParams.y = (int) y;
            windowManager.updateViewLayout(rootView, windowBallParams);
        } else {
            rootView.setX(x);
            rootView.setY(y);
        }
    }

    private PointF getBallPosition() {
        PointF ballPos = new PointF(0, 0);
        if (activity == null) {
            ballPos.x = windowBallParams.x;
            ballPos.y = windowBallParams.y;
        } else {
            ballPos.x = rootView.getX();
            ballPos.y = rootView.getY();
        }
        return ballPos;
    }

    /**
     * Moves the ball in a straight line from its current position to (toX, toY) over 300 ms, so
     * going from x 100 to 0 puts it at 50 at fraction 0.5. With auto-hide on, it then arms a slide
     * by (toXDelta, toYDelta) to start 2000 ms later.
     */
    public void flyTo(View view, float toX, float toY, float toXDelta, float toYDelta) {
        PointF startPos = getBallPosition();
        PointF deltaPos = new PointF(toX - startPos.x, toY - startPos.y);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.setDuration(300);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (Float) valueAnimator.getAnimatedValue();
                Log.e("TAG", "onAnimationUpdate: " + fraction);
                moveBallTo(startPos.x + fraction * deltaPos.x, startPos.y + fraction * deltaPos.y);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.log(autoHide);
                if (!autoHide) {
                    return;
                }
                // Removing earlier callbacks keeps only one hide pending when flights end in quick
                // succession.
                handler.removeCallbacks(hideRunnable);
                ballImage.clearAnimation();
                slideAnimation = new TranslateAnimation(0, toXDelta, 0, toYDelta);
                slideAnimation.setDuration(300);
                // fillAfter holds the image at its slid position until clearAnimation in show or
                // on the next touch.
                slideAnimation.setFillAfter(true);
                handler.postDelayed(hideRunnable, 2000);
            }
        });
        scaleAnimator.start();
    }

    /**
     * Keeps x within [0, parentWidth - ballSize] and y within [0, parentHeight - ballSize]; the
     * upper bound is applied last, so a parent smaller than the ball yields a negative position.
     */
    private void clampToParent(PointF targetPos) {
        if (targetPos.x < 0) {
            targetPos.x = 0;
        }
        if (targetPos.x > parentWidth - ballSize) {
            targetPos.x = parentWidth - ballSize;
        }
        if (targetPos.y < 0) {
            targetPos.y = 0;
        }
        if (targetPos.y > parentHeight - ballSize) {
            targetPos.y = parentHeight - ballSize;
        }
    }

    /**
     * Distances come from the ball's position in this mode's coordinates (parent or window), the
     * ones flyTo targets. Ties resolve in the order left, right, top, bottom. The slide delta is
     * half the ball size toward the chosen edge, so an auto-hidden ball tucks half of itself
     * against that edge.
     */
    private void snapToNearestEdge(MotionEvent event) {
        // Example: parent 1080x1920, ballSize 160, ball at (100, 800) gives left 100, right 820,
        // top 800, bottom 960. Left is the minimum, so the ball flies to (0, 800) with a slide of
        // -80 on x.
        PointF ballPos = getBallPosition();
        distLeft = (int) ballPos.x;
        distRight = parentWidth - distLeft - ballSize;
        distTop = (int) ballPos.y;
        distBottom = parentHeight - distTop - ballSize;
        int minDistance = Math.min(Math.min(distLeft, distRight), Math.min(distTop, distBottom));

        if (minDistance == distLeft) {
            flyTo(ballImage, 0, distTop, -ballSize / 2.0f, 0);
        } else if (minDistance == distRight) {
            flyTo(ballImage, parentWidth - ballSize, distTop, ballSize / 2.0f, 0);
        } else if (minDistance == distTop) {
            flyTo(ballImage, distLeft, 0, 0, -ballSize / 2.0f);
        } else {
            flyTo(ballImage, distLeft, parentHeight - ballSize, 0, ballSize / 2.0f);
        }
    }

    /**
     * The listener fires through performClick in onTouch, since the touch listener consumes every
     * event.
     */
    public void setOnBallClickListener(View.OnClickListener listener) {
        ballImage.setOnClickListener(listener);
    }
}
