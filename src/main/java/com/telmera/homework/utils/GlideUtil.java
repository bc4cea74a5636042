/*
 * Loads an image from a URL into an ImageView with Glide, bound to the view's own context, and
 * shows one placeholder drawable both while loading and if loading fails.
 */
package com.telmera.homework.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telmera.homework.R;

/**
 * 网络图片加载，加载完成前显示占位图
 */
public class GlideUtil {

    public static void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(imageView);
    }
}
