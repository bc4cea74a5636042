/*
 * Binds reading-history book rows: the title, the joined category text, a playing marker and the
 * cover image. A ToggleButton in the adapter's header layout switches the rows into delete mode.
 * Each bind reads that toggle: when it is checked, the delete icon shows and the cover is greyed
 * with a multiply filter. When it is unchecked, the icon is hidden and the filter is cleared. A
 * row turns red when its name plus categories equals the book name stored under
 * USER_SELECT_MP3_BOOK and ShowMp3Activity reports playback. Taps on the row root and the delete
 * icon are forwarded as child clicks.
 */
package com.telmera.homework.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.bean.BooksBean;
import com.telmera.homework.utils.GlideUtil;
import com.telmera.homework.utils.SpUtils;
import com.telmera.homework.utils.UrlUtils;

import java.util.List;

public class BookHistoryAdapter extends BaseQuickAdapter<BooksBean.ItemsBean, BaseViewHolder> {
    public BookHistoryAdapter(@LayoutRes int layoutResId, @Nullable List<BooksBean.ItemsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BooksBean.ItemsBean item) {
        ImageView imageView = helper.getView(R.id.item_imageView);
        final ImageView deleteView = helper.getView(R.id.item_delete);
        helper.getView(R.id.item_rootView).setVisibility(View.VISIBLE);
        // A header holding R.id.toggleButton must be added before any row binds, because the
        // lookup result is used without a null check.
        ToggleButton toggleButton = getHeaderLayout()
                .findViewById(R.id.toggleButton);
        Log.d("toggleButton", "toggleButton.isChecked():" + toggleButton.isChecked());
        // The listener is replaced on every bind. Toggling refreshes all rows, so each one
        // re-reads isChecked and switches delete mode.
        toggleButton.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton
                    , boolean b) {
                notifyDataSetChanged();
            }
        });

        List<String> category = item.getCategory();
        // book_name stays empty when the category list has zero entries or more than two, and the
        // two text views then keep whatever a recycled row showed. For example, name 'English'
        // with categories 'Grade 3' and 'Vol 1' gives 'EnglishGrade 3Vol 1'.
        String book_name = "";
        if (category.size() == 2) {
            helper.setText(R.id.book_textView, item.getName())
                    .setText(R.id.item_textView, category.get(0) + category.get(1));
            book_name = item.getName() + category.get(0) + category.get(1);
        } else if (category.size() == 1) {
            helper.setText(R.id.book_textView, item.getName())
                    .setText(R.id.item_textView, category.get(0));
            book_name = item.getName() + category.get(0);
        }
        // The stored value must be built the same way, with the name followed by the categories
        // and no separator, or the highlight never matches.
        String spbook = SpUtils.getString(mContext, "USER_SELECT_MP3_BOOK", "");
        TextView tv = helper.getView(R.id.book_isplay);
        // The marker is hidden by default so a recycled row does not keep it.
        tv.setVisibility(View.INVISIBLE);
        if (spbook.equals(book_name) && ShowMp3Activity.getMp3InfoBean() != null && ShowMp3Activity.isPlaying()) {
            helper.setTextColor(R.id.book_textView, Color.parseColor("#FF4733"))
                    .setTextColor(R.id.item_textView, Color.parseColor("#FF4733"));
            tv.setVisibility(View.VISIBLE);
        } else {
            helper.setTextColor(R.id.book_textView, Color.parseColor("#000000"))
                    .setTextColor(R.id.item_textView, Color.parseColor("#000000"));
        }

        helper.addOnClickListener(R.id.item_rootView).addOnClickListener(R.id.item_delete);
        // encodeUrl stays null when the cover is empty and becomes an empty string if encoding
        // throws. Either value is still handed to GlideUtil.loadImage.
        String encodeUrl = null;
        try {
            String coverUrl = item.getCover();
            if (!TextUtils.isEmpty(coverUrl)) {
                encodeUrl = UrlUtils.encodeUrlWithChinese(coverUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            encodeUrl = "";
        }
        //图片加载
        if (toggleButton.isChecked()) {
            deleteView.setVisibility(View.VISIBLE);
            imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            GlideUtil.loadImage(encodeUrl, imageView);
        } else {
            imageView.setColorFilter(0);
            deleteView.setVisibility(View.INVISIBLE);
            GlideUtil.loadImage(encodeUrl, imageView);
        }
    }

}
