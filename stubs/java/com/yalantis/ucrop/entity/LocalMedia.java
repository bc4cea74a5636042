/*
 * Stand-in for the picture picker's LocalMedia: one picked picture, as a readable file path.
 */
package com.yalantis.ucrop.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
