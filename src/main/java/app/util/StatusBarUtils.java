package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.obmevio.android.R;

public class StatusBarUtils {

    /**
     * 设置状态栏颜色，并返回状态栏高度的背景视图
     *
     * @param activity
     */
    public static View setStatusBarColor(Activity activity, int color) {
        // If the requested color equals colorPrimary, the bar itself is made transparent and the
        // colour shows through from the view added behind it.
        int current = ContextCompat.getColor(activity, R.color.colorPrimary);
        if (current == color) {
            applyStatusBarStyle(activity, Color.TRANSPARENT);
        } else {
            applyStatusBarStyle(activity, color);
        }
        ViewGroup parent = activity.findViewById(android.R.id.content);
        View lastV = parent.getChildAt(parent.getChildCount() - 1);
        // A last content child whose measured height equals the status bar height is treated as
        // an earlier bar view and recoloured. This stops repeated calls from stacking views.
        if (lastV == null || lastV.getMeasuredHeight() != getStatusBarHeight(activity)) {
            View v = new View(activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, getStatusBarHeight(activity));
            // A newly added view is painted colorPrimary whatever color was passed.
            v.setBackgroundColor(current);
            parent.addView(v, lp);
            return v;
        } else {
            lastV.setBackgroundColor(color);
            return lastV;
        }
    }

    public static void applyStatusBarStyle(Activity activity, int color) {
        // Content is laid out under the status bar, which is why setStatusBarColor adds a view of
        // the bar's height.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // EMUI gets the translucent-status flag instead of drawing the system bar background.
        // setStatusBarColor needs API 21.
        if (RomUtils.isEmui()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the platform dimen by name. If the resource is absent, the height is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
