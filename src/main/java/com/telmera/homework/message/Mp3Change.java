/*
 * Event holding the list position of the newly selected audio, fixed at construction.
 */
package com.telmera.homework.message;

/**
 * 播放页切换音频，目录页更新条目样式
 */
public class Mp3Change {
    private int position;

    public Mp3Change(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
