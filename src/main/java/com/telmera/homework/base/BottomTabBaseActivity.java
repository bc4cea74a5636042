/*
 * Base screen made of a custom toolbar title, a bottom tab bar and a ViewPager. Subclasses supply
 * the fragments, the tab items and, optionally, a centre view. onCreate builds everything once,
 * and afterwards the tab bar and pager keep each other in step. Selecting a tab moves the pager,
 * and swiping the pager moves the tab highlight; both paths copy the selected tab's title into the
 * toolbar. getFragments and getTabViews are indexed by the same position, so they must match in
 * order and length.
 */
package com.telmera.homework.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmera.homework.R;
import com.telmera.homework.view.BottomTabView;

import java.util.List;

public abstract class BottomTabBaseActivity extends BaseActivity implements View.OnClickListener {

    private BottomTabView mBottomTabView;
    private ViewPager mViewPager;
    private TextView mToolBar_title;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_bottom_tab);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        mToolBar_title = findViewById(R.id.tv_title);
        // 首先显示第0页，标题用第0个Tab的标题
        mToolBar_title.setText(getTabViews().get(0).title);


        TextView tv_left = findViewById(R.id.tv_left_button);
        ImageView iv_right = findViewById(R.id.iv_right_button);
        tv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        // The action bar's own title is turned off so that only the custom tv_title text shows in
        // the toolbar.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        mBottomTabView = findViewById(R.id.bottomTabView);

        mViewPager = findViewById(R.id.viewPager);

        // When getCenterView returns a view it is called twice, so an override should hand back
        // the same view each time rather than build a new one.
        if(getCenterView()==null)
        {
            //未设置onCenterView
            mBottomTabView.setTabItemViews(getTabViews());
        }
        else
        {
            mBottomTabView.setTabItemViews(getTabViews(),getCenterView());
        }



        // getItem and getCount call getFragments on every use, so a subclass should return a
        // stable list. Its size also bounds the positions later used to index getTabViews.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getFragments().get(position);

            }

            @Override
            public int getCount() {
                return getFragments().size();
            }
        });

        mBottomTabView.setOnTabItemSelectListener(new BottomTabView.OnTabItemSelectListener() {
            @Override
            public void onTabItemSelect(int position) {
                mViewPager.setCurrentItem(position, true);
                // Indexing getTabViews by the pager position throws IndexOutOfBoundsException if
                // there are fewer tab items than fragments.
                mToolBar_title.setText(getTabViews().get(position).title);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe arrives here after the pager has already moved, so only the tab bar
                // highlight and the title need updating.
                mBottomTabView.updatePosition(position);
                mToolBar_title.setText(getTabViews().get(position).title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    /**
     * 返回ViewPager中的所有Fragment
     */
    protected abstract List<Fragment> getFragments();

    /**
     * 返回底部导航项抽象类
     */
    protected abstract List<BottomTabView.TabItemView> getTabViews();

    /**
     * 返回BottomBarItem里面的中间一item
     */
    protected View getCenterView() {
        // Returning null sends onCreate down the single-argument setTabItemViews path with no
        // centre view.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Both toolbar buttons only show a Toast here; a subclass has to override onClick to give
        // them real behaviour.
        switch (v.getId())
        {
            case R.id.tv_left_button:
                Toast.makeText(this,"选择年级",Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_right_button:
                Toast.makeText(this, "客服功能", Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
