/*
 * Slide entry holding an image address and the link opened on tap, filled by field name.
 */
package com.telmera.homework.bean;

/**
 * 轮播图/广告页：图片地址和点击后打开的链接
 */
public class SlideBean {

    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
