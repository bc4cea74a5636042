/*
 * Banner page holder. createView builds one center-cropped ImageView, and updateUI loads the
 * slide's image into it.
 */
package com.telmera.homework.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.telmera.homework.bean.SlideBean;
import com.telmera.homework.utils.GlideUtil;

/**
 * 轮播图页面：一张图片
 */
public class BaseBannerViewHolder implements Holder<SlideBean> {
    /**
     * Set in createView and reused by updateUI, so createView must run first for each holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, SlideBean data) {
        // Only the image address is read here; the slide's link is not used by this holder.
        GlideUtil.loadImage(data.getImage(), imageView);
    }
}
