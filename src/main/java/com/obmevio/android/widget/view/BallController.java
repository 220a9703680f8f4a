package com.obmevio.android.widget.view;

/**
 * Operations a caller uses to control a floating ball and its views.
 */
public interface BallController {
    /**
     * 隐藏ball
     */
    void hideBall();

    /**
     * 更新ball等元素视图
     */
    void updateLayouts();

    /**
     * 结束时移除视图
     */
    void removeViews();

    /**
     * 移动到指定位置。
     * 有效字段：left_bottom, left_top, left_center, right_bottom, right_top, right_center,
     * center_bottom, center_top
     * @param position 位置关键字
     */
    void moveToPosition(String position);
}
