package com.telmera.homework.message;

/**
 * 音频开始播放，主界面显示正在播放按钮
 */
public class FastToActivity {
}
