/*
 * Base screen that places a subclass layout under a shared custom toolbar with a title, a left
 * text button, a back icon and a right icon. onCreate sets the base layout and runs initView.
 * initView wires the toolbar views, inflates getContentView into the view_content frame, and only
 * then calls init, so subclass code in init can already find its own views. Left and right taps
 * are forwarded to an onButtonClickLister set through setToolBarOnClickEvent, and the back icon
 * finishes the activity. The remaining helpers change the toolbar texts, icons and visibility.
 */
package com.telmera.homework.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmera.homework.R;

/**
 * 带自定义ToolBar布局的Activity基类
 */
public abstract class ToolBarBaseActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitle;
    private TextView mTv_left;
    private ImageView mIv_right;
    private Toolbar mToolbar;
    /**
     * Stays null until setToolBarOnClickEvent is called; while it is null, onClick skips the left
     * and right callbacks.
     */
    private onButtonClickLister mOnButtonClickLister;

    private ImageView mBackButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_toolbar);
        // On API 19 and later, the translucent-status flag is OR-ed into the window attributes,
        // keeping any flags already set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }


        // Every toolbar field is assigned inside initView, so the setters below work only after
        // onCreate has reached this call.
        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        FrameLayout viewContent = findViewById(R.id.view_content);
        mTitle = findViewById(R.id.tv_title);
        mTv_left = findViewById(R.id.tv_left_button);
        mBackButton = findViewById(R.id.iv_left_button);
        mIv_right = findViewById(R.id.iv_right_button);
        mTv_left.setOnClickListener(this);
        mIv_right.setOnClickListener(this);
        mBackButton.setOnClickListener(this);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // Inflating with viewContent as the root attaches the subclass layout inside the frame,
        // below the toolbar from the base layout.
        LayoutInflater.from(this).inflate(getContentView(), viewContent);

        init(savedInstanceState);


    }

    /**
     * Returns the layout resource that initView inflates into view_content.
     */
    protected abstract int getContentView();

    /**
     * Runs after the content layout is inflated and receives the same savedInstanceState that
     * onCreate got.
     */
    protected abstract void init(Bundle savedInstanceState);

    protected void setToolBarTitle(String title) {
        // A null or empty title clears the text instead of leaving the previous title in place.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);

        } else {
            mTitle.setText("");
        }
    }

    /***
     *设置ToolBar标题文字
     * @param stringId
     */
    public void setToolBarTitle(int stringId) {
        String title = getString(stringId);
        setToolBarTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_button:
                finish();
                break;
            case R.id.tv_left_button:
                if (mOnButtonClickLister != null) {
                    mOnButtonClickLister.onLeftButtonClick();
                }
                break;
            case R.id.iv_right_button:
                if (mOnButtonClickLister != null) {
                    mOnButtonClickLister.onRightButtonClick();
                }
                break;
        }
    }

    public void setToolBarOnClickEvent(onButtonClickLister onClickLister) {
        this.mOnButtonClickLister = onClickLister;
    }

    protected void setButtonTvLeft(int stringId) {
        mTv_left.setText(stringId);
    }

    /**
     * The drawable sits left of the text at its intrinsic size, with 16 pixels of padding between
     * icon and text.
     */
    protected void setButtonTvLeft(int stringId, int drawableId) {
        mTv_left.setText(stringId);
        Drawable drawableLeft = getResources().getDrawable(drawableId);
        mTv_left.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        mTv_left.setCompoundDrawablePadding(16);
    }

    protected void setButtonIvRight(int drawableResId) {
        mIv_right.setImageResource(drawableResId);
    }

    /**
     * 设置是否显示当前界面为返回按钮
     */
    protected void setBackButton(boolean button) {
        // Only true has an effect. It hides the text button, makes the right icon INVISIBLE so it
        // keeps its space, and shows the back icon. Passing false leaves the current visibility
        // unchanged.
        if (button) {
            mTv_left.setVisibility(View.GONE);
            mIv_right.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏ToolBar
     */
    protected void hintToolBar() {
        // hintToolBar and hideToolbar both set GONE, and showToolBar and showToolbar both set
        // VISIBLE, so either name gives the same result.
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * 显示ToolBar
     */
    protected void showToolBar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右侧的button
     */
    protected void hintRightButton() {
        mIv_right.setVisibility(View.GONE);
    }

    /**
     * 显示右侧的button
     */
    protected void showRightButton() {
        mIv_right.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏ToolBar
     */
    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * 显示ToolBar
     */
    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }


    /**
     * Callback for the left text button and the right icon; the back icon calls finish directly
     * and never reaches it.
     */
    public interface onButtonClickLister {
        void onLeftButtonClick();

        void onRightButtonClick();
    }


}
