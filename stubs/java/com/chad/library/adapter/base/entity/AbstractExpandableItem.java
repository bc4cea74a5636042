/*
 * Stand-in for the adapter library's expandable-item base: a row that holds sub-rows and whether
 * they are shown. BaseQuickAdapter.expand/collapse insert and remove the sub-rows.
 */
package com.chad.library.adapter.base.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> implements Serializable {

    private boolean mExpanded = false;
    /** null until the first addSubItem. */
    private List<T> mSubItems;

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public List<T> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(T subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }
}
