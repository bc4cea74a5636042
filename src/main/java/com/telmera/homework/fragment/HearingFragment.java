/*
 * Builds a listening screen with three parts: a banner of slides, a grid of up to six recently
 * opened books, and a paged grid of books loaded from the getBooks call. initData reads the cached
 * history under "HF_HISTORY", asks for slides, builds the main grid and then requests its first
 * page. Scrolling to the bottom of the outer BottomScrollView asks for the next page, and pulling
 * to refresh or a "USER_SELECT_CHANGE" broadcast clears the grid and starts again from page 1. The
 * fields currentPage, total_page and isUpdate are shared by these paths, and mBooksCall makes sure
 * only the latest request changes the grid. The history list is saved back to the cache whenever
 * it changes and in onDestroy.
 */
package com.telmera.homework.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telmera.homework.R;
import com.telmera.homework.activity.Html5Activity;
import com.telmera.homework.activity.hearing.HearingInfoActivity;
import com.telmera.homework.adapter.BookHistoryAdapter;
import com.telmera.homework.adapter.BookMainAdapter;
import com.telmera.homework.base.BaseBannerViewHolder;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.BaseFragment;
import com.telmera.homework.bean.BooksBean;
import com.telmera.homework.bean.SlideBean;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.param.ParamType;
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

public class HearingFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewMain;
    private ConvenientBanner mBanner;
    private SwipeRefreshLayout srlayout;
    /**
     * The page to request next. It starts at 1, is raised before a request for the next page, and
     * is lowered again when that request fails.
     */
    private int currentPage = 1;
    /**
     * The page count from the last successful getBooks response. Both the footer text and the
     * bottom-scroll handler compare currentPage against it.
     */
    private int total_page = 0;
    private int total_size = 0;
    private View mEmptyView;
    private View mHeadView;
    private BookHistoryAdapter mBookHistoryAdapter;
    /**
     * Recently opened books, newest first. The main grid's click handler keeps it at six entries,
     * and it is saved under "HF_HISTORY" after each change.
     */
    private ArrayList<BooksBean.ItemsBean> historyBookList = new ArrayList<>();
    private final ArrayList<BooksBean.ItemsBean>    itemsBeanList = new ArrayList<>();//主界面数据list
    private BookMainAdapter bookMainAdapter = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver     mBroadcastReceiver;
    /**
     * The stored user selection, sent as the second field of every getBooks request. It is read
     * again when the selection-change broadcast arrives.
     */
    private          String mUserSelectIdStr;
    BottomScrollView scrollView;
    private View     layUpdate;
    /**
     * Set while a bottom-scroll load is pending, so repeated bottom events do not start more
     * requests. The getMainBooksData callbacks reset it.
     */
    private boolean isUpdate       = false;
    //最近一次的列表请求，之前请求的结果不再加入列表
    private Call<BaseCallModel<BooksBean>> mBooksCall;
    /**
     * Item count after the last getLoadMoreDataByNet response. loadMoreData compares it with the
     * total size.
     */
    private int     currentNumber  = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_hearing;
    }

    /**
     * Registers one local receiver for two actions, looks up the views, and arms pull-to-refresh.
     * scrollView is set here because initRecyclerViewMain, called later from initData, attaches
     * its listener to it.
     */
    @Override
    protected void initView(View view) {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                // The receiver is only registered for the two actions handled below, so act is one
                // of them.
                switch (act) {
                    case "USER_SELECT_CHANGE":
                        // The selection is read again so that the request below sends the new
                        // value.
                        mUserSelectIdStr = SpUtils.getString(getActivity(), "USER_SELECT_ID");
                        if (bookMainAdapter != null) {
                            // Resets to page 1 and clears the old rows, so the new selection's
                            // first page does not end up after pages from the previous selection.
                            currentPage = 1;
                            bookMainAdapter.getData().clear();
                            bookMainAdapter.notifyDataSetChanged();
                        }
                        getMainBooksData();
                        break;
                    case "USER_SELECT_MP3_BOOK_CHANGE":
                        if (mBookHistoryAdapter != null) {
                            mBookHistoryAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
        // The same receiver object is registered under both filters, and onDestroy unregisters it
        // once.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("USER_SELECT_CHANGE"));  //用户选择更改
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("USER_SELECT_MP3_BOOK_CHANGE"));  //用户课本选择更改

        // When no selection is stored, ":" is sent as the selection field.
        mUserSelectIdStr = SpUtils.getString(getActivity(), "USER_SELECT_ID", ":");
        Logger.d("听力模块读取的" + mUserSelectIdStr);
        mBanner = view.findViewById(R.id.convenientBanner);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerViewMain = view.findViewById(R.id.recyclerView_main);
        // Nested scrolling is turned off on both grids so that they move with the enclosing
        // BottomScrollView, whose bottom event drives paging.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerViewMain.setNestedScrollingEnabled(false);
        srlayout = view.findViewById(R.id.srlayout);
        srlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the thread running onRefresh. The reload runs after
                // one second and starts again from page 1 with an empty grid.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bookMainAdapter != null) {
                            currentPage = 1;
                            bookMainAdapter.getData().clear();
                            bookMainAdapter.notifyDataSetChanged();
                            getMainBooksData();
                        }
                    }
                }, 1000);
            }
        });
        scrollView = view.findViewById(R.id.scrollView);
        layUpdate = view.findViewById(R.id.layUpdate);
    }

    @Override
    protected void initData() {
        mUserSelectIdStr = SpUtils.getString(getActivity(), "USER_SELECT_ID", ":");
        // The cached history may be null when nothing has been stored yet.
        ArrayList<BooksBean.ItemsBean> cachedHistory =
                (ArrayList<BooksBean.ItemsBean>) MyApplication.mCacheManager.getAsObject("HF_HISTORY");
        if(cachedHistory != null){
            historyBookList.addAll(cachedHistory);
        }
        // The order matters. The main adapter must exist before getMainBooksData's callback calls
        // addData on it, and the history list must be filled before initRecyclerView binds it.
        getSlideData();
        initRecyclerViewMain();
        getMainBooksData(); //请求下方列表数据
        initRecyclerView(mRecyclerView);    //历史列表
    }

    /**
     * These overrides do nothing. The receiver is registered in initView and unregistered in
     * onDestroy.
     */
    @Override
    public void addBroadcast() {

    }

    @Override
    public void removeBroadcast() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void home() {

    }

    @Override
    public void setCanRefresh(boolean bool) {

    }

    /**
     * Sends getBooks with the time, an MD5 signature over a fixed prefix plus that time, and a
     * JSON body of ThreeParamBean("1", selection, currentPage). On success it appends the page and
     * updates the footer. On failure or a non-success status it steps currentPage back so the same
     * page is asked for again.
     */
    public void getMainBooksData() {
        String time = TimeUtils.getCurrentTime();
        String md5String = MD5Utils.getMD5String("YOUR_SIGN_SECRET" + time);

        Gson gson = new Gson();
        ThreeParamBean paramBean = new ThreeParamBean("1", mUserSelectIdStr, currentPage);
        String jsonString = gson.toJson(paramBean);

        Call<BaseCallModel<BooksBean>> booksCall = MyApplication.mAPiManager.getBooks("YOUR_APP_ID", time, md5String, "getBooks", jsonString);
        // The new call is stored before it is enqueued, so callbacks of older calls fail the
        // identity check below and return. For example, if a pull-to-refresh starts while page 3
        // is still loading, the page 3 rows are dropped.
        mBooksCall = booksCall;
        booksCall.enqueue(new Callback<BaseCallModel<BooksBean>>() {
            @Override
            public void onResponse(Call<BaseCallModel<BooksBean>> call, Response<BaseCallModel<BooksBean>> response) {
                if (call != mBooksCall) {
                    return;
                }
                BaseCallModel<BooksBean> baseCallModel = response.body();
                // A null body (HTTP error) is handled as a failure.
                if (baseCallModel != null) {
                    String status = baseCallModel.status;
                    if ("success".equals(status)) {
                        BooksBean booksBeanList = baseCallModel.content;
                        // This local variable hides the field of the same name and holds only this
                        // response's items.
                        List<BooksBean.ItemsBean> itemsBeanList = booksBeanList.getItems();
                        // addData appends to the end of the grid, which is why the reset paths
                        // clear the data before asking for page 1.
                        bookMainAdapter.addData(itemsBeanList);
                        total_page = booksBeanList.getTotal_page();
                        total_size = booksBeanList.getTotal_size();

                        // Example: with currentPage 2 and total_page 3 the footer offers to load
                        // more, and with currentPage 3 it reports that there is no more data.
                        final TextView t = layUpdate.findViewById(R.id.txtFootView);
                        // If total_page is 0, for example on an empty result, the footer reads
                        // "no more data" too.
                        if (currentPage >= total_page) {
                            t.setText("没有更多数据");
                        } else {
                            t.setText("加载更多");
                        }
                        srlayout.setRefreshing(false);
                        isUpdate = false;
                    } else {
                        // If page 1 fails it stays at 1, and a later page drops back one so the
                        // next scroll retries it.
                        if (currentPage > 1) currentPage--;
                        TextView t = layUpdate.findViewById(R.id.txtFootView);
                        t.setText("请下拉刷新");
                        srlayout.setRefreshing(false);
                        isUpdate = false;
                    }
                } else {
                    // Reuses the failure path. onFailure never reads the Throwable, so passing
                    // null is harmless there.
                    onFailure(call, null);
                }

            }

            @Override
            public void onFailure(Call<BaseCallModel<BooksBean>> call, Throwable t) {
                if (call != mBooksCall) {
                    return;
                }
                if (currentPage > 1) currentPage--;
                TextView tx = layUpdate.findViewById(R.id.txtFootView);
                tx.setText("请下拉刷新");
                srlayout.setRefreshing(false);
                isUpdate = false;
            }
        });
    }

    /**
     * Builds the three-column main grid with a header and wires the item click to history and
     * navigation. It also adds the bottom-scroll listener that drives paging.
     */
    private void initRecyclerViewMain() {

        bookMainAdapter = new BookMainAdapter(R.layout.item_book, itemsBeanList);
        mRecyclerViewMain.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bookMainAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from itemsBeanList, the list handed to BookMainAdapter when it
                // was built.
                BooksBean.ItemsBean itemsBean = itemsBeanList.get(position);
                String id = itemsBean.getId();

                //将历史列表中的相同数据移除，添加新数据到顶部
                for (int i = 0; i < historyBookList.size(); i++) {
                    BooksBean.ItemsBean bean = historyBookList.get(i);
                    String historyId = bean.getId();
                    if (historyId.equals(id)) {
                        historyBookList.remove(i);
                    }
                }

                historyBookList.add(0, itemsBean);
                // Example: with six entries and a book not yet in the list, the insert makes
                // seven, and the oldest entry at index 6 is dropped.
                if (historyBookList.size() == 7) {  //历史记录最多6条
                    historyBookList.remove(6);
                }
                String s = itemsBean.toString();
                Log.d("AnswerFragment", s);

                // Opens the details screen, then rebinds the history grid and saves the list so
                // the move to the head lasts.
                toHearingInfoActivity(itemsBean);     //跳转听力详情
                onRefresh();
                MyApplication.mCacheManager.put("HF_HISTORY", historyBookList);    //数据缓存
            }
        });
        //底部滚动
        scrollView.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {
            @Override
            public void onScrollBottomListener(boolean isBottom, int scrollY) {
                Log.e("SCROLLVIEW", isBottom + " : " + scrollY);
                // Only the first bottom event starts a load. isUpdate stays set until a
                // getMainBooksData callback clears it.
                if (isBottom && !isUpdate) {
                    final TextView t = layUpdate.findViewById(R.id.txtFootView);
                    isUpdate = true;
                    t.setText("加载中...");
                    // After a one-second delay, either the footer reports the last page or
                    // currentPage is raised and that page is requested.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage >= total_page) {
                                t.setText("没有更多数据");
                            } else {
                                currentPage++;
                                getMainBooksData();
                                t.setText("加载中...");
                            }
                        }
                    }, 1000);
                }
            }
        });

        mRecyclerViewMain.setAdapter(bookMainAdapter);

        // The parent is passed only for layout parameters, and the header is added to the adapter
        // rather than attached to the parent.
        View headView = getLayoutInflater(null).inflate(R.layout.item_head_all_hearing, (ViewGroup) mRecyclerViewMain.getParent(), false);
        bookMainAdapter.addHeaderView(headView);
    }

    /**
     * The title passed on is the name followed by the categories. Example: name "X" with
     * categories ["A","B"] gives "XAB", and ["A"] gives "XA". Any other size, including three or
     * more, adds nothing.
     */
    private void toHearingInfoActivity(BooksBean.ItemsBean itemsBean) {
        List<String> category = itemsBean.getCategory();
        String firstClass = "";
        String secondClass = "";
        if (category.size() == 2) {
            firstClass = category.get(0);
            secondClass = category.get(1);
        } else if (category.size() == 1) {
            firstClass = category.get(0);
            secondClass = "";
        } else {
            firstClass = "";
            secondClass = "";
        }
        Intent intent = new Intent(getActivity(), HearingInfoActivity.class);
        intent.putExtra("BOOK_INFO_ID", itemsBean.getId());
        intent.putExtra("BOOK_INFO_NAME", itemsBean.getName() + firstClass + secondClass);
        startActivity(intent);
    }

    /**
     * Builds the three-column history grid with a header that holds a toggle and an empty view.
     * Item clicks either reopen a book, moving it to the head, or delete it.
     */
    private void initRecyclerView(RecyclerView recyclerView) {

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mBookHistoryAdapter = new BookHistoryAdapter(R.layout.item_book_new, historyBookList);
        mEmptyView = getLayoutInflater(null).inflate(R.layout.view_empty_hearing, (ViewGroup) recyclerView.getParent(), false);
        mHeadView = getLayoutInflater(null).inflate(R.layout.item_head_history_hearing, (ViewGroup) mRecyclerViewMain.getParent(), false);
        mBookHistoryAdapter.addHeaderView(mHeadView);

        mBookHistoryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                BooksBean.ItemsBean itemsBean = historyBookList.get(position);
                switch (view.getId()) {
                    // The clicked book is removed by equals and inserted at index 0, so the list
                    // keeps its size and the book moves to the head.
                    case R.id.item_rootView:
                        if (historyBookList.contains(itemsBean)) {
                            historyBookList.remove(itemsBean);
                        }
                        historyBookList.add(0, itemsBean);
                        toHearingInfoActivity(itemsBean);     //跳转听力详情
                        break;
                    // Removes entries matching the id, then hides the row's root view, which is
                    // the grandparent of the delete button.
                    case R.id.item_delete:
                        String id = itemsBean.getId();
                        for (int i = 0; i < historyBookList.size(); i++) {
                            BooksBean.ItemsBean bean = historyBookList.get(i);
                            String historyId = bean.getId();
                            if (historyId.equals(id)) {
                                historyBookList.remove(i);
                            }
                        }
                        ViewGroup parent = (ViewGroup) view.getParent();
                        ViewGroup itemRootView = (ViewGroup) parent.getParent();
                        itemRootView.setVisibility(View.GONE);
                        break;
                }
                mBookHistoryAdapter.notifyDataSetChanged();
                // When the last entry is gone, the empty view is shown and the header toggle is
                // unchecked.
                if (historyBookList.size() == 0) {
                    mBookHistoryAdapter.setEmptyView(mEmptyView);
                    ToggleButton toggleButton = mHeadView.findViewById(R.id.toggleButton);
                    toggleButton.setChecked(false);
                }
                MyApplication.mCacheManager.put("HF_HISTORY", historyBookList);    //数据缓存
            }
        });
        // Binds the cached list, or none if it is empty. The onRefresh call below then sets the
        // empty view for that case.
        if (historyBookList.size() <= 0) {
            mBookHistoryAdapter.setNewData(null);
        } else {
            mBookHistoryAdapter.setNewData(historyBookList);
        }
        recyclerView.setAdapter(mBookHistoryAdapter);
        onRefresh();
    }

    /**
     * mHeadView is null until initRecyclerView has run. After that, each return to the screen
     * unchecks the header toggle and redraws the history grid.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mHeadView != null) {
            ToggleButton toggleButton = mHeadView.findViewById(R.id.toggleButton);
            toggleButton.setChecked(false);
            mBookHistoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the empty view when there is no history, otherwise binds the list again. This is
     * separate from the swipe-to-refresh callback.
     */
    private void onRefresh() {
        if (historyBookList.size() <= 0) {
            mBookHistoryAdapter.setEmptyView(mEmptyView);
        } else {
            mBookHistoryAdapter.setNewData(historyBookList);
        }
    }

    /**
     * Ends load-more when fewer than ten items are shown or when currentNumber has reached the
     * total. Example: 8 items ends it, and 20 items with a total of 20 ends it as well.
     */
    private void loadMoreData(BookMainAdapter bookMainAdapter, BooksBean booksBeanList) {
        int PAGE_SIZE = 10;
        if (bookMainAdapter.getData().size() < PAGE_SIZE) {
            bookMainAdapter.loadMoreEnd(false);
        } else {
            if (currentNumber >= booksBeanList.getTotal_size()) {
                bookMainAdapter.loadMoreEnd(false);
            }
        }

    }

    /**
     * Requests the slide list using the same time-and-MD5 signing as getBooks. The banner is built
     * only on a success status, and a failure leaves it empty.
     */
    private void getSlideData() {
        String time = TimeUtils.getCurrentTime();
        String md5String = MD5Utils.getMD5String("YOUR_SIGN_SECRET" + time);

        Gson gson = new Gson();
        ParamType paramType = new ParamType("list");
        String jsonString = gson.toJson(paramType);

        Call<BaseCallModel<List<SlideBean>>> slideCall = MyApplication.mAPiManager.getSlide("YOUR_APP_ID", time, md5String, "getSlide", jsonString);
        slideCall.enqueue(new Callback<BaseCallModel<List<SlideBean>>>() {
            @Override
            public void onResponse(Call<BaseCallModel<List<SlideBean>>> call, Response<BaseCallModel<List<SlideBean>>> response) {
                BaseCallModel<List<SlideBean>> baseCallModel = response.body();
                if (baseCallModel != null) {
                    String status = baseCallModel.status;
                    if ("success".equals(status)) {
                        List<SlideBean> beanList = baseCallModel.content;
                        initBanner(beanList);
                    } else {
                        Log.d("MineFragment", baseCallModel.message);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseCallModel<List<SlideBean>>> call, Throwable t) {
            }
        });
    }

    /**
     * Pages slide in 400 ms, the two drawables mark the inactive and current page, and turning is
     * automatic every three seconds. A tap opens Html5Activity with the slide link under "url"
     * inside a bundle called "bundle".
     */
    private void initBanner(final List<SlideBean> beanList) {
        mBanner.setScrollDuration(400);
        mBanner.setPages(new CBViewHolderCreator<BaseBannerViewHolder>() {
            @Override
            public BaseBannerViewHolder createHolder() {
                return new BaseBannerViewHolder();
            }
        }, beanList)
                .setPageIndicator(new int[]{R.drawable.shape_round, R.drawable.shape_round_select})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        SlideBean slideBean = beanList.get(position);
                        Intent intent = new Intent(getActivity(), Html5Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", slideBean.getLink());
                        intent.putExtra("bundle", bundle);
                        Log.d("HearingFragment", slideBean.getLink());
                        startActivity(intent);
                    }
                })
                .startTurning(3000L);
    }

    /**
     * Raises currentPage before it builds the request and appends the returned items to the given
     * adapter. This call is not stored in mBooksCall, so the stale check in getMainBooksData does
     * not cover it.
     */
    public void getLoadMoreDataByNet(final BookMainAdapter bookMainAdapter) {

        currentPage++;
        String time = TimeUtils.getCurrentTime();
        String md5String = MD5Utils.getMD5String("YOUR_SIGN_SECRET" + time);
        Gson gson = new Gson();
        ThreeParamBean paramBean = new ThreeParamBean("1", mUserSelectIdStr, currentPage);
        String jsonString = gson.toJson(paramBean);
        Call<BaseCallModel<BooksBean>> booksCall = MyApplication.mAPiManager.getBooks("YOUR_APP_ID", time, md5String, "getBooks", jsonString);
        booksCall.enqueue(new Callback<BaseCallModel<BooksBean>>() {
            @Override
            public void onResponse(Call<BaseCallModel<BooksBean>> call, Response<BaseCallModel<BooksBean>> response) {
                BaseCallModel<BooksBean> baseCallModel = response.body();
                if (baseCallModel != null) {
                    String status = baseCallModel.status;
                    if ("success".equals(status)) {
                        BooksBean booksBeanList = baseCallModel.content;
                        List<BooksBean.ItemsBean> itemsBeanList = booksBeanList.getItems();
                        bookMainAdapter.addData(itemsBeanList);
                    }
                    // Runs for any non-null body, even one without a success status, so the
                    // adapter's loading state is cleared either way.
                    currentNumber = bookMainAdapter.getData().size();
                    Logger.d(currentNumber + "_" + currentPage);
                    bookMainAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<BaseCallModel<BooksBean>> call, Throwable t) {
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
        // Saves the history and unregisters the receiver before the base class is destroyed.
        MyApplication.mCacheManager.put("HF_HISTORY", historyBookList);
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);    //解除订阅
        super.onDestroy();
    }
}
