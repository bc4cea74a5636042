/*
 * Hosts a web page inside a list fragment: a WebView built in code loads a class-selection URL
 * with a token applied, and a RecyclerView below it shows rows from DataProvider whose child
 * clicks open FAQ, share, feedback or call actions by position. Payment results reach the page
 * through a local broadcast that is registered by addBroadcast and unregistered after the first
 * delivery or on destroy. The web view's scroll position decides whether the surrounding
 * swipe-refresh may trigger, and refresh and home reload the stored URL.
 */
package com.telmera.homework.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telmera.homework.R;
import com.telmera.homework.activity.Html5WebView;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.activity.mine.FaqActivity;
import com.telmera.homework.activity.mine.FeedbackActivity;
import com.telmera.homework.adapter.MineMainAdapter;
import com.telmera.homework.base.BaseFragment;
import com.telmera.homework.base.CustomSwipeRefreshLayout;
import com.telmera.homework.bean.MineMainListBean;
import com.telmera.homework.utils.DataProvider;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class CategoryFragment extends BaseFragment implements CustomSwipeRefreshLayout.CanChildScrollUpCallback {

    private LinearLayout layout;
    private Html5WebView mWebView;
    Activity self = null;
    /**
     * Replaced with the tokenized form in initView and with the value refresh returns, so home
     * always compares the page against the latest stored URL.
     */
    private String mUrl="https://app.example/mobile/class-select/?client=app";

    /**
     * Maps "ok" to paySuccess and "cancel" to payFailed; a missing or other result leaves the page
     * alone. The receiver unregisters itself after any delivery, so addBroadcast must run again
     * before the next payment result can arrive.
     */
    BroadcastReceiver mPayCompletedReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if (result != null) {
                switch (result) {
                    case "ok":
                        mWebView.paySuccess();
                        break;
                    case "cancel":
                        mWebView.payFailed();
                        break;
                    default:
                        break;
                }
            }
            removeBroadcast();
        }
    };


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }
    private RecyclerView mRecyclerView;
    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        self = getActivity();
        layout = view.findViewById(R.id.web_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The fragment is passed into the web view, and the view is added to the layout at
        // MATCH_PARENT size instead of coming from XML.
        mWebView = new Html5WebView(getContext(), this);
        mWebView.setLayoutParams(params);
        mWebView.setPos(3);
        layout.addView(mWebView);

        // The token is applied before the first load and stored back into mUrl, so later home and
        // refresh calls use the tokenized URL.
        mUrl = mWebView.withToken(mUrl);
        mWebView.loadUrl(mUrl);
    }


    @Override
    protected void initData() {
        List<MineMainListBean> mineMainData = DataProvider.getMineMainData(getActivity());

        initRecyclerView(mineMainData);
    }


    @Override public void addBroadcast() {
        // Registration is with the in-process LocalBroadcastManager, so only broadcasts sent
        // through it with this action reach the receiver.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAY_COMPLETED_ACTION");
        broadcastManager.registerReceiver(mPayCompletedReceiver, intentFilter);
    }

    @Override public void removeBroadcast() {
        // broadcastManager is assigned only in addBroadcast, so this check skips unregistering
        // when registration never happened.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mPayCompletedReceiver);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unregisters here as well, so a receiver still waiting for a payment result does not stay
        // registered after the fragment is gone.
        removeBroadcast();
    }

    private void initRecyclerView(List<MineMainListBean> mineMainData) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        MineMainAdapter adapter = new MineMainAdapter(R.layout.item_mine, mineMainData);
        // Fires for clicks on child views inside a row; the adapter position selects the action.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                chooseClickEvent(position);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Positions follow the order of the DataProvider list: 0 FAQ, 1 share, 2 feedback, 3 phone
     * call. Any other position does nothing.
     */
    private void chooseClickEvent(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), FaqActivity.class));
                break;
            case 1:
                //创建分享的缩略图片
                UMImage thumb = new UMImage(self,R.drawable.ic_launcher);
                //创建UMWeb类实例
                UMWeb web = new UMWeb("http://app.example");//链接地址
                web.setTitle("《新上海作业》免费听力和答案！");//标题
                web.setThumb(thumb);//分享缩略图片
                web.setDescription("免费中小学英语教辅听力磁带分段点读，免费中小学各科目教辅答案分页查看，超级体验，关注上海作业共同陪伴孩子成长。");//描述

                new ShareAction(getActivity()).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .open();
                break;
            case 2:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case 3:
                // The call is only made when the host is MainActivity; other hosts ignore the tap.
                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.callNumber();
                }
                break;
        }
    }

    /**
     * Only logs the chosen platform on success and the error message on failure; start and cancel
     * are not handled.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Opens the site through a chooser of apps that can view the link instead of sharing it.
     */
    private void shareBySystem() {
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://app.example");
        intent.setData(content_url);
        startActivity(Intent.createChooser(intent,"请选择浏览器"));
    }

    public void refresh(){
        // Posted to the web view's queue so the reload runs on the UI thread; the URL that refresh
        // returns replaces mUrl.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mUrl = mWebView.refresh(mUrl);
            }
        });
    }
    public void home(){
        // Reloads only when the page has left the stored URL, so tapping home on the start page
        // does not reload it.
        if(mWebView!=null && !mUrl.equals(mWebView.getUrl())) mWebView.loadUrl(mUrl);
    }

    @Override
    public void setCanRefresh(boolean bool) {

    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Reports true while the page is scrolled down, so pull-to-refresh only starts at the top;
        // scrollY 0 gives false.
        return mWebView.getScrollY()>0;
    }
}
