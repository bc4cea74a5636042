/*
 * Extends ScrollView to report, after each scroll change, whether the bottom of its first content
 * child is in view, along with the new vertical offset.
 */
package com.telmera.homework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滑动到底部时通知的ScrollView（上拉加载）
 */
public class BottomScrollView extends ScrollView {
    private OnScrollToBottomListener mOnScrollToBottomListener;

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is reported without a listener or before the content child exists.
        if (mOnScrollToBottomListener != null && getChildCount() > 0) {
            //内容底部已进入可见区域
            boolean isBottom = t + getHeight() >= getChildAt(0).getBottom() + getPaddingBottom();
            // This fires on every scroll change, not only on reaching the bottom, so the listener
            // gets repeated true values while scrolling near the end. For example, offset 800,
            // height 1000, child bottom 1800 and padding 0 give 1800 >= 1800, which is true.
            mOnScrollToBottomListener.onScrollBottomListener(isBottom, t);
        }
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        mOnScrollToBottomListener = listener;
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom, int scrollY);
    }
}
