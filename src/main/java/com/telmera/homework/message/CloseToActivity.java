package com.telmera.homework.message;

/**
 * 音频停止播放，主界面隐藏正在播放按钮
 */
public class CloseToActivity {
}
