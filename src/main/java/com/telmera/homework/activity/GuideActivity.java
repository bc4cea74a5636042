/*
 * Guide screen whose only action is the enter button, which starts MainActivity and then finishes
 * itself.
 */
package com.telmera.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmera.homework.R;
import com.telmera.homework.base.BaseActivity;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing keeps the guide out of the back stack, so pressing back from
                // MainActivity does not come back here.
                finish();
            }
        });
    }
}
