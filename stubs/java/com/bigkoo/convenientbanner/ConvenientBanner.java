/*
 * Stand-in for the banner library's ConvenientBanner: a paging banner. Each slide is a page made by
 * the creator's Holder; one page shows at a time, a horizontal swipe or startTurning's timer moves
 * to the next (wrapping) with a slide of setScrollDuration ms, a row of dots shows the current
 * page, and a tap on a page goes to the OnItemClickListener.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every page stacked in one FrameLayout and tracks the shown page in mCurrent. showPage
 * moves mCurrent, wrapping by the page count (index -1 of 3 pages gives (-1 % 3 + 3) % 3 = 2), and
 * updateIndicator reads it to pick each dot's drawable. The turn task reposts itself every
 * mTurningTime ms while mTurning holds and there are at least two pages. A swipe restarts that
 * period, detaching from the window drops the task and attaching reposts it. setPages resets to
 * page 0, dots are rebuilt only when their count differs from the page count, and no dot images
 * are set until setPageIndicator gives drawables.
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final FrameLayout mPageLayout;
    private final LinearLayout mIndicatorLayout;
    private final List<View> mPages = new ArrayList<>();
    private int[] mIndicatorIds;
    private int mCurrent;
    private int mScrollDuration = 300;
    private long mTurningTime;
    private boolean mTurning;
    private OnItemClickListener mOnItemClickListener;
    private final int mTouchSlop;
    private float mDownX;

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (mTurning && mPages.size() > 1) {
                showPage(mCurrent + 1, true);
                postDelayed(this, mTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPageLayout = new FrameLayout(context);
        addView(mPageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        mIndicatorLayout.setPadding(pad, pad, pad, pad);
        addView(mIndicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        mPageLayout.removeAllViews();
        mPages.clear();
        mCurrent = 0;
        for (int i = 0; i < data.size(); i++) {
            @SuppressWarnings("unchecked")
            Holder<T> holder = creator.createHolder();
            View page = holder.createView(getContext());
            holder.updateUI(getContext(), i, data.get(i));
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            page.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            mPageLayout.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPages.add(page);
        }
        updateIndicator();
        return this;
    }

    /** Drawables of a dot: {normal, selected}. */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorIds) {
        mIndicatorIds = indicatorIds;
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    public ConvenientBanner<T> startTurning(long turningTime) {
        removeCallbacks(mTurnTask);
        mTurningTime = turningTime;
        mTurning = true;
        postDelayed(mTurnTask, turningTime);
        return this;
    }

    private void updateIndicator() {
        if (mIndicatorIds == null) {
            return;
        }
        if (mIndicatorLayout.getChildCount() != mPages.size()) {
            mIndicatorLayout.removeAllViews();
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mPages.size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                mIndicatorLayout.addView(new ImageView(getContext()), params);
            }
        }
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            ((ImageView) mIndicatorLayout.getChildAt(i))
                    .setImageResource(mIndicatorIds[i == mCurrent ? 1 : 0]);
        }
    }

    /** Slides to page index (wrapping), from the right when forward, from the left when back. */
    private void showPage(int index, boolean forward) {
        int count = mPages.size();
        if (count == 0) {
            return;
        }
        int next = (index % count + count) % count;
        if (next == mCurrent) {
            return;
        }
        final View out = mPages.get(mCurrent);
        View in = mPages.get(next);
        int width = mPageLayout.getWidth();
        out.animate().cancel();
        in.animate().cancel();
        in.setTranslationX(forward ? width : -width);
        in.setVisibility(VISIBLE);
        in.animate().translationX(0).setDuration(mScrollDuration);
        out.animate().translationX(forward ? -width : width).setDuration(mScrollDuration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mPages.indexOf(out) != mCurrent) {
                            out.setVisibility(INVISIBLE);
                        }
                        out.setTranslationX(0);
                    }
                });
        mCurrent = next;
        updateIndicator();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            // A horizontal drag is a swipe, not a tap on the page.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop) {
                showPage(dx < 0 ? mCurrent + 1 : mCurrent - 1, dx < 0);
                if (mTurning) {
                    // The next automatic turn waits a full period after a swipe.
                    startTurning(mTurningTime);
                }
            }
        }
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                || action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            removeCallbacks(mTurnTask);
            postDelayed(mTurnTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }
}
