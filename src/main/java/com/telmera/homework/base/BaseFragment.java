/*
 * Base fragment that inflates the subclass layout and then calls initView and initData in that
 * order. The broadcast, refresh, home and setCanRefresh hooks do nothing unless overridden, and
 * Html5WebView calls setCanRefresh and addBroadcast on it.
 */
package com.telmera.homework.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Never assigned here, so subclasses that use broadcasts must set it themselves.
     */
    protected LocalBroadcastManager broadcastManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        // Runs after initView, so data loading can fill views that have already been found.
        initData();
        return view;
    }

    protected abstract int getLayoutResId();

    protected abstract void initView(View view);

    protected abstract void initData();

    public void addBroadcast() {
    }

    public void removeBroadcast() {
    }

    /**
     * 刷新页面
     */
    public void refresh() {
    }

    /**
     * 回到首页
     */
    public void home() {
    }

    public void setCanRefresh(boolean canRefresh) {
    }
}
