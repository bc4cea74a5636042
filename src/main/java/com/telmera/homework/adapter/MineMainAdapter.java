/*
 * Binds each row of a simple menu list to its bean's title text and drawable resource, and
 * forwards taps on the row root to the host as child clicks.
 */
package com.telmera.homework.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;
import com.telmera.homework.bean.MineMainListBean;

import java.util.List;

public class MineMainAdapter extends BaseQuickAdapter<MineMainListBean, BaseViewHolder> {

    public MineMainAdapter(@LayoutRes int layoutResId, @Nullable List<MineMainListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MineMainListBean item) {
        // getIdRes must return a valid drawable id, because it is passed straight to
        // setImageResource.
        helper.setText(R.id.item_textView, item.getMtitle())
                .setImageResource(R.id.item_imageView,item.getIdRes())
                .addOnClickListener(R.id.item_rootView);
    }

}
