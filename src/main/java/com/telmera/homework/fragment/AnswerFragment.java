/*
 * Shows a grade's book catalogue in a paged grid beneath a grid of recently opened books, and
 * opens the answer screen for a tapped book. getMainBooksData sends a signed getBooks request for
 * currentPage and the grade id stored in shared preferences, then appends the results and sets the
 * footer text. Pull-to-refresh and the grade-change broadcast restart from page 1, while reaching
 * the bottom of the scroll view advances the page. History comes from the application cache under
 * AF_HISTORY, moves a tapped book to the front, and is written back after each change and in
 * onDestroy.
 */
package com.telmera.homework.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telmera.homework.R;
import com.telmera.homework.activity.answer.AnswerInfoActivity;
import com.telmera.homework.adapter.BookHistoryAdapter;
import com.telmera.homework.adapter.BookMainAdapter;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.BaseFragment;
import com.telmera.homework.bean.BooksBean;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.param.ThreeParamBean;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.SpUtils;
import com.telmera.homework.utils.TimeUtils;
import com.telmera.homework.view.BottomScrollView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 答案检索模块
 */
public class AnswerFragment extends BaseFragment {

    /**
     * Read from the USER_SELECT_ID preference and sent as the second request parameter, so it must
     * be current before each getMainBooksData call.
     */
    private String mUserSelectIdStr;//用户选择的年级
    private RecyclerView mRecyclerViewMain;
    /**
     * Replaced by each successful catalogue response. Until the first one arrives it stays 0, so a
     * bottom scroll before then shows the no-more-data text.
     */
    private int total_page = 0;
    private int total_size = 0;
    /**
     * Page numbers start at 1. Refresh and the broadcast reset this to 1, a bottom scroll
     * increments it, and a failed page load steps it back so that the same page is requested
     * again.
     */
    private int currentPage = 1;
    private BookHistoryAdapter mBookHistoryAdapter;
    /**
     * This is the same list instance handed to BookHistoryAdapter, so edits here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<BooksBean.ItemsBean> historyBookList = new ArrayList<>();
    /**
     * Backing list of BookMainAdapter; the catalogue click handler indexes it by position, so it
     * must stay the list the adapter shows.
     */
    private final ArrayList<BooksBean.ItemsBean> itemsBeanList = new ArrayList<>();
    private SwipeRefreshLayout srlayout;
    private BookMainAdapter bookMainAdapter = null;
    private View mEmptyView;
    private BroadcastReceiver mBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    BottomScrollView scrollView;
    /**
     * Set when a bottom scroll starts a load and cleared by every response path of
     * getMainBooksData; while it is true, further bottom events are ignored.
     */
    private boolean isUpdate = false;
    //最近一次的列表请求，之前请求的结果不再加入列表
    private Call<BaseCallModel<BooksBean>> mBooksCall;
    private View layUpdate;
    /**
     * Catalogue size after the last getLoadMoreDataByNet response, compared with the server total
     * in loadMoreData.
     */
    private int currentNumber = 0;
    private View mHeadView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_answer;
    }

    @Override
    protected void initView(View view) {
        // The cast expects the whole history list, which is the form every put in this class
        // writes under this key.
        Object o = MyApplication.mCacheManager.getAsObject("AF_HISTORY");
        if (o != null) {
            final ArrayList<BooksBean.ItemsBean> itemsBean = (ArrayList<BooksBean.ItemsBean>) o;
            historyBookList.addAll(itemsBean);
        }
        //获取广播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        //实现广播接收器
        mBroadcastReceiver = new BroadcastReceiver() {
            //更新相关数据以及界面
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the grade on each broadcast so that the refetch below asks for the newly
                // chosen grade.
                mUserSelectIdStr = SpUtils.getString(getActivity(), "USER_SELECT_ID");
                if (bookMainAdapter != null) {
                    //清空数据
                    currentPage = 1;
                    // Clearing first keeps page 1 of the new grade from being appended after the
                    // old grade's books.
                    bookMainAdapter.getData().clear();
                    bookMainAdapter.notifyDataSetChanged();
                }

                //更新界面
                getMainBooksData();
                Log.d("AnswerFragment", "答案模块收到局部广播");
            }
        };
        //注册广播接收器
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("USER_SELECT_CHANGE"));

        mUserSelectIdStr = SpUtils.getString(getActivity(), "USER_SELECT_ID");
        Logger.d("c" + mUserSelectIdStr);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerViewMain = view.findViewById(R.id.recyclerView_main);
        // With nested scrolling off, this grid scrolls with the enclosing BottomScrollView, whose
        // bottom event drives paging.
        mRecyclerViewMain.setNestedScrollingEnabled(false);

        initRecyclerView(recyclerView);

        srlayout = view.findViewById(R.id.srlayout);//下拉刷新
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears and refetches after a 1 s delay; the spinner stops only when a response
                // path of getMainBooksData calls setRefreshing(false).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bookMainAdapter != null) {
                            //清空数据
                            currentPage = 1;
                            bookMainAdapter.getData().clear();
                            bookMainAdapter.notifyDataSetChanged();
                            getMainBooksData();
                        }
                    }
                }, 1000);
            }
        });
        scrollView = view.findViewById(R.id.scrollView);//上拉加载
        layUpdate = view.findViewById(R.id.layUpdate);
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mBookHistoryAdapter = new BookHistoryAdapter(R.layout.item_book_new, historyBookList);
        // Shown instead of history when the history list is empty, through onRefresh and the
        // child-click handler.
        mEmptyView = getLayoutInflater(null).inflate(R.layout.view_empty_answer, (ViewGroup) recyclerView.getParent(), false);

        mHeadView = getLayoutInflater(null).inflate(R.layout.item_head_history_answer, (ViewGroup) mRecyclerViewMain.getParent(), false);
        mBookHistoryAdapter.addHeaderView(mHeadView);
        mBookHistoryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Uses position as a direct index into historyBookList.
                if (historyBookList.size() > 0) {
                    BooksBean.ItemsBean itemsBean = historyBookList.get(position);
                    switch (view.getId()) {
                        case R.id.item_rootView:
                            //弹到列表的首部,如果list里本来就有，用弹到首部的方法
                            if (historyBookList.contains(itemsBean)) {
                                historyBookList.remove(itemsBean);
                            }
                            //将新的分析的书放到首部
                            historyBookList.add(0, itemsBean);
                            //跳转到答案详细界面
                            toAnswerInfoActivity(itemsBean);
                            break;
                        case R.id.item_delete:
                            //先找到列表里的这条数据，删除。
                            String id = itemsBean.getId();
                            // Removes entries whose id matches the tapped book's id.
                            for (int i = 0; i < historyBookList.size(); i++) {
                                BooksBean.ItemsBean bean = historyBookList.get(i);
                                String historyId = bean.getId();
                                if (historyId.equals(id)) {
                                    historyBookList.remove(i);
                                }
                            }
                            //移除布局
                            ViewGroup parent = (ViewGroup) view.getParent();
                            ViewGroup viewGroup = (ViewGroup) parent.getParent();
                            viewGroup.setVisibility(View.GONE);
                            break;
                    }
                }
                mBookHistoryAdapter.notifyDataSetChanged();
                //设置空界面
                if (historyBookList.size() == 0) {//收起来不展示了,防止操作不一致
                    mBookHistoryAdapter.setEmptyView(mEmptyView);
                    ToggleButton toggleButton = mHeadView.findViewById(R.id.toggleButton);
                    toggleButton.setChecked(false);
                }
                // Saved after every tap or delete, so the cache matches the grid.
                MyApplication.mCacheManager.put("AF_HISTORY", historyBookList);
            }
        });

        //设置空界面
        if (historyBookList.size() <= 0) {
            // An empty history gets null data, so the adapter shows no rows.
            mBookHistoryAdapter.setNewData(null);
        } else {
            mBookHistoryAdapter.setNewData(historyBookList);
        }
        recyclerView.setAdapter(mBookHistoryAdapter);
        //刷新数据
        onRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        //将历史bookList全部收起来
        if (mHeadView != null) {
            ToggleButton toggleButton = mHeadView.findViewById(R.id.toggleButton);
            toggleButton.setChecked(false);
            mBookHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void onRefresh() {
        // Shows the empty view for no history; otherwise rebinds the list so that a reordering
        // becomes visible.
        if (historyBookList.size() <= 0) {
            mBookHistoryAdapter.setEmptyView(mEmptyView);
        } else {
            mBookHistoryAdapter.setNewData(historyBookList);
        }
    }

    @Override
    protected void initData() {
        //用户选择的年级id
        mUserSelectIdStr = SpUtils.getString(getActivity(), "USER_SELECT_ID", ":");

        //设置adapter加载数据
        initRecyclerViewMain();
        //网络加载数据
        getMainBooksData();

    }


    @Override
    public void addBroadcast() {

    }


    @Override
    public void removeBroadcast() {

    }

    /**
     * Requests page currentPage for the current grade and appends the items to the catalogue. It
     * resets the footer, the spinner and isUpdate on every path except responses from superseded
     * calls.
     */
    public void getMainBooksData() {

        String timestamp = TimeUtils.getCurrentTime();
        // The request carries the timestamp and an MD5 of a fixed string followed by that
        // timestamp.
        String md5Str = MD5Utils.getMD5String("YOUR_APP_SECRET" + timestamp);

        Gson gson = new Gson();
        // The JSON parameters are "2", the grade id and the page number.
        ThreeParamBean paramBean = new ThreeParamBean("2", mUserSelectIdStr, currentPage);
        String jsonString = gson.toJson(paramBean);

        Call<BaseCallModel<BooksBean>> booksCall = MyApplication.mAPiManager.getBooks("YOUR_ACCESS_KEY_ID",
                timestamp, md5Str, "getBooks", jsonString);
        // Only the newest call is kept. Callbacks for older calls return early, so a refresh that
        // starts a new request discards late pages from the previous one.
        mBooksCall = booksCall;
        booksCall.enqueue(new Callback<BaseCallModel<BooksBean>>() {
            @Override
            public void onResponse(Call<BaseCallModel<BooksBean>> call, Response<BaseCallModel<BooksBean>> response) {
                if (call != mBooksCall) {
                    return;
                }
                // Retrofit gives a null body for non-2xx responses.
                BaseCallModel<BooksBean> baseCallModel = response.body();
                // A null body (HTTP error) is handled as a failure.
                if (baseCallModel != null) {
                    if ("success".equals(baseCallModel.status)) {
                        BooksBean booksBeanList = baseCallModel.content;
                        List<BooksBean.ItemsBean> itemsBeanList = booksBeanList.getItems();
                        // Appends without clearing; callers clear the data before requesting page
                        // 1.
                        bookMainAdapter.addData(itemsBeanList);
                        total_page = booksBeanList.getTotal_page();
                        total_size = booksBeanList.getTotal_size();

                        TextView t = layUpdate.findViewById(R.id.txtFootView);
                        // With total_page 3 the footer reads "no more data" only after page 3
                        // loads; a server answer of 0 pages reads so at once.
                        if (currentPage >= total_page) {
                            t.setText("没有更多数据");
                        } else {
                            t.setText("加载更多");
                        }
                        srlayout.setRefreshing(false);//刷新完成
                        isUpdate = false;
                    } else {
                        // On a non-success status the page number steps back so the next bottom
                        // scroll retries: if page 3 fails, currentPage becomes 2 and the next
                        // scroll asks for 3 again. Page 1 stays 1.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        TextView t = layUpdate.findViewById(R.id.txtFootView);
                        t.setText("请下拉刷新");
                        srlayout.setRefreshing(false);//刷新完成
                        isUpdate = false;
                    }
                } else {
                    // Routed through onFailure with a null throwable, so the page rollback and
                    // footer reset are shared.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<BaseCallModel<BooksBean>> call, Throwable t) {
                if (call != mBooksCall) {
                    return;
                }
                if (currentPage > 1) {
                    currentPage--;
                }
                TextView t1 = layUpdate.findViewById(R.id.txtFootView);
                t1.setText("请下拉刷新");
                srlayout.setRefreshing(false);//刷新完成
                isUpdate = false;
            }
        });
    }

    private void initRecyclerViewMain() {
        bookMainAdapter = new BookMainAdapter(R.layout.item_book, itemsBeanList);
        mRecyclerViewMain.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bookMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Position is taken as an index into itemsBeanList.
                BooksBean.ItemsBean itemsBean = itemsBeanList.get(position);//当前列表的book
                Log.d("AnswerFragment", itemsBean.toString());
                //先找到历史列表里有重复，然后删掉，再将新的放到首部
                String id = itemsBean.getId();
                // Drops any earlier copy of this book, matched by id, before it is reinserted at
                // the front.
                for (int i = 0; i < historyBookList.size(); i++) {
                    BooksBean.ItemsBean bean = historyBookList.get(i);
                    String historyId = bean.getId();
                    if (historyId.equals(id)) {
                        historyBookList.remove(i);
                    }
                }

                //将新的分析的书放到首部
                historyBookList.add(0, itemsBean);
                //如果超过6本，删除最后一本
                int size = historyBookList.size();
                // History holds at most six books before this insert. A seventh, new book pushes
                // the oldest one at index 6 out. A book already present leaves the size unchanged.
                if (size == 7) {
                    historyBookList.remove(6);
                }
                //跳转到答案详细界面
                toAnswerInfoActivity(itemsBean);
                // Rebinds the history grid so that the new order appears on return.
                onRefresh();
                MyApplication.mCacheManager.put("AF_HISTORY", historyBookList);
            }
        });
        mRecyclerViewMain.setAdapter(bookMainAdapter);
        //添加头布局
        View headView = getLayoutInflater(null).inflate(R.layout.item_head_all_answer, (ViewGroup) mRecyclerViewMain.getParent(), false);
        bookMainAdapter.addHeaderView(headView);
        scrollView.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom, int scrollY) {
                Log.e("SCROLLVIEW", isBottom + "");
                if (isBottom) {
                    //发送网络请求更新界面
                    if (!isUpdate) {
                        final TextView t = layUpdate.findViewById(R.id.txtFootView);
                        isUpdate = true;
                        t.setText("加载中...");
                        // Checks the page count after a 1 s delay. With total_page 3 and
                        // currentPage 3 it shows no-more-data and sends nothing.
                        mRecyclerViewMain.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentPage >= total_page) {
                                    t.setText("没有更多数据");

                                } else {
                                    // The page is incremented before the request; the failure
                                    // paths step it back.
                                    currentPage++;
                                    getMainBooksData();
                                    t.setText("加载中...");
                                }
                            }
                        }, 1000);

                    }
                }
            }
        });
    }

    private void toAnswerInfoActivity(BooksBean.ItemsBean itemsBean) {
        List<String> category = itemsBean.getCategory();
        String firstClass = "";
        String secondClass = "";
        // Category text is appended only when there are exactly two entries. Name "Math" with
        // ["G3", "V1"] passes "MathG3V1"; any other count passes the name alone.
        if (category.size() == 2) {
            firstClass = category.get(0);
            secondClass = category.get(1);
        }
        Intent intent = new Intent(getActivity(), AnswerInfoActivity.class);
        //点击书城请求到的书的信息
        intent.putExtra("BOOK_INFO_ID", itemsBean.getId());
        intent.putExtra("BOOK_INFO_NAME", itemsBean.getName() + firstClass + secondClass);
        intent.putExtra("BOOK_COVER_URL", itemsBean.getCover());
        startActivity(intent);
    }


    /**
     * 加载更多的数据
     */
    private void loadMoreData(final BookMainAdapter bookMainAdapter, BooksBean booksBeanList) {
        final int PAGE_SIZE = 20;
        // A first load under 20 items ends paging at once. Paging also ends once currentNumber
        // reaches the server total; otherwise the next page is fetched.
        if (bookMainAdapter.getData().size() < PAGE_SIZE) {
            bookMainAdapter.loadMoreEnd(true);
        } else {
            if (currentNumber >= booksBeanList.getTotal_size()) {
                //数据全部加载完毕
                bookMainAdapter.loadMoreEnd(false);
            } else {
                getLoadMoreDataByNet(bookMainAdapter);
            }
        }
    }

    /**
     * Advances currentPage and appends the next page. This call is not stored in mBooksCall, so
     * its results are never discarded as stale.
     */
    public void getLoadMoreDataByNet(final BookMainAdapter bookMainAdapter) {
        //加载下一页
        currentPage++;

        String timestamp = TimeUtils.getCurrentTime();
        String md5Str = MD5Utils.getMD5String("YOUR_APP_SECRET" + timestamp);

        Gson gson = new Gson();
        ThreeParamBean paramBean = new ThreeParamBean("2", mUserSelectIdStr, currentPage);
        String jsonString = gson.toJson(paramBean);

        Call<BaseCallModel<BooksBean>> booksCall = MyApplication.mAPiManager.getBooks("YOUR_ACCESS_KEY_ID",
                timestamp, md5Str, "getBooks", jsonString);
        booksCall.enqueue(new Callback<BaseCallModel<BooksBean>>() {
            @Override
            public void onResponse(Call<BaseCallModel<BooksBean>> call, Response<BaseCallModel<BooksBean>> response) {
                BaseCallModel<BooksBean> baseCallModel = response.body();
                if (baseCallModel != null) {
                    if ("success".equals(baseCallModel.status)) {
                        BooksBean booksBeanList = baseCallModel.content;
                        List<BooksBean.ItemsBean> itemsBeanList = booksBeanList.getItems();
                        bookMainAdapter.addData(itemsBeanList);
                    }
                    // Recorded even when the status is not success, as long as a body arrived.
                    currentNumber = bookMainAdapter.getData().size();
                    bookMainAdapter.loadMoreComplete();
                }

            }

            @Override
            public void onFailure(Call<BaseCallModel<BooksBean>> call, Throwable t) {
                // Marks the load as failed without stepping currentPage back.
                bookMainAdapter.loadMoreFail();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Saves history once more before the fragment goes away.
        MyApplication.mCacheManager.put("AF_HISTORY", historyBookList);
        //注销广播接收器
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void setCanRefresh(boolean flag) {

    }


    @Override
    public void refresh() {
    }

    @Override
    public void home() {
    }

}
