/*
 * Swipe-refresh layout whose check on whether the child can scroll up can come from a callback.
 * With no callback set, it falls back to the standard check.
 */
package com.telmera.homework.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局：子View能否上滑由回调决定（网页滚到顶部才可刷新）
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Null until a callback is set, and a null value keeps the default behaviour.
     */
    private CanChildScrollUpCallback mCanChildScrollUpCallback;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        mCanChildScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true blocks the pull-to-refresh gesture, so a page scrolled down should report
        // true and pulling then scrolls the page instead.
        if (mCanChildScrollUpCallback != null) {
            return mCanChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }
}
