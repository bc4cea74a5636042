/*
 * Shows the answer sheets of one book, whose id, name and cover URL arrive as intent extras, and
 * manages downloading their PDFs. initData fetches the list and initRecyclerView binds it. Tapping
 * a row opens a cached PDF in ShowPdfActivity or queues a download; the download-all button queues
 * every row. Downloads go through the static DataPool.downloadingAnswerInfos list, used as a
 * queue: downLoadPdfV2 appends and starts KgwDownloadService only when the list was empty, and
 * broadcasts received by MsgReceiver report progress, completion or error to the handle methods,
 * which update entries, drop finished ones and start the new head. On mobile data a confirmation
 * dialog appears until the user accepts once, which sets MyApplication.isUseMobile.
 */
package com.telmera.homework.activity.answer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.telmera.homework.R;
import com.telmera.homework.adapter.AnswerInfoAdapter;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.ToolBarBaseActivity;
import com.telmera.homework.bean.BookAnswerBean;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.param.ParamBookId;
import com.telmera.homework.utils.DataPool;
import com.telmera.homework.utils.GlideUtil;
import com.telmera.homework.utils.KgwDownloadService;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.NetWorkUtils;
import com.telmera.homework.utils.TimeUtils;
import com.telmera.homework.utils.UrlUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AnswerInfoActivity extends ToolBarBaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Null until the answer list has loaded; the download-all click and the refresh paths check it
     * before use.
     */
    AnswerInfoAdapter answerInfoAdapter = null;
    /**
     * Row tapped last. The mobile-data dialog callbacks read this field when the user accepts, so
     * they act on whichever row was tapped most recently.
     */
    private BookAnswerBean mBookAnswerBean;
    /**
     * Registered in init and unregistered in onDestroy, so it receives download events only while
     * this screen exists.
     */
    private MsgReceiver msgRecvier;
    /**
     * The activity itself, used as the Context inside anonymous listeners where this would mean
     * the listener.
     */
    Activity self;
    /**
     * Cover URL, forwarded to ShowPdfActivity when a PDF is opened.
     */
    String book_url = "";

    @Override
    protected int getContentView() {
        return R.layout.activity_answer_info;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(msgRecvier);
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        self = this;
        Intent intent = getIntent();
        // A missing or empty id skips loading, which leaves the list empty and makes the
        // download-all button do nothing.
        String book_id = intent.getStringExtra("BOOK_INFO_ID");
        String book_name = intent.getStringExtra("BOOK_INFO_NAME");
        book_url = intent.getStringExtra("BOOK_COVER_URL");
        msgRecvier = new MsgReceiver();
        IntentFilter filter = new IntentFilter();
        // MsgReceiver reads op, type, progress and strId or url from broadcasts sent with this
        // action.
        filter.addAction("android.intent.action.DOWNLOADING_MSG_RECEIVER");
        registerReceiver(msgRecvier, filter);
        setToolBarTitle(R.string.answer);
        setButtonIvRight(R.drawable.icon_share);
        setButtonTvLeft(R.string.invisible, R.drawable.arrow_back);
        setToolBarOnClickEvent(new onButtonClickLister() {
            @Override
            public void onLeftButtonClick() {
                finish();
            }

            @Override
            public void onRightButtonClick() {
                shareBySystem();
            }
        });
        ImageView bookCover = findViewById(R.id.imageView);
        TextView bookTitle = findViewById(R.id.textView);
        ImageView downAll = findViewById(R.id.item_imageView);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // A missing name is shown as a blank title.
        if (TextUtils.isEmpty(book_name)) {
            book_name = "";
        }
        bookTitle.setText(book_name);
        GlideUtil.loadImage(book_url, bookCover);
        if (!TextUtils.isEmpty(book_id))
            initData(book_id);
        downAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the list has not been loaded yet
                if (answerInfoAdapter == null) {
                    return;
                }
                // Mobile data without earlier consent asks first, and accepting sets the app-wide
                // flag so later downloads go ahead without asking. With no connection at all,
                // neither branch runs and nothing happens.
                if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MyApplication.isUseMobile = true;
                            List<BookAnswerBean> beans = answerInfoAdapter.getData();
                            // Each row goes through downLoadPdfV2, which returns early for files
                            // already in Download or Tmp and for entries already marked as
                            // downloading.
                            for (BookAnswerBean f : beans){
                                final String pdf = f.getPdf();
                                final String formatUrl = UrlUtils.encodeUrlWithChinese(pdf);
                                downLoadPdfV2(formatUrl, "", f);
                            }
                        }
                    };
                    dialog(listener);
                } else if (NetWorkUtils.isNetworkConnected(self)) {
                    List<BookAnswerBean> beans = answerInfoAdapter.getData();
                    for (BookAnswerBean f : beans){
                        final String pdf = f.getPdf();
                        final String formatUrl = UrlUtils.encodeUrlWithChinese(pdf);
                        downLoadPdfV2(formatUrl, "", f);
                    }
                }
            }
        });
    }

    /**
     * Signs the request with the same MD5-of-time scheme as the other calls. Only a success reply
     * builds the list; a failure or any other status leaves the screen empty and shows no message.
     */
    private void initData(String bookId) {
        String time = TimeUtils.getCurrentTime();
        String md5String = MD5Utils.getMD5String("7234789234879" + time);
        Gson gson = new Gson();
        ParamBookId paramBean = new ParamBookId(bookId);
        String jsonString = gson.toJson(paramBean);
        final Call<BaseCallModel<List<BookAnswerBean>>> answerCall = MyApplication.mAPiManager.getAnswer("d1mC9HH9", time, md5String, "getAnswer", jsonString);
        answerCall.enqueue(new retrofit2.Callback<BaseCallModel<List<BookAnswerBean>>>() {
                        @Override
                        public void onResponse(Call<BaseCallModel<List<BookAnswerBean>>> call, Response<BaseCallModel<List<BookAnswerBean>>> response) {
                            BaseCallModel<List<BookAnswerBean>> baseCallModel = response.body();
                            if (baseCallModel != null) {
                                if ("success".equals(baseCallModel.status)) {
                                    List<BookAnswerBean> bookAnswerBeanList = baseCallModel.content;
                                    initRecyclerView(bookAnswerBeanList);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseCallModel<List<BookAnswerBean>>> call, Throwable t) {
                        }
                    });
    }

    /**
     * Item clicks only log. The handled child clicks come from the row root and the status icon.
     */
    private void initRecyclerView(final List<BookAnswerBean> bookAnswerBeanList) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        answerInfoAdapter = new AnswerInfoAdapter(R.layout.item_answer_info, bookAnswerBeanList);
        answerInfoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d("TAG", "onItemClick: ");
            }
        });
        answerInfoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both views share the row's PDF URL, encoded by UrlUtils.encodeUrlWithChinese;
                // that encoded string is the key the download queue matches on.
                mBookAnswerBean = bookAnswerBeanList.get(position);
                final String pdf = mBookAnswerBean.getPdf();
                final String formatUrl = UrlUtils.encodeUrlWithChinese(pdf);
                switch (view.getId()) {
                    case R.id.item_rootView:
                        // Only the Download directory counts as finished here. A file still in Tmp
                        // leads to downLoadPdfV2, which returns at once when it finds that file.
                        if (checkFile(mBookAnswerBean)) {
                            // The name is the last path segment of the raw URL, e.g.
                            // ".../books/unit1.pdf" gives "unit1.pdf"; a URL with no slash keeps
                            // the whole string, because lastIndexOf returns -1 and substring then
                            // starts at 0.
                            String filename = mBookAnswerBean.getPdf().substring(mBookAnswerBean.getPdf().lastIndexOf("/") + 1);
                            File filesDir = getExternalFilesDir("Download");
                            Log.d("AnswerInfoActivity", filesDir + File.separator + filename);
                            Intent intent = new Intent(AnswerInfoActivity.this, ShowPdfActivity.class);
                            intent.putExtra("BOOK_NAME", mBookAnswerBean.getName());
                            intent.putExtra("PDF_URL", filesDir + File.separator + filename);
                            intent.putExtra("BOOK_COVER_URL", book_url);
                            intent.putExtra("BOOK_URL", mBookAnswerBean.getPdf());
                            startActivity(intent);
                        } else {
                            if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MyApplication.isUseMobile = true;
                                        downLoadPdfV2(formatUrl, "", mBookAnswerBean);
                                    }
                                };
                                dialog(listener);
                            } else if (NetWorkUtils.isNetworkConnected(self)) {
                                downLoadPdfV2(formatUrl, "", mBookAnswerBean);
                            }
                        }
                        break;
                    // The status icon skips the checkFile test and always goes to download,
                    // leaving the existence checks to downLoadPdfV2.
                    case R.id.item_iv_status:
                        if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MyApplication.isUseMobile = true;
                                    downLoadPdfV2(formatUrl, "", mBookAnswerBean);
                                }
                            };
                            dialog(listener);
                        } else if (NetWorkUtils.isNetworkConnected(self)) {
                            downLoadPdfV2(formatUrl, "", mBookAnswerBean);
                        }
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(answerInfoAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
    }
    /**
     * Queues one PDF. It returns early when the file is already in Download or Tmp, or when an
     * unfinished entry with the same URL is already downloading; otherwise it appends a new entry
     * whose filePath points at the Tmp location.
     */
    private long downLoadPdfV2(String formatUrl, String title, BookAnswerBean bookAnswerBean) {
        String filename = bookAnswerBean.getPdf().substring(bookAnswerBean.getPdf().lastIndexOf("/") + 1);
        File filesDir = getExternalFilesDir("Download");
        File file = new File(filesDir + File.separator + filename);
        Log.d("AnswerInfoActivity", filesDir + File.separator + filename);
        if (file.exists()) {
            return 1;
        }
        filesDir = getExternalFilesDir("Tmp");
        file = new File(filesDir + File.separator + filename);
        if (file.exists()) {
            return 1;
        }
        DataPool dataPool = new DataPool();
        // MyStoreMusic is an inner class, so it needs a DataPool instance. The entry uses the
        // encoded URL as both downloadUrl and strId, with type 0.
        DataPool.MyStoreMusic info = dataPool.new MyStoreMusic();
        info.fileName = filename;
        info.percent = "0";
        info.downloading = true;
        info.downloaded = false;
        info.downloadUrl = formatUrl;
        info.strId = formatUrl;
        info.filePath = file.getAbsolutePath();
        info.type = 0;
        // An unfinished entry with the same URL that is already downloading ends the call; one
        // that is not yet downloading is marked as downloading, the loop stops, and the new entry
        // is still appended below.
        for (DataPool.MyStoreMusic f : DataPool.downloadingAnswerInfos) {
            if (f.downloadUrl.equals(formatUrl)) {
                if (!f.downloaded) {
                    if (f.downloading) {
                        return 1;
                    } else {
                        f.downloading = true;
                        break;
                    }
                }
            }
        }
        DataPool.downloadingAnswerInfos.add(info);
        // A size of 1 means the queue was empty, so this call starts the service. For example,
        // download-all over three rows starts only the first; the others start one by one as
        // handleOver or handleError move the queue on.
        if (DataPool.downloadingAnswerInfos.size() == 1) {
            Intent intent = new Intent(this, KgwDownloadService.class);
            intent.putExtra("op", "start");
            intent.putExtra("url", formatUrl);
            intent.putExtra("musicName", filename);
            intent.putExtra("type", "0");
            startService(intent);
        }
        return 1;
    }
    /**
     * Events whose type contains "1" are ignored, so the type "0" entries queued here are handled.
     * The failed entry is removed from both lists, and break stops the for-each right after the
     * removal, before the iterator advances over the changed list. The new head is then marked and
     * started.
     */
    public void handleError(String url, String type) {
        if (type.contains("1"))
            return;
        for (DataPool.MyStoreMusic f : DataPool.downloadingAnswerInfos) {
            if (f.downloadUrl.equals(url)) {
                f.downloaded = false;
                f.downloading = false;
                DataPool.downloadingAnswerInfos.remove(f);
                DataPool.musicInfoList.remove(f);
                if (answerInfoAdapter != null) {
                    //adapter.notifyDataSetChanged() 用于刷新所有可见的列表项
                    answerInfoAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        if (DataPool.downloadingAnswerInfos.size() > 0) {
            DataPool.downloadingAnswerInfos.get(0).downloading = true;
            rqDownload(DataPool.downloadingAnswerInfos.get(0));
        }
    }
    /**
     * The completed entry is removed first, so get(0) afterwards is the next waiting file; the
     * list is refreshed before that file starts.
     */
    public void handleOver(String url, String type) {
        if (type.contains("1"))
            return;
        for (DataPool.MyStoreMusic f : DataPool.downloadingAnswerInfos) {
            if (f.downloadUrl.equals(url)) {
                f.downloaded = true;
                f.downloading = false;
                DataPool.downloadingAnswerInfos.remove(f);
                break;
            }
        }
        handleDownloadStatus();
        if (DataPool.downloadingAnswerInfos.size() > 0) {
            DataPool.downloadingAnswerInfos.get(0).downloading = true;
            rqDownload(DataPool.downloadingAnswerInfos.get(0));
        }
    }
    /**
     * Only an entry that is downloading and matches strId is updated. Its percent is stored as
     * text, e.g. progress 45 becomes "45", and the first match ends the scan.
     */
    public void handleDownloadProcess(String strId, int process, String type) {
        for (DataPool.MyStoreMusic f : DataPool.downloadingAnswerInfos) {
            if (f.downloading) {
                if (f.downloadUrl.equals(strId)) {
                    f.percent = "";
                    f.percent += process;//下载进度
                    if (answerInfoAdapter != null) {
                        answerInfoAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }
    /**
     * Starts the service for a queued entry, passing its type as text, e.g. 0 becomes "0".
     */
    private void rqDownload(DataPool.MyStoreMusic info) {
        Intent intent = new Intent(this, KgwDownloadService.class);
        intent.putExtra("op", "start");
        intent.putExtra("url", info.downloadUrl);
        intent.putExtra("musicName", info.fileName);
        intent.putExtra("type", String.valueOf(info.type));
        startService(intent);
    }
    private void handleDownloadStatus() {
        if (answerInfoAdapter != null) {
            answerInfoAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Same file-name rule as downLoadPdfV2, but it checks the Download directory only.
     */
    private boolean checkFile(BookAnswerBean bookAnswerBean) {
        String filename = bookAnswerBean.getPdf().substring(bookAnswerBean.getPdf().lastIndexOf("/") + 1);
        File filesDir = getExternalFilesDir("Download");
        File file = new File(filesDir + File.separator + filename);
        return file.exists();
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
     * Back cannot dismiss it. Cancel only closes the dialog and leaves isUseMobile false, so the
     * next attempt asks again.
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
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Dispatches on op. The intent must carry extras with an op value, or the lookups here throw.
     */
    private class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String op = intent.getExtras().getString("op");
            String type = intent.getExtras().getString("type");
            int progress = intent.getExtras().getInt("progress");
            if (op.equals("update")) {
                handleDownloadProcess(bundle.getString("strId"), progress, type);
                // From 90 percent on, a refresh is also posted 500 ms later. Every multiple of 20,
                // including 0 and 100, refreshes at once, on top of the refresh
                // handleDownloadProcess already made for a matching entry.
                if (progress >= 90) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleDownloadStatus();
                        }
                    }, 500);
                }
                if (progress % 20 == 0) {
                    handleDownloadStatus();
                }
            } else if (op.equals("over")) {
                // Completion and error events carry their key as url, while progress events use
                // strId.
                String url = bundle.getString("url");
                handleOver(url, type);
            } else if (op.equals("error")) {
                String url = bundle.getString("url");
                handleError(url, type);
            }
        }
    }
}
