/*
 * Builds a horizontal bar of equal-width TabItemView children, optionally with an extra view
 * inserted at the middle slot, and shows at most one tab in the selected style. setTabItemViews
 * rebuilds the children and wires each tab's click to updatePosition, followed by the
 * OnTabItemSelectListener. updatePosition walks the stored list and restyles every tab through
 * setStatus, which swaps text colour and icon by resource id.
 */
package com.telmera.homework.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 底部导航栏：一排TabItemView，可在中间放一个自定义View
 */
public class BottomTabView extends LinearLayout {

    /**
     * Holds the list passed to setTabItemViews. Positions are indexes into this list and never
     * count the centre view.
     */
    private List<TabItemView> mTabItemViews;
    private OnTabItemSelectListener mOnTabItemSelectListener;

    public BottomTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemViews(List<TabItemView> tabItemViews) {
        setTabItemViews(tabItemViews, null);
    }

    /**
     * centerView 放在所有Tab的正中间
     */
    public void setTabItemViews(List<TabItemView> tabItemViews, View centerView) {
        // Clears earlier tabs and any centre view, so calling this again replaces the bar instead
        // of appending to it.
        removeAllViews();
        mTabItemViews = tabItemViews;
        for (int i = 0; i < tabItemViews.size(); i++) {
            // The centre view goes just before the tab at index size/2. With four tabs the order
            // is tab 0, tab 1, centre, tab 2, tab 3; with five it is two tabs, centre, three tabs.
            // With an empty list the loop never runs and the centre view is not added.
            if (centerView != null && i == tabItemViews.size() / 2) {
                // Width 0 with weight 1 gives the centre view and every tab an equal share of the
                // bar's width.
                addView(centerView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // A final copy of the loop index for the click listener to capture. It is the list
            // index, not the child index, which shifts by one after the centre view.
            final int position = i;
            TabItemView tabItemView = tabItemViews.get(i);
            addView(tabItemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar highlights the tab first and then notifies, so the listener sees the
                    // new tab already selected. A click on the tab that is already selected still
                    // calls the listener.
                    updatePosition(position);
                    if (mOnTabItemSelectListener != null) {
                        mOnTabItemSelectListener.onTabItemSelect(position);
                    }
                }
            });
        }
        // The bar starts with the first tab selected; the listener is not called for this.
        updatePosition(0);
    }

    /**
     * 高亮第 position 个Tab
     */
    public void updatePosition(int position) {
        // There is nothing to style before setTabItemViews has run.
        if (mTabItemViews == null) {
            return;
        }
        for (int i = 0; i < mTabItemViews.size(); i++) {
            // Every tab is restyled, so a position outside 0..size-1 leaves all tabs in the normal
            // style.
            mTabItemViews.get(i).setStatus(i == position);
        }
    }

    public void setOnTabItemSelectListener(OnTabItemSelectListener onTabItemSelectListener) {
        mOnTabItemSelectListener = onTabItemSelectListener;
    }

    public interface OnTabItemSelectListener {
        void onTabItemSelect(int position);
    }

    /**
     * 单个Tab：图标加标题，普通和选中两种样式
     */
    public static class TabItemView extends LinearLayout {

        public String title;
        /**
         * These four fields hold resource ids, which setStatus resolves on each call.
         */
        private final int mColorNormal;
        private final int mColorSelected;
        private final int mIconNormal;
        private final int mIconSelected;
        private final ImageView mIconView;
        private final TextView mTitleView;

        /**
         * @param colorNormal   普通状态文字颜色 (R.color.x)
         * @param colorSelected 选中状态文字颜色 (R.color.x)
         * @param iconNormal    普通状态图标 (R.drawable.x)
         * @param iconSelected  选中状态图标 (R.drawable.x)
         */
        public TabItemView(Context context, String title, int colorNormal, int colorSelected,
                           int iconNormal, int iconSelected) {
            super(context);
            this.title = title;
            mColorNormal = colorNormal;
            mColorSelected = colorSelected;
            mIconNormal = iconNormal;
            mIconSelected = iconSelected;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // 4dp of top and bottom padding is converted to pixels for the screen density; for
            // example, density 2.0 gives 8px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            mIconView = new ImageView(context);
            // The icon is a 24dp square in pixels; for example, 48px at density 2.0.
            int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getResources().getDisplayMetrics());
            addView(mIconView, new LayoutParams(iconSize, iconSize));
            mTitleView = new TextView(context);
            mTitleView.setText(title);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Every tab starts in the normal style; BottomTabView.updatePosition picks the
            // selected one.
            setStatus(false);
        }

        public void setStatus(boolean selected) {
            // ViewGroup passes the selected state on to the children too, so state-based drawables
            // follow along with the explicit swaps below.
            setSelected(selected);
            // ContextCompat.getColor resolves a colour resource id, so the constructor must get
            // R.color ids, not colour values.
            mTitleView.setTextColor(ContextCompat.getColor(getContext(), selected ? mColorSelected : mColorNormal));
            mIconView.setImageResource(selected ? mIconSelected : mIconNormal);
        }
    }
}
