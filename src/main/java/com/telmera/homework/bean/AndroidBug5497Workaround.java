/*
 * Shrinks the activity's content view to the visible window area whenever a global layout shows
 * the soft keyboard covering part of it. assistActivity must be called after setContentView,
 * because the constructor captures the first child of the content frame.
 */
package com.telmera.homework.bean;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏下 adjustResize 不起作用：软键盘弹出时手动把内容高度缩到键盘上方
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Last bottom edge seen; it starts at 0, so the first layout pass always sets a height.
     */
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // No reference is returned; the global-layout listener keeps this object alive together
        // with the view.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    private void resizeChildOfContent() {
        Rect rect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(rect);
        // 状态栏透明，内容从屏幕顶端开始，可用高度即可见区域的底边
        int usableHeightNow = rect.bottom;
        // Skips unchanged sizes, which also stops requestLayout from retriggering itself through
        // repeated global layouts.
        if (usableHeightNow == mUsableHeightPrevious) {
            return;
        }
        int fullHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        // More than a quarter hidden counts as the keyboard. With a 2000px root, a bottom edge of
        // 1200 hides 800, which is more than 500, so the height becomes 1200. A bottom edge of
        // 1900 hides 100, so MATCH_PARENT is restored.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            // 软键盘弹出
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
        mUsableHeightPrevious = usableHeightNow;
    }
}
