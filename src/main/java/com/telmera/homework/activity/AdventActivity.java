/*
 * Shows one full-screen image taken from the "image" extra. Tapping the image opens the "url"
 * extra in Html5Activity, and the close button only finishes. The link is read once in onCreate
 * and captured by the click listener.
 */
package com.telmera.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmera.homework.R;
import com.telmera.homework.base.BaseActivity;
import com.telmera.homework.utils.GlideUtil;

/**
 * 每日广告页：全屏显示图片，点击图片打开链接
 */
public class AdventActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advent);
        // Declared final so the anonymous listener below can capture it; it is null if the
        // launching intent carried no "url".
        final String url = getIntent().getStringExtra("url");
        ImageView imageView = findViewById(R.id.iv_advent);
        GlideUtil.loadImage(getIntent().getStringExtra("image"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdventActivity.this, Html5Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                // Html5Activity reads the link from a nested Bundle stored under "bundle", not
                // from a plain extra, so both keys must match.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                // Finishing takes the ad page off the back stack, so pressing back on the web page
                // does not return here.
                finish();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
