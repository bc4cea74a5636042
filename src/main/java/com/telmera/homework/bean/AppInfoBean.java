/*
 * Version response holding the latest version string and the Android package link, filled by field
 * name.
 */
package com.telmera.homework.bean;

/**
 * 版本信息：最新版本号和安卓安装包地址
 */
public class AppInfoBean {

    private String version;
    private String link_android;

    public String getVersion() {
        return version;
    }

    public String getLink_android() {
        return link_android;
    }
}
