/*
 * Shows a book's listening directory, fetched from a remote API, as an expandable list of unit
 * headers and tracks, and queues MP3 downloads for it. init wires the views, registers a download
 * broadcast receiver and an EventBus subscriber, then requests the directory; the response is
 * flattened into adapter entities. Single-row and download-all requests skip files already in the
 * Download or Tmp folders, append to the static queue DataPool.downloadingHearingInfos, and start
 * KgwDownloadService only when that queue was empty. The receiver's over and error handlers remove
 * the finished entry and send the new queue head to the service, so downloads run one at a time.
 */
package com.telmera.homework.activity.hearing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telmera.homework.R;
import com.telmera.homework.adapter.HearingInfoAdapter;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.ToolBarBaseActivity;
import com.telmera.homework.bean.BookHearingBean;
import com.telmera.homework.bean.BookHearingBeanContent;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.message.Mp3Change;
import com.telmera.homework.param.ParamBookId;
import com.telmera.homework.utils.DataPool;
import com.telmera.homework.utils.KgwDownloadService;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.NetWorkUtils;
import com.telmera.homework.utils.SpUtils;
import com.telmera.homework.utils.TimeUtils;
import com.telmera.homework.utils.UrlUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HearingInfoActivity extends ToolBarBaseActivity {
    private RecyclerView mRecyclerView;
    /**
     * Unit list from the last successful directory response; it is also copied into the cache
     * under UNIT_BEAN_LIST.
     */
    private List<BookHearingBean> mContent;
    /**
     * Header views: mName and mHistory are shown together when a last-played name is known, and
     * mAuto_history is shown in their place when it is not.
     */
    private TextView mAuto_history;
    private TextView mHistory;
    private TextView mName;
    /**
     * Registered in init and unregistered in onDestroy, so both must stay paired.
     */
    private MsgReceiver msgRecvier;
    /**
     * Assigned in onStart and used as the Context for network checks and the data-usage dialog.
     */
    Activity self;

    /**
     * Stays null until the directory response arrives, so the download-all button and the refresh
     * helpers check it first.
     */
    HearingInfoAdapter hearingInfoAdapter = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_hearing_info;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgRecvier);
        EventBus.getDefault().unregister(this);
    }



    @Override
    protected void onStart() {
        super.onStart();
        self = this;
        Object fastOpenBean= MyApplication.mCacheManager.getAsObject("MP3_ACTIVITY_BEAN") ;
        if (fastOpenBean!=null){
            // The cached object is expected to be an ArrayList of BookHearingBeanContent whose
            // first element is the track to show.
            ArrayList<BookHearingBeanContent> contentList=(ArrayList<BookHearingBeanContent>)fastOpenBean;
            if (contentList.size()>=0){
                BookHearingBeanContent beanContent=contentList.get(0);
                Log.d("AUTO_HISTORY","取"+beanContent.getName());
                // A non-empty name shows the name and history views; an empty name hides them and
                // shows the placeholder view instead.
                if (!TextUtils.isEmpty(beanContent.getName())){
                    mName.setText(beanContent.getName());
                    mName.setVisibility(View.VISIBLE);
                    mHistory.setVisibility(View.VISIBLE);
                    mAuto_history.setVisibility(View.GONE);
                }else {
                    mName.setVisibility(View.GONE);
                    mHistory.setVisibility(View.GONE);
                    mAuto_history.setVisibility(View.VISIBLE);
                }
            }
        }
        // Redraws the rows so their download icons match files that finished while this screen was
        // hidden.
        if (hearingInfoAdapter != null) {
            hearingInfoAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        initToolBar();
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        String book_id = intent.getStringExtra("BOOK_INFO_ID");
        String book_name = intent.getStringExtra("BOOK_INFO_NAME");
        // The book name is stored under the same key in both the preferences and the cache
        // manager.
        SpUtils.putString(this, "BOOK_INFO_NAME", book_name);
        MyApplication.mCacheManager.put("BOOK_INFO_NAME", book_name);




        mAuto_history=findViewById(R.id.item_tv_auto_history);
        mHistory=findViewById(R.id.item_tv_history);
        mName =findViewById(R.id.item_textView);
        // Opens ShowMp3Activity for the track most recently stored under INFO_BEAN by a row click.
        // The intent gets action FAST_LUNCH only when that track's name equals the name of
        // ShowMp3Activity's current bean; otherwise it has no action.
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object infoBean=MyApplication.mCacheManager.getAsObject("INFO_BEAN");
                ArrayList<BookHearingBeanContent> arrayList = (ArrayList<BookHearingBeanContent>) infoBean;
                BookHearingBeanContent beanContent = null;
                if (arrayList != null) {
                    if (arrayList.size()>=0){
                        beanContent = arrayList.get(0);
                    }
                }
                Intent intent=new Intent(HearingInfoActivity.this,ShowMp3Activity.class);
                // For example, with the cached track "Unit 1" and the player holding "Unit 1",
                // FAST_LUNCH is set; with the player holding "Unit 2", or no bean at all, it is
                // not.
                if (ShowMp3Activity.getMp3InfoBean()!=null && beanContent!=null&&beanContent.getName().equals(ShowMp3Activity.getMp3InfoBean().getName())){
                    intent.setAction("FAST_LUNCH");
                }
                startActivity(intent);
            }
        });
        ImageView imageView=findViewById(R.id.item_imageView);
        // The cover image behaves exactly like the name text above.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object infoBean=MyApplication.mCacheManager.getAsObject("INFO_BEAN");
                ArrayList<BookHearingBeanContent> arrayList = (ArrayList<BookHearingBeanContent>) infoBean;
                BookHearingBeanContent beanContent = null;
                if (arrayList != null) {
                    if (arrayList.size()>=0){
                        beanContent = arrayList.get(0);
                    }
                }
                Intent intent=new Intent(HearingInfoActivity.this,ShowMp3Activity.class);
                if (ShowMp3Activity.getMp3InfoBean()!=null && beanContent!=null&&beanContent.getName().equals(ShowMp3Activity.getMp3InfoBean().getName())){
                    intent.setAction("FAST_LUNCH");
                }
                startActivity(intent);
            }
        });

        // A non-empty AUTO_HISTORY preference fills the header name; an empty one leaves the
        // layout's default visibility, and onStart may change it afterwards.
        String autoHistory=SpUtils.getString(this,"AUTO_HISTORY");
        Log.d("AUTO_HISTORY","取"+autoHistory);
        if (!TextUtils.isEmpty(autoHistory)){
            mName.setText(autoHistory);
            mName.setVisibility(View.VISIBLE);
            mHistory.setVisibility(View.VISIBLE);
            mAuto_history.setVisibility(View.GONE);
        }

        // The receiver hears progress, completion and failure broadcasts from the download service
        // for as long as this activity exists.
        msgRecvier = new MsgReceiver();
        IntentFilter filter = new IntentFilter();

        // The download service's action; the "type" extra tells answer and listening downloads apart.
        filter.addAction("android.intent.action.DOWNLOADING_MSG_RECEIVER");
        registerReceiver(msgRecvier, filter);



        // The title bar text comes from the BOOK_INFO_NAME extra.
        TextView textView = findViewById(R.id.textView);
        textView.setText(book_name);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Queues every track in the loaded list: content rows directly, and for title rows the
        // unit's own mp3 (if any) plus each sub-item.
        ImageView dlall = findViewById(R.id.imageViewDLALL);
        dlall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("HearingInfoActivity", "下载全部");
                // the list has not been loaded yet
                if (hearingInfoAdapter == null) {
                    return;
                }
                final List<MultiItemEntity> beans = hearingInfoAdapter.getData();
                if (beans!=null){
                    // On mobile data without earlier consent, a confirmation dialog comes first.
                    // Confirming sets the application-wide isUseMobile flag, so later downloads
                    // skip the dialog. On any other connection the tracks are queued at once, and
                    // with no connection nothing happens.
                    if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MyApplication.isUseMobile = true;
                                // Content rows are single tracks; title rows are units that may
                                // have their own mp3 and also sub-tracks, and all of them are
                                // queued.
                                for (MultiItemEntity f:beans){
                                    if (f.getItemType()==HearingInfoAdapter.TYPE_LEVEL_CONTENT){
                                        BookHearingBeanContent beanContent=(BookHearingBeanContent)f;
                                        // The empty title does not matter here, because
                                        // downLoadMp3V2 takes the file name from the text after
                                        // the last slash of the mp3 URL.
                                        String formatUrl = UrlUtils.encodeUrlWithChinese(beanContent.getMp3());
                                        downLoadMp3V2(formatUrl, "", beanContent);
                                    }else if (f.getItemType()==HearingInfoAdapter.TYPE_LEVEL_TITLE){
                                        BookHearingBean bookHearingBean=(BookHearingBean)f ;
                                        if (!TextUtils.isEmpty(bookHearingBean.getMp3())) {
                                            String formatUrl = UrlUtils.encodeUrlWithChinese(bookHearingBean.getMp3());
                                            // A title row with its own mp3 uses the
                                            // BookHearingBean overload of downLoadMp3V2.
                                            downLoadMp3V2(formatUrl, "", bookHearingBean);
                                        }
                                        List<BookHearingBeanContent> cbeans = bookHearingBean.getSubItems();
                                        if (cbeans != null) {
                                            for (BookHearingBeanContent c : cbeans) {
                                                String formatUrl = UrlUtils.encodeUrlWithChinese(c.getMp3());
                                                downLoadMp3V2(formatUrl, "", c);
                                            }
                                        }
                                    }
                                }

                            }
                        };
                        dialog(listener);
                    }else if(NetWorkUtils.isNetworkConnected(self)) {
                        // Same traversal as the confirmed branch above, without the prompt.
                        for (MultiItemEntity f:beans){
                            if(f.getItemType()==HearingInfoAdapter.TYPE_LEVEL_CONTENT){
                                BookHearingBeanContent beanContent=(BookHearingBeanContent)f;
                                String formatUrl = UrlUtils.encodeUrlWithChinese(beanContent.getMp3());
                                downLoadMp3V2(formatUrl, "", beanContent);
                            }else if (f.getItemType()==HearingInfoAdapter.TYPE_LEVEL_TITLE){
                                BookHearingBean bookHearingBean=(BookHearingBean)f ;
                                if (!TextUtils.isEmpty(bookHearingBean.getMp3())) {
                                    String formatUrl = UrlUtils.encodeUrlWithChinese(bookHearingBean.getMp3());
                                    downLoadMp3V2(formatUrl, "", bookHearingBean);
                                }
                                List<BookHearingBeanContent> cbeans = bookHearingBean.getSubItems();
                                if (cbeans != null) {
                                    for (BookHearingBeanContent c : cbeans) {
                                        String formatUrl = UrlUtils.encodeUrlWithChinese(c.getMp3());
                                        downLoadMp3V2(formatUrl, "", c);
                                    }
                                }
                            }
                        }

                    }
                }

            }
        });

        // Starts the asynchronous directory request; the list appears only when it answers.
        initData(book_id);
    }

    private void initToolBar() {
        // The left button closes the screen and the right one calls the base class's
        // shareBySystem.
        setToolBarTitle(R.string.hearing);
        setButtonIvRight(R.drawable.icon_share);
        setButtonTvLeft(R.string.invisible, R.drawable.arrow_back);
        setToolBarOnClickEvent(new ToolBarBaseActivity.onButtonClickLister() {
            @Override
            public void onLeftButtonClick() {
                finish();
            }

            @Override
            public void onRightButtonClick() {
                shareBySystem();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId()==R.id.iv_fast_open){
            Object fastOpenBean= MyApplication.mCacheManager.getAsObject("MP3_ACTIVITY_BEAN");
            if (fastOpenBean!=null){
                ArrayList<BookHearingBeanContent> contentList=(ArrayList<BookHearingBeanContent>)fastOpenBean;
                if (contentList.size()>=0){
                    Intent intent=new Intent(this,ShowMp3Activity.class);
                    intent.putExtra("INFO_BEAN",contentList.get(0));
                    startActivity(intent);
                }
            }
        }
    }

    private void initData(String bookId) {
        // The request is signed with the MD5 of a fixed key concatenated with the current time,
        // and that time is sent along with the signature.
        String time = TimeUtils.getCurrentTime();

        String md5String = MD5Utils.getMD5String("YOUR_SIGN_KEY" + time);
        Gson gson = new Gson();
        ParamBookId paramBean = new ParamBookId(bookId);
        // The body parameter is the JSON form of ParamBookId holding the book id from the intent.
        String jsonString = gson.toJson(paramBean);
        Call<BaseCallModel<List<BookHearingBean>>> directoryCall = MyApplication.mAPiManager.getHearing("YOUR_APP_ID", time, md5String, "getDirectory", jsonString);
        // Retrofit delivers these callbacks on the main thread on Android, so the list can be
        // built directly inside onResponse.
        directoryCall.enqueue(new Callback<BaseCallModel<List<BookHearingBean>>>() {
            @Override
            public void onResponse(Call<BaseCallModel<List<BookHearingBean>>> call, Response<BaseCallModel<List<BookHearingBean>>> response) {
                BaseCallModel<List<BookHearingBean>> baseCallModel = response.body();
                // A null body, such as on an HTTP error, is ignored silently; a status other than
                // "success" is only logged.
                if (baseCallModel != null) {
                    if ("success".equals(baseCallModel.status)) {
                        mContent = baseCallModel.content;
                        // The units are copied into an ArrayList before being stored in the cache
                        // under UNIT_BEAN_LIST.
                        ArrayList<BookHearingBean> beanList=new ArrayList<>();
                        beanList.addAll(mContent);
                        MyApplication.mCacheManager.put("UNIT_BEAN_LIST",beanList);
                        //返回的是二级列表 或者 三级列表
                        initRecyclerView(mContent);
                    } else {
                        Log.d("HearingInfoActivity","出错");
                    }
                }
            }

            // A failed request leaves the list empty; the download-all button then does nothing.
            @Override
            public void onFailure(Call<BaseCallModel<List<BookHearingBean>>> call, Throwable t) {

            }
        });

    }

    private void initRecyclerView(List<BookHearingBean> beanList) {
        // Flattens the units into adapter entities. A unit with its own mp3 becomes one content
        // row. A unit without one becomes a title row, and each entry of its list becomes a
        // sub-item. For example, units [A with a.mp3, B without mp3 whose list is b1, b2] give
        // entities [content A, title B] with B's sub-items b1 and b2.
        final List<MultiItemEntity> itemEntities = new ArrayList<MultiItemEntity>();
        // Any exception while building is only printed, so the adapter receives whatever entities
        // were added before it.
        try {
            for (int i = 0; i < beanList.size(); i++) {
                final BookHearingBean bookHearingBean = beanList.get(i);
                if (!TextUtils.isEmpty(bookHearingBean.getMp3())) {
                    //无标题 直接添加
                    BookHearingBeanContent bookHearingBeanContent = new BookHearingBeanContent(bookHearingBean.getId(),
                            bookHearingBean.getMp3(), bookHearingBean.getName(), bookHearingBean.getList(), bookHearingBean.getTag());
                    itemEntities.add(bookHearingBeanContent);
                } else {
                    List<BookHearingBean.ListBean> list = bookHearingBean.getList();
                    for (int j = 0; j < list.size(); j++) {
                        //有二级目录,添加二级 List
                        BookHearingBean.ListBean listBean = list.get(j);
                        BookHearingBeanContent bookHearingBeanContent = new BookHearingBeanContent(listBean.getId(),
                                listBean.getMp3(), listBean.getName(), listBean.getList(), listBean.getTag());
                        //添加二级列表目录
                        bookHearingBean.addSubItem(bookHearingBeanContent);
                    }
                    //添加一级目录
                    itemEntities.add(bookHearingBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is created only here, so a null adapter means the directory has not loaded.
        hearingInfoAdapter = new HearingInfoAdapter(itemEntities);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //添加点击事件
        hearingInfoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row is treated as a content row; the cast expects that the two
                // handled child views belong to tracks.
                final MultiItemEntity multiItemEntity = itemEntities.get(position);

                final BookHearingBeanContent beanContent = (BookHearingBeanContent) multiItemEntity;
                // This title is passed on, but the stored file name is still taken from the mp3
                // URL.
                final String title = "TL" + beanContent.getId() + ".mp3";

                switch (view.getId()) {
                    // Stores the clicked track as a one-element list under INFO_BEAN, which the
                    // header name and image clicks read later, then opens the player.
                    case R.id.item_rootView:
                        ArrayList<BookHearingBeanContent> list = new ArrayList<>();
                        list.add(beanContent);
                        MyApplication.mCacheManager.put("INFO_BEAN", list);
                        Intent intent = new Intent(HearingInfoActivity.this, ShowMp3Activity.class);
                        if (ShowMp3Activity.getMp3InfoBean()!=null && beanContent.getName().equals(ShowMp3Activity.getMp3InfoBean().getName())){
                            intent.setAction("FAST_LUNCH");
                        }
                        startActivity(intent);
                        break;

                    // Follows the same mobile-data consent rule as download-all, for this one
                    // track.
                    case R.id.item_iv_status:
                        Log.d("HearingInfoActivity","点击");
                        if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MyApplication.isUseMobile = true;
                                    String formatUrl = UrlUtils.encodeUrlWithChinese(beanContent.getMp3());
                                    downLoadMp3V2(formatUrl, title, beanContent);
                                }
                            };
                            dialog(listener);
                        } else if (NetWorkUtils.isNetworkConnected(self)) {
                            String formatUrl = UrlUtils.encodeUrlWithChinese(beanContent.getMp3());
                            downLoadMp3V2(formatUrl, title, beanContent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        //bindToRecyclerview
        hearingInfoAdapter.bindToRecyclerView(mRecyclerView);
        //layoutManager
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //展开
        hearingInfoAdapter.expand(0);
    }


    /**
     * Loops over the row views currently attached to the RecyclerView and restyles each by the
     * item at its layout position. Position is not used.
     */
    private void changeSelectStyle(int position) {
        for (int j = 0; j < mRecyclerView.getChildCount(); j++) {
            // The layout position maps each attached child view to its index in the adapter's
            // data.
            int i = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(j));
            MultiItemEntity multiItemEntity = hearingInfoAdapter.getData().get(i);
            BookHearingBeanContent bookHearingBeanContent = null;
            if (multiItemEntity instanceof BookHearingBeanContent) {
                bookHearingBeanContent = (BookHearingBeanContent) multiItemEntity;
            }
            // A unit header has no download icon to restyle.
            if (hearingInfoAdapter.getItemViewType(i) != HearingInfoAdapter.TYPE_LEVEL_TITLE) {
                View childView = mRecyclerView.getChildAt(j);
                TextView titleView = childView.findViewById(R.id.item_tv_title);
                ImageView imageView = childView.findViewById(R.id.item_select);
                ImageView status = childView.findViewById(R.id.item_iv_status);
                View rootView = childView.findViewById(R.id.item_rootView);
                try {
                    // Both branches set the same colors and visibility; only the status icon
                    // differs. A file counts as downloaded only once it is in the Download folder,
                    // not while it is in Tmp.
                    if (checkFile(bookHearingBeanContent)) {
                        //如果文件存在
                        titleView.setTextColor(Color.BLACK);
                        imageView.setVisibility(View.INVISIBLE);
                        status.setImageResource(R.drawable.icon_downloaded);
                        rootView.setBackgroundColor(Color.WHITE);
                    } else {
                        //文件不存在
                        titleView.setTextColor(Color.BLACK);
                        imageView.setVisibility(View.INVISIBLE);
                        status.setImageResource(R.drawable.btn_download);
                        rootView.setBackgroundColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Delivered on the main thread because the handler restyles views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Mp3Change event) {
        int position=event.getPosition();
        Log.d("HearingInfoActivity","position:"+position);
        changeSelectStyle(position+1);
    }

    private boolean checkFile(BookHearingBeanContent mInfoBean) {
        // Checks for the finished file in the app's external Download folder. The name is the text
        // after the last "/" of the mp3 URL, so "a/b/track3.mp3" is looked up as "track3.mp3". A
        // null bean gives false.
        boolean rev = false;
        if (mInfoBean == null) {
            rev = false;
        } else {


            String title = mInfoBean.getMp3().substring(mInfoBean.getMp3().lastIndexOf("/") + 1);

            File filesDir = getExternalFilesDir("Download");
            File file = new File(filesDir+ File.separator + title);
            Log.d("HearingInfoActivity", filesDir+ File.separator + title);
            if (file.exists()) {
                rev = true;
            }
        }
        return rev;
    }


    /**
     * Queues one track and returns 1 on every path. It does nothing when the file already exists
     * in Download or in Tmp; otherwise it builds a queue entry keyed by the encoded URL, with the
     * file path in Tmp and type 1.
     */
    private long downLoadMp3V2(String formatUrl, String title, BookHearingBeanContent beanContent) {
        // The file name comes from the raw mp3 URL, while the queue is keyed by the encoded
        // formatUrl.
        String fileName =beanContent.getMp3().substring(beanContent.getMp3().lastIndexOf("/") + 1);
        File filesDir = getExternalFilesDir("Download");
        File file = new File(filesDir+ File.separator + fileName);
        Log.d("HearingInfoActivity", filesDir+ File.separator + fileName);
        if (file.exists()) {
        } else {
            File tmp_mp3 = getExternalFilesDir("Tmp");
            final File mp3File = new File(tmp_mp3+ File.separator + fileName);
            Log.d("HearingInfoActivity", tmp_mp3+ File.separator + fileName);
            if (mp3File.exists()) {
            } else {

                DataPool.MyStoreMusic info = (new DataPool()).new MyStoreMusic();
                info.fileName = fileName;
                info.percent = "0";
                info.downloading = true;
                info.downloaded = false;
                info.downloadUrl = formatUrl;
                info.strId = formatUrl;
                info.filePath = mp3File.getAbsolutePath();
                info.type = 1;

                // If an unfinished entry with the same URL is already downloading, it returns
                // without adding anything. If that entry is not downloading, it is marked
                // downloading, and the new entry is still appended after it.
                Iterator<DataPool.MyStoreMusic> iterator = DataPool.downloadingHearingInfos.iterator();
                while (iterator.hasNext()) {
                    DataPool.MyStoreMusic f = iterator.next();
                    if (f.downloadUrl.equals(formatUrl) && !f.downloaded) {
                        if (f.downloading) {
                            return 1;
                        }
                        // 如果文件正在下载 退出  如果文件没有下载 设置为true
                        f.downloading = true;
                        break;
                    }
                }
                DataPool.downloadingHearingInfos.add(info);
                // The service is started only when this entry is the sole one in the shared queue;
                // with more entries, later downloads wait until handleOver or handleError starts
                // the next queued item, so a second call while one is running only appends.
                if (DataPool.downloadingHearingInfos.size() == 1) {
                    Intent intent = new Intent(this, KgwDownloadService.class);
                    intent.putExtra("op", "start");
                    intent.putExtra("url", formatUrl);
                    intent.putExtra("musicName", fileName);
                    intent.putExtra("type", "1");
                    startService(intent);
                }
                return 1;
            }
        }
        return 1;
    }

    /**
     * Same queuing steps as the overload above, for a title row's own mp3.
     */
    private long downLoadMp3V2(String formatUrl, String title, BookHearingBean bookHearingBean) {
        String fileName =bookHearingBean.getMp3().substring(bookHearingBean.getMp3().lastIndexOf("/") + 1);
        File filesDir = getExternalFilesDir("Download");
        File file = new File(filesDir+ File.separator + fileName);
        Log.d("HearingInfoActivity", filesDir+ File.separator + fileName);
        if (file.exists()) {
        } else {
            File tmp_mp3 = getExternalFilesDir("Tmp");
            final File mp3File = new File(tmp_mp3+ File.separator + fileName);
            Log.d("HearingInfoActivity", tmp_mp3+ File.separator + fileName);
            if (mp3File.exists()) {
            } else {
                DataPool.MyStoreMusic info = (new DataPool()). new MyStoreMusic();
                info.fileName = fileName;
                info.percent = "0";
                info.downloading = true;
                info.downloaded = false;
                info.downloadUrl = formatUrl;
                info.strId = formatUrl;
                info.filePath = mp3File.getAbsolutePath();
                info.type = 1;

                Iterator<DataPool.MyStoreMusic> iterator = DataPool.downloadingHearingInfos.iterator();
                while (iterator.hasNext()) {
                    DataPool.MyStoreMusic f = iterator.next();
                    if (f.downloadUrl.equals(formatUrl) && !f.downloaded) {
                        if (f.downloading) {
                            return 1;
                        }
                        // 如果文件正在下载 退出  如果文件没有下载 设置为true
                        f.downloading = true;
                        break;
                    }
                }
                // The service starts only when this entry is the only one in the queue; otherwise
                // handleOver or handleError starts it later.
                DataPool.downloadingHearingInfos.add(info);
                if (DataPool.downloadingHearingInfos.size() == 1) {
                    Intent intent = new Intent(this, KgwDownloadService.class);
                    intent.putExtra("op", "start");
                    intent.putExtra("url", formatUrl);
                    intent.putExtra("musicName", fileName);
                    intent.putExtra("type", "1");
                    startService(intent);
                }
                return 1;
            }
        }
        return 1;
    }

    //下载结束
    public void handleOver(String url, String type) {
        // A type containing "0" belongs to the other download kind named by the receiver's filter
        // comment; this screen queues type "1" only.
        if (type.contains("0")) {
            return;
        }
        // Only the first entry with this URL is removed, and the loop exits right away, which
        // avoids a ConcurrentModificationException from the for-each iterator.
        for (DataPool.MyStoreMusic f : DataPool.downloadingHearingInfos) {
            if (f.downloadUrl.equals(url)) {
                f.downloaded = true;
                f.downloading = false;
                DataPool.downloadingHearingInfos.remove(f);
                break;
            }
        }
        handleDownloadStatus();
        // Starts the new queue head. For example, with queue [A, B], completion of A leaves [B],
        // marks B downloading and sends B to the service.
        if (DataPool.downloadingHearingInfos.size() > 0) {
            DataPool.downloadingHearingInfos.get(0).downloading = true;
            rqDownload(DataPool.downloadingHearingInfos.get(0));
        }
    }

    /**
     * Like handleOver, but the failed entry is also removed from DataPool.musicInfoList, and the
     * list is refreshed only when a matching entry was found.
     */
    public void handleError(String url, String type) {
        Log.d("HearingInfoActivity","handleError "+url+" type "+type);
        if (type.contains("0")) {
            return;
        }
        for (DataPool.MyStoreMusic f : DataPool.downloadingHearingInfos) {
            if (f.downloadUrl.equals(url)) {
                f.downloaded = false;
                f.downloading = false;
                //下载失败，把列表里面去掉
                DataPool.downloadingHearingInfos.remove(f);
                DataPool.musicInfoList.remove(f);
                if (hearingInfoAdapter != null) {
                    hearingInfoAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        // Moves on to the next queued item, so one failure does not stop the remaining downloads.
        if (DataPool.downloadingHearingInfos.size() > 0) {
            DataPool.downloadingHearingInfos.get(0).downloading = true;
            rqDownload(DataPool.downloadingHearingInfos.get(0));
        }
    }

    //下载进度更新广播
    public void handleDownloadProcess(String strId, int process, String type) {
        // Stores the progress as text on the matching entry that is downloading; for example, 45
        // becomes "45". Then it refreshes the list so the row can show the percentage.
        if (type.contains("0")) {
            return;
        }
        for (DataPool.MyStoreMusic f : DataPool.downloadingHearingInfos) {
            if (f.downloading && f.downloadUrl.equals(strId)) {
                f.percent = "";
                f.percent = f.percent + process;
                if (hearingInfoAdapter != null) {
                    hearingInfoAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }


    //发送队列第一个给下载服务
    private void rqDownload(DataPool.MyStoreMusic info) {
        // Sends the same extras that downLoadMp3V2 sends, with the type taken from the entry,
        // which is "1" for entries queued here.
        Intent intent = new Intent(this, KgwDownloadService.class);
        intent.putExtra("op", "start");
        intent.putExtra("url", info.downloadUrl);
        intent.putExtra("musicName", info.fileName);
        intent.putExtra("type", String.valueOf(info.type));
        startService(intent);
    }
    /**
     * Receives download broadcasts from the service. The extras must include "op"; "update"
     * passes on the progress and refreshes the list, while "over" and "error" are passed on with
     * the URL.
     */
    private class MsgReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, since the receiver was registered without a handler, so the new
         * Handler posts back to the main looper.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // "progress" reads as 0 when the extra is absent, and 0 passes the multiple-of-20
            // check below.
            String op = intent.getExtras().getString("op");
            String type = intent.getExtras().getString("type");
            int progress = intent.getExtras().getInt("progress");
            if (op.equals("update")) {
                handleDownloadProcess(bundle.getString("strId"), progress, type);
                // At 90 percent or more, another refresh runs after 500 ms so the row can catch
                // the finished state.
                if (progress >= 90) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleDownloadStatus();
                        }

                    }, 500);

                }
                // Progress values 0, 20, 40, 60, 80 and 100 each trigger an extra list refresh on
                // top of the one done in handleDownloadProcess.
                if (progress % 20 == 0) {
                    handleDownloadStatus();
                }
            } else if (op.equals("over")) {
                String url = bundle.getString("url");
                handleOver(url, type);
            } else if (op.equals("error")) {
                String url = bundle.getString("url");
                handleError(url, type);
            }
        }
    }


    /**
     * Redraws every row; there is no per-item update.
     */
    private void handleDownloadStatus() {
       if (hearingInfoAdapter!=null){
           hearingInfoAdapter.notifyDataSetChanged();
       }

    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows a non-cancelable dialog. The positive button runs the given listener, which records
     * consent and queues downloads. The negative button only dismisses, so nothing is queued and
     * isUseMobile stays false, and the next download asks again.
     */
    protected void dialog(DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("流量使用提示");
        builder.setMessage("当前网络无Wi-Fi,继续下载会被运营商收取流量费用");
        builder.setCancelable(false);
        builder.setPositiveButton("继续下载", listener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }






}
