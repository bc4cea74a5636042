/*
 * Binds each MusicPartBean into a list row. The tag name and start time go into two text views.
 * The bean's current flag switches both texts between opaque red and opaque black, and it shows or
 * hides the play and left icons. Clicks on item_rootView are registered as child clicks, so the
 * host screen handles taps through the adapter's child-click listener.
 */
package com.telmera.homework.adapter;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;
import com.telmera.homework.bean.MusicPartBean;

import java.util.List;

public class MusicPartAdapter extends BaseQuickAdapter<MusicPartBean, BaseViewHolder> {

    public MusicPartAdapter(@LayoutRes int layoutResId, @Nullable List<MusicPartBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicPartBean item) {
        helper.setText(R.id.item_tv_title, item.getTag_name())
                .setText(R.id.item_tv_time, item.getTag_stime())
                .setTextColor(R.id.item_tv_title, item.getCurrent() ? Color.RED : Color.BLACK)
                .setTextColor(R.id.item_tv_time, item.getCurrent() ? Color.RED : Color.BLACK)
                .setVisible(R.id.item_iv_play, item.getCurrent())
                .setVisible(R.id.item_iv_left, item.getCurrent())
                .addOnClickListener(R.id.item_rootView);

    }
}
