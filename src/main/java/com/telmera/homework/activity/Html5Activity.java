/*
 * Web page screen with a toolbar. It loads the "url" string from the "bundle" extra with
 * JavaScript enabled and copies each finished page's title into the toolbar.
 */
package com.telmera.homework.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmera.homework.R;
import com.telmera.homework.base.ToolBarBaseActivity;

/**
 * 网页展示（轮播图链接）
 */
public class Html5Activity extends ToolBarBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_html5;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setBackButton(true);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finish, including links followed inside the view, so the
                // title tracks the current page.
                setToolBarTitle(view.getTitle());
            }
        });
        // Precondition: the intent must carry a Bundle under "bundle", and AdventActivity builds
        // one that way.
        webView.loadUrl(getIntent().getBundleExtra("bundle").getString("url"));
    }
}
