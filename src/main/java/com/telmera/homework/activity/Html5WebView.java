/*
 * Tab-page WebView that exposes itself to page scripts as "android". Each script call is posted to
 * the main thread and forwarded to the owning fragment or to MainActivity. setToken stores the
 * token through SpUtils and asks MainActivity to refresh, passing this view's tab position.
 * refresh and withToken rebuild the home address with the stored token. pay has the fragment
 * register its broadcast and then hands the order to PayClient, and paySuccess and payFailed call
 * back into the page.
 */
package com.telmera.homework.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmera.homework.base.BaseFragment;
import com.telmera.homework.utils.SpUtils;

import pay.PayClient;

/**
 * 标签页中的网页，网页通过 window.android 调用本地方法
 */
public class Html5WebView extends WebView {
    private BaseFragment mFragment;
    //所在标签页的序号
    private int mPos;
    /**
     * JavascriptInterface methods run on a WebView background thread, so every UI or activity call
     * is posted through this main-looper handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The fragment must be non-null, because the page-finished callback and pay call into it
     * without checks.
     */
    public Html5WebView(Context context, BaseFragment fragment) {
        super(context);
        mFragment = fragment;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link in this same view rather than handing it to another
                // app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //加载完成，结束下拉刷新
                mFragment.setCanRefresh(false);
            }
        });
        // Registers this object itself, so page scripts reach only the methods marked
        // @JavascriptInterface, as window.android.
        addJavascriptInterface(this, "android");
    }

    public void setPos(int pos) {
        mPos = pos;
    }

    /**
     * 刷新：网页登录后交来了token时，带上保存的token重新打开首页，否则重新加载当前页；返回首页地址
     */
    public String refresh(String homeUrl) {
        // Example: "h?x=1&access_token=old" with stored token "new" becomes
        // "h?x=1&access_token=new"; with no stored token the token part is dropped.
        String url = withToken(homeUrl);
        // Equal when the rebuilt address matches the given one, for example no token stored and
        // none in homeUrl. In that case the current page is reloaded instead of navigating home.
        if (url.equals(homeUrl)) {
            reload();
        } else {
            loadUrl(url);
        }
        return url;
    }

    /**
     * 首页地址带上保存的token，替换之前带上的
     */
    public String withToken(String homeUrl) {
        String token = SpUtils.getString(getContext(), "homework_token");
        // Everything after the first "&access_token=" is cut off, including any parameters that
        // followed the old token.
        return homeUrl.split("&access_token=")[0] + (token != null ? "&access_token=" + token : "");
    }

    public void paySuccess() {
        // The page must define global functions paySuccess and payFailed; the null callback
        // discards their result.
        evaluateJavascript("paySuccess()", null);
    }

    public void payFailed() {
        evaluateJavascript("payFailed()", null);
    }

    private MainActivity getMainActivity() {
        // Null when the fragment is detached or hosted by another activity, and each forwarding
        // call below then does nothing.
        return mFragment.getActivity() instanceof MainActivity ? (MainActivity) mFragment.getActivity() : null;
    }

    /**
     * 网页登录后传入token，保存并刷新其它标签页
     */
    @JavascriptInterface
    public void setToken(final String token) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SpUtils.putString(getContext(), "homework_token", token);
                if (getMainActivity() != null) {
                    // Passes the position given to setPos, so MainActivity knows which tab
                    // delivered the token.
                    getMainActivity().refresh(mPos);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideTabBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    getMainActivity().hideTabBar();
                }
            }
        });
    }

    @JavascriptInterface
    public void showTabBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    getMainActivity().showTabBar();
                }
            }
        });
    }

    @JavascriptInterface
    public void changeTabBar(final int tab) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    getMainActivity().changeTabBar(tab);
                }
            }
        });
    }

    /**
     * 网页发起支付：注册支付结果广播，把订单交给支付服务
     */
    @JavascriptInterface
    public void pay(final String order) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Registers the fragment's receiver before payment starts, so a result sent back
                // is not missed. In BaseFragment this hook is empty unless a subclass overrides
                // it.
                mFragment.addBroadcast();
                PayClient.pay(getContext(), order);
            }
        });
    }
}
