/*
 * Adapter for the images chosen on the feedback screen. Each item is a local file path that Glide
 * loads into the row's image view.
 */
package com.telmera.homework.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;

import java.io.File;
import java.util.List;

/**
 * 反馈界面选中的图片
 */
public class FeedbackAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public FeedbackAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The item must be a filesystem path, not a URL, because it is wrapped in a File before
        // loading.
        Glide.with(mContext).load(new File(item)).into((ImageView) helper.getView(R.id.item_imageView));
    }
}
