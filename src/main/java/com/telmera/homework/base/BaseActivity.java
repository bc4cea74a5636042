/*
 * Base activity giving subclasses two shared actions: opening the dialer with the service number
 * from resources, and opening a fixed site through a browser chooser.
 */
package com.telmera.homework.base;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.telmera.homework.R;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 拨打客服电话
     */
    public void callNumber() {
        // ACTION_DIAL only fills in the number and the user still presses call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_number)));
        startActivity(intent);
    }

    /**
     * 用浏览器打开官网
     */
    public void shareBySystem() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://portal.example");
        intent.setData(content_url);
        // The chooser asks for a browser every time instead of using a default one.
        startActivity(Intent.createChooser(intent, "请选择浏览器"));
    }
}
