/*
 * Binds main book rows: the name, the joined category text and the cover image, with a click on
 * the row root forwarded to the host. Cover URLs go through UrlUtils.encodeUrlWithChinese before
 * GlideUtil loads them. An empty cover clears any Glide request on the view and shows the
 * placeholder instead.
 */
package com.telmera.homework.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;
import com.telmera.homework.bean.BooksBean;
import com.telmera.homework.utils.GlideUtil;
import com.telmera.homework.utils.UrlUtils;

import java.util.List;

public class BookMainAdapter extends BaseQuickAdapter<BooksBean.ItemsBean, BaseViewHolder> {
    private String Tag = "BookMainAdapter";

    public BookMainAdapter(@LayoutRes int layoutResId, @Nullable List<BooksBean.ItemsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, BooksBean.ItemsBean item) {
        ImageView imageView = helper.getView(R.id.item_imageView);

        List<String> category = item.getCategory();
        // Only one- and two-entry category lists are handled. With any other count, the texts are
        // not set and no root click listener is added on this bind.
        if (category.size() == 2) {
            helper.setText(R.id.book_textView, item.getName())
                    .setText(R.id.item_textView, category.get(0) + category.get(1))
                    .addOnClickListener(R.id.item_rootView);
        } else if (category.size() == 1) {
            helper.setText(R.id.book_textView, item.getName())
                    .setText(R.id.item_textView, category.get(0))
                    .addOnClickListener(R.id.item_rootView);
        }

        //图片加载
        try {
            String coverUrl = item.getCover();
            if (!TextUtils.isEmpty(coverUrl)) {
                String encodeUrl = UrlUtils.encodeUrlWithChinese(coverUrl);
                GlideUtil.loadImage(encodeUrl, imageView);
            } else {
                //没有封面：清掉复用的行里上一本书的封面
                Glide.clear(imageView);
                imageView.setImageResource(R.drawable.image_placeholder);
            }
        } catch (Exception e) {
            // A failure while encoding or loading is only logged, and the image view is left as it
            // was.
            e.printStackTrace();
        }
    }

}
