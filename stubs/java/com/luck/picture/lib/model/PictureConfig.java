/*
 * Stand-in for the picture picker's PictureConfig: one shared instance; openPhoto starts
 * PicturePickActivity, which lets the user pick through Android's own picker and hands the
 * pictures back to the callback.
 */
package com.luck.picture.lib.model;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.PicturePickActivity;
import com.yalantis.ucrop.entity.LocalMedia;

import java.util.List;

public class PictureConfig {

    private static final PictureConfig sInstance = new PictureConfig();

    private FunctionOptions mOptions = new FunctionOptions.Builder().setType(1).create();
    private OnSelectResultCallback mCallback;

    public static PictureConfig getPictureConfig() {
        return sInstance;
    }

    public PictureConfig init(FunctionOptions options) {
        mOptions = options;
        return this;
    }

    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        mCallback = callback;
        activity.startActivity(new Intent(activity, PicturePickActivity.class));
    }

    public FunctionOptions getOptions() {
        return mOptions;
    }

    /** Hands the picked pictures to the callback of the last openPhoto, once. */
    public void deliver(List<LocalMedia> result) {
        OnSelectResultCallback callback = mCallback;
        mCallback = null;
        if (callback != null && !result.isEmpty()) {
            callback.onSelectSuccess(result);
        }
    }

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);
    }
}
