/*
 * Hosts the app's main screen: five fragment pages in a pager, switched by a bottom radio group,
 * with a toolbar shown only on the first two pages. A grade-and-term picker dialog collects the
 * user's choices into two lists and, on confirm, joins them into the "USER_SELECT_ID" preference
 * and sends a local "USER_SELECT_CHANGE" broadcast. On the first launch of each day, init asks the
 * server for a slide and opens AdventActivity if one has an image. EventBus messages show or hide
 * a playing indicator that reopens ShowMp3Activity. The activity registers with EventBus in init
 * and unregisters in onDestroy.
 */
package com.telmera.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telmera.homework.R;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.adapter.CategoryAdapter;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.BaseFragment;
import com.telmera.homework.base.NoScrollViewPager;
import com.telmera.homework.base.ToolBarBaseActivity;
import com.telmera.homework.bean.AndroidBug5497Workaround;
import com.telmera.homework.bean.MultipleItem;
import com.telmera.homework.bean.SlideBean;
import com.telmera.homework.fragment.AnswerFragment;
import com.telmera.homework.fragment.CategoryFragment;
import com.telmera.homework.fragment.HearingFragment;
import com.telmera.homework.fragment.MallFragment;
import com.telmera.homework.fragment.MineFragment;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.message.CloseToActivity;
import com.telmera.homework.message.FastToActivity;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.SpUtils;
import com.telmera.homework.utils.TimeUtils;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends ToolBarBaseActivity {

    /**
     * Page order is fixed by initView as answer, hearing, mall, category, mine (indices 0 to 4);
     * the radio handlers, onPageSelected, refresh and the home() taps all rely on these indices.
     */
    private List<Fragment> fragmentList;
    private NoScrollViewPager viewPager;
    /**
     * Holds this activity so the anonymous listeners can call the toolbar show and hide helpers.
     */
    private ToolBarBaseActivity self;
    private ImageView mImageView;
    private LocalBroadcastManager localBroadcastManager;
    //选择的年级id,上下学期的id单独保存
    public List<String> userSelectIdList = new ArrayList<>();
    public List<String> userSelectIdEndList = new ArrayList<>();
    //保存的id
    private String userSelectIdStr = ":";
    private RecyclerView mRecyclerView;
    /**
     * Mirrors the "IS_FIRST_BOOK" preference; true until the picker has been shown once from a tab
     * or confirmed.
     */
    private boolean isFirst_book;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        self = this;
        // Read before the dialog is built so showDialog knows whether this is the user's first
        // visit.
        isFirst_book = SpUtils.getBoolean(this, "IS_FIRST_BOOK", true);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        userSelectIdStr = SpUtils.getString(this, "USER_SELECT_ID", ":");
        Log.d("MainActivity", userSelectIdStr);
        initToolBar();
        ImageView playingButton = findViewById(R.id.iv_fast_open);
        Glide.with(this).load(R.drawable.playing).asGif().into(playingButton);

        mChooseDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_main, false)
                .canceledOnTouchOutside(false).build();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        mChooseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View customView = mChooseDialog.getCustomView();
        // initDialogView must run before initSimpleData, because initRecyclerView uses the
        // mRecyclerView that initDialogView looks up.
        initDialogView(customView);

        initView();
        initSimpleData();
        AndroidBug5497Workaround.assistActivity(this);
        EventBus.getDefault().register(this);

        // The key is year, zero-based month and day joined by "-", so no two days share it. It
        // is only compared for equality with the stored key, so the slide request runs on the
        // first launch of each day until one succeeds.
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = calendar.get(Calendar.MONTH) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";

        String timestr = year + "-" + month + "-" + day;

        // A missing key means no slide has been shown yet, so the request is made.
        String timesave = SpUtils.getString(this, "homework_adventtime");
        if (timesave == null){
            getSlide();
        }else{
            if (!timestr.equals(timesave)){
                getSlide();
            }
        }
    }

    //显示对话框
    public void showDialog() {
        // The picker opens on its own only the first time the answer or hearing tab is chosen; the
        // toolbar's left button opens it at any time.
        if (isFirst_book) {
            mChooseDialog.show();
            isFirst_book = false;
            SpUtils.putBoolean(this, "IS_FIRST_BOOK", isFirst_book);
        }
    }

    private MaterialDialog mChooseDialog;

    private void initSimpleData() {
        // Builds the picker rows: each header (term, primary, junior, senior) is followed by its
        // choices, and the last argument is the id that the click handler stores. The term choices
        // carry ids 19 and 20.
        final List<MultipleItem> list = new ArrayList<>();
        list.add(new MultipleItem(100, 3, "学期", "", "4"));
        list.add(new MultipleItem(200, 1, "", "上学期", "19"));
        list.add(new MultipleItem(200, 1, "", "下学期", "20"));
        list.add(new MultipleItem(100, 3, "小学", "", "1"));
        list.add(new MultipleItem(200, 1, "", "一年级", "5"));
        list.add(new MultipleItem(200, 1, "", "二年级", "6"));
        list.add(new MultipleItem(200, 1, "", "三年级", "7"));
        list.add(new MultipleItem(200, 1, "", "四年级", "8"));
        list.add(new MultipleItem(200, 1, "", "五年级", "9"));

        list.add(new MultipleItem(100, 3, "初中", "", "2"));
        list.add(new MultipleItem(200, 1, "", "六年级", "10"));
        list.add(new MultipleItem(200, 1, "", "七年级", "11"));
        list.add(new MultipleItem(200, 1, "", "八年级", "12"));
        list.add(new MultipleItem(200, 1, "", "九年级", "13"));
        list.add(new MultipleItem(200, 1, "", "中考", "17"));

        list.add(new MultipleItem(100, 3, "高中", "", "3"));
        list.add(new MultipleItem(200, 1, "", "高一年级", "14"));
        list.add(new MultipleItem(200, 1, "", "高二年级", "15"));
        list.add(new MultipleItem(200, 1, "", "高三年级", "16"));
        list.add(new MultipleItem(200, 1, "", "高考", "18"));


        initRecyclerView(list);
    }

    private void initToolBar() {
        setToolBarTitle(R.string.hearing);
        // The left toolbar button reopens the grade picker; the right one calls callNumber.
        setToolBarOnClickEvent(new onButtonClickLister() {
            @Override
            public void onLeftButtonClick() {

                mChooseDialog.show();
            }

            @Override
            public void onRightButtonClick() {

                callNumber();
            }
        });
    }

    //初始化 RecyclerView
    private void initRecyclerView(final List<MultipleItem> list) {
        // Three columns; an item whose span size is 3 fills a whole row, and items with span 1 sit
        // three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        CategoryAdapter categoryAdapter = new CategoryAdapter(list, this);
        categoryAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return list.get(position).getSpanSize();
            }
        });


        categoryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The id comes from the same list the adapter was built with, so the position maps
                // straight to its MultipleItem.
                String userSelectId = list.get(position).getId();
                ToggleButton toggleButton = view.findViewById(R.id.item_tb_content);
                // The toggle's state is read after the click has flipped it, so checked means just
                // selected and unchecked means just cleared.
                if (toggleButton.isChecked()) {
                    // Stores each choice under a key made from the id, for example "USER_SELECT5"
                    // for id 5.
                    SpUtils.putBoolean(MainActivity.this, "USER_SELECT" + userSelectId, true);

                    // Term ids 19 and 20 go to the separate end list; every other id goes to the
                    // grade list. The contains checks keep each id in its list at most once.
                    if ("19".equals(userSelectId) || "20".equals(userSelectId)) {
                        if (!userSelectIdEndList.contains(userSelectId)) {
                            userSelectIdEndList.add(userSelectId);
                        }

                    } else {
                        if (!userSelectIdList.contains(userSelectId)) {
                            userSelectIdList.add(userSelectId);
                        }
                    }


                } else {
                    SpUtils.putBoolean(MainActivity.this, "USER_SELECT" + userSelectId, false);

                    if ("19".equals(userSelectId) || "20".equals(userSelectId)) {
                        if (userSelectIdEndList.contains(userSelectId)) {
                            userSelectIdEndList.remove(userSelectId);
                        }

                    } else {
                        if (userSelectIdList.contains(userSelectId)) {
                            userSelectIdList.remove(userSelectId);
                        }
                    }

                }
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(categoryAdapter);
    }

    private void initDialogView(View customView) {
        mRecyclerView = customView.findViewById(R.id.recyclerView);
        TextView enter = customView.findViewById(R.id.textView);

        ImageView close = customView.findViewById(R.id.iv_close);
        // With the close icon hidden, the confirm text is the dialog's own way out, and it only
        // closes once a grade is chosen.
        close.setVisibility(View.GONE);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取年级id
                if (getUserSelectId()) {
                    SpUtils.putBoolean(MainActivity.this, "IS_FIRST_BOOK", false);
                    isFirst_book = false;
                    if (mChooseDialog != null) {
                        mChooseDialog.dismiss();
                    }
                } else {
                    // Nothing was chosen in the grade list, so a prompt asks for a grade and the
                    // picker stays open.
                    dialog();
                }
            }
        });
    }

    //获取已选的年级的id,
    private boolean getUserSelectId() {
        // Returns true only when the grade list is non-empty. The string is then rebuilt, saved
        // and broadcast; otherwise no preference is written and no broadcast is sent.
        boolean result = false;

        userSelectIdStr = "";
        //如果没有选择年级,那么就不能跳转
        if (userSelectIdList.size() != 0) {
            Log.d("MainActivity", "userSelectIdList.size():" + userSelectIdList.size());
            // Joins the grades with "," and ends with ":" after the last one, so ["5","6"] becomes
            // "5,6:".
            for (int i = 0; i < userSelectIdList.size(); i++) {
                String s = userSelectIdList.get(i);
                if (i == userSelectIdList.size() - 1) {
                    userSelectIdStr = userSelectIdStr + s + ":";
                } else {
                    userSelectIdStr = userSelectIdStr + s + ",";
                }

            }

            if (!userSelectIdStr.equals("")) {
                // Only the end-list entry at index 0 is appended, so ["5","6"] with ["19","20"]
                // gives "5,6:19", and an empty end list leaves "5,6:".
                for (int i = 0; i < userSelectIdEndList.size(); i++) {

                    String s = userSelectIdEndList.get(i);

                    if (i == 0) {
                        userSelectIdStr = userSelectIdStr + s;
                    }
                }
            }

            if (userSelectIdStr.equals("")) {
                if (userSelectIdEndList.size() == 1) {
                    userSelectIdStr = ":" + userSelectIdEndList.get(0);
                } else {
                    userSelectIdStr = ":";
                }

            }

            SpUtils.putString(this, "USER_SELECT_ID", userSelectIdStr);
            Logger.d("保存选择的id" + userSelectIdStr);

            // Listeners for "USER_SELECT_CHANGE" are told after the new string is saved, so they
            // can read it from preferences.
            localBroadcastManager.sendBroadcast(new Intent("USER_SELECT_CHANGE"));

            result = true;
        }

        return result;
    }


    protected void initView() {
        viewPager = findViewById(R.id.viewPager);

        fragmentList = new ArrayList<>();
        AnswerFragment answerFragment = new AnswerFragment();
        HearingFragment hearingFragment = new HearingFragment();
        MallFragment mallFragment = new MallFragment();
        CategoryFragment categoryFragment = new CategoryFragment();
        MineFragment mineFragment = new MineFragment();
        fragmentList.add(answerFragment);
        fragmentList.add(hearingFragment);
        fragmentList.add(mallFragment);
        fragmentList.add(categoryFragment);
        fragmentList.add(mineFragment);

        // The pager keeps every fragment alive instead of recreating them, so the casts in refresh
        // and the home() calls always reach a live instance.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        self.hideToolbar();
        // Starts on the mall page, and the radio group is checked to match. The mall page keeps
        // the tab bar and no toolbar.
        viewPager.setCurrentItem(2);//先展示商城页面
        viewPager.setOffscreenPageLimit(5);
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.check(R.id.rb_mall);
        showTabBar();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // The answer and hearing tabs show the toolbar and may open the first-time picker;
                // the other three hide the toolbar and make sure the tab bar is visible.
                switch (checkedId) {
                    case R.id.rb_answer:
                        self.showToolbar();
                        viewPager.setCurrentItem(0);
                        showDialog();//显示对话框
                        break;

                    case R.id.rb_hearing:
                        self.showToolbar();
                        viewPager.setCurrentItem(1);
                        showDialog();
                        break;

                    case R.id.rb_mall:
                        showTabBar();
                        self.hideToolbar();
                        viewPager.setCurrentItem(2);
                        break;

                    case R.id.rb_category:
                        showTabBar();
                        self.hideToolbar();
                        viewPager.setCurrentItem(3);
                        break;

                    case R.id.rb_mine:
                        showTabBar();
                        self.hideToolbar();
                        viewPager.setCurrentItem(4);
                        break;

                    default:
                        break;
                }
            }
        });

        // A click listener on a tab fires on every tap, including a tap on a tab that is already
        // selected, which a check-change listener would miss. Each tap calls home() on that page's
        // fragment.
        RadioButton mallBtn = findViewById(R.id.rb_mall);
        mallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) fragmentList.get(2)).home();
            }
        });

        RadioButton cateBtn = findViewById(R.id.rb_category);
        cateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) fragmentList.get(3)).home();
            }
        });

        RadioButton mineBtn = findViewById(R.id.rb_mine);
        mineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseFragment) fragmentList.get(4)).home();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the title and the checked radio button in step when the page changes in
                // ways other than a tab tap, such as changeTabBar.
                switch (position) {
                    case 0:
                        setToolBarTitle(R.string.answer);
                        radioGroup.check(R.id.rb_answer);
                        break;

                    case 1:
                        setToolBarTitle(R.string.hearing);
                        radioGroup.check(R.id.rb_hearing);
                        break;

                    case 2:
                        setToolBarTitle(R.string.mall);
                        radioGroup.check(R.id.rb_mall);
                        showTabBar();
                        break;

                    case 3:
                        setToolBarTitle(R.string.category);
                        radioGroup.check(R.id.rb_category);
                        break;

                    case 4:
                        setToolBarTitle(R.string.mine);
                        radioGroup.check(R.id.rb_mine);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mImageView = findViewById(R.id.iv_fast_open);
        mImageView.setOnClickListener(this);
        // The indicator starts visible only if a track is loaded and playing; after that the two
        // EventBus handlers below toggle it.
        if (ShowMp3Activity.getMp3InfoBean() != null && ShowMp3Activity.isPlaying()) {
            mImageView.setVisibility(View.VISIBLE);
        }

    }

    public String getUserSelectIdStr() {
        return userSelectIdStr;
    }

    private RadioGroup radioGroup;

    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The first back press shows a toast and records the time. A second press within 2000 ms
        // finishes the activity. For example, presses at 0 and 1500 ms exit, while a second press
        // at 2500 ms only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returns true for the back key on both paths, so the default back handling never runs
            // for it.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_fast_open:
                Intent intent = new Intent(MainActivity.this, ShowMp3Activity.class);
                // The "FAST_LUNCH" action lets ShowMp3Activity tell this launch apart from its
                // other entry points.
                intent.setAction("FAST_LUNCH");
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on the main thread because it changes a view; a FastToActivity post shows the playing
     * indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FastToActivity fastToActivity) {
        mImageView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseToActivity closeToActivity) {
        // INVISIBLE rather than GONE, so the indicator keeps its place in the layout.
        mImageView.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the sharing SDK so that share or login flows it started can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics SDK can track this screen's sessions.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init; it stops the handlers above from running after the
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends a signed request for today's slide. The sign is the MD5 of a fixed prefix followed by
     * the same time string that is passed alongside it.
     */
    public void getSlide() {
        final String time = TimeUtils.getCurrentTime();
        String mac = "YOUR_APP_SECRET" + time;
        String sign = MD5Utils.getMD5String(mac);
        String method = "appSlide";
        String param = "%7B%22appslide%22%3A1%7D";
        final Call<BaseCallModel<SlideBean>> slideCall = MyApplication.mAPiManager.appSlide("YOUR_API_KEY", time, sign, method, param);
        slideCall.enqueue(new Callback<BaseCallModel<SlideBean>>() {
            @Override
            public void onResponse(Call<BaseCallModel<SlideBean>> call, Response<BaseCallModel<SlideBean>> response) {
                // The body is null when the call does not return a parsable success body, and then
                // nothing happens.
                BaseCallModel<SlideBean> baseCallModel = response.body();
                if (baseCallModel != null) {
                    if ("success".equals(baseCallModel.status)) {
                        final SlideBean slideBean = baseCallModel.content;
                        // A slide with no image is ignored without saving the day key, so the next
                        // launch that day asks again.
                        if(slideBean.getImage() == null || slideBean.getImage().equals("")){
                            return;
                        }
                        Calendar calendar = Calendar.getInstance();
                        String year = calendar.get(Calendar.YEAR) + "";
                        String month = calendar.get(Calendar.MONTH) + "";
                        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";

                        String timestr = year + "-" + month + "-" + day;
                        // The day key is saved only after a usable slide arrives, which limits
                        // AdventActivity to once per day.
                        SpUtils.putString(MainActivity.this,"homework_adventtime",timestr);
                        Intent in = new Intent(MainActivity.this,AdventActivity.class);
                        in.putExtra("url",slideBean.getLink());
                        in.putExtra("image",slideBean.getImage());
                        MainActivity.this.startActivity(in);
                    }
                }
            }

            // Failures are ignored; because no key is saved, the request runs again on the next
            // launch.
            @Override
            public void onFailure(Call<BaseCallModel<SlideBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Calls refresh on every page except the one at index current. Any value outside 0 to 4
     * refreshes all five.
     */
    public void refresh(int current) {
        if (current != 0) {
            ((BaseFragment) fragmentList.get(0)).refresh();
        }
        if (current != 1) {
            ((BaseFragment) fragmentList.get(1)).refresh();
        }
        if (current != 2) {
            ((BaseFragment) fragmentList.get(2)).refresh();
        }
        if (current != 3) {
            ((BaseFragment) fragmentList.get(3)).refresh();
        }
        if (current != 4) {
            ((BaseFragment) fragmentList.get(4)).refresh();
        }
    }

    public void showTabBar() {
        // The height of the answer tab is read inside post, after layout has measured it; read
        // earlier, it would be 0.
        final View tab = findViewById(R.id.rb_answer);
        tab.post(new Runnable() {
            @Override
            public void run() {
                // Bottom padding equal to a tab button's height reserves space for the tab bar
                // below the pages.
                viewPager.setPadding(0, 0, 0, tab.getHeight());
                radioGroup.setVisibility(View.VISIBLE);
            }
        });

    }

    public void hideTabBar() {
        // Removes the padding together with the bar so the pages use the freed space.
        viewPager.setPadding(0, 0, 0, 0);
        radioGroup.setVisibility(View.GONE);
    }

    public void changeTabBar(int tab) {
        // Changing the page fires onPageSelected, which checks the matching radio button and sets
        // the title.
        viewPager.setCurrentItem(tab);
    }

    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请选择年级！");
        builder.setTitle("提示");
        // Not cancelable, so only the button closes the prompt and the user returns to the picker.
        builder.setCancelable(false);
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
