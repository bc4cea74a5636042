/*
 * Drives a two-level expandable listening list. Title rows (BookHearingBean) either expand and
 * collapse their child rows or, when they carry their own MP3, act as a playable track. Content
 * rows (BookHearingBeanContent) each show one track. Both kinds take their download state from
 * DataPool, keyed by the last path segment of the MP3 URL. Both mark the track that
 * ShowMp3Activity currently holds by comparing name followed by id. Tapping a title that has an
 * MP3 wraps it in a one-element content list, stores it in MyApplication.mCacheManager under
 * INFO_BEAN and starts ShowMp3Activity. Taps on content rows reach the host through child click
 * listeners.
 */
package com.telmera.homework.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telmera.homework.R;
import com.telmera.homework.activity.hearing.ShowMp3Activity;
import com.telmera.homework.bean.BookHearingBean;
import com.telmera.homework.bean.BookHearingBeanContent;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.utils.DataPool;
import com.telmera.homework.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class HearingInfoAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * 添加一级和二级分类Layout
     */
    public static final int TYPE_LEVEL_TITLE = 0;
    /**
     * These values must equal the item types that the MultiItemEntity objects report, because the
     * base adapter picks the layout registered for that type.
     */
    public static final int TYPE_LEVEL_CONTENT = 1;

    public HearingInfoAdapter(List<MultiItemEntity> data) {
        super(data);
        //第一级分类
        addItemType(TYPE_LEVEL_TITLE, R.layout.item_hearing_title);
        //第二级分类
        addItemType(TYPE_LEVEL_CONTENT, R.layout.item_hearing_info);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case TYPE_LEVEL_TITLE:
                // Title rows must be BookHearingBean and content rows BookHearingBeanContent. Any
                // other class reporting these types fails the cast.
                final BookHearingBean bookHearingBean = (BookHearingBean) item;
                //设置一级视图的内容
                helper.setText(R.id.item_title, bookHearingBean.getName())
                        .setVisible(R.id.progressBar, false)
                        .setVisible(R.id.item_tv_progress, false)
                        .setVisible(R.id.item_select, false)
                        .setImageResource(R.id.item_imageView, !TextUtils.isEmpty(bookHearingBean.getMp3()) ? R.drawable.btn_download : (bookHearingBean.isExpanded() ? R.drawable.btn_off : R.drawable.btn_open));
                // The icon chosen above works as follows: a title with its own MP3 shows the
                // download button. Otherwise the expand state decides, with btn_off when the title
                // is open and btn_open when it is closed. A title with an MP3 that matches the
                // held track while playback is on then gets the playing icon and the select
                // marker.
                if(!TextUtils.isEmpty(bookHearingBean.getMp3()) && ShowMp3Activity.getMp3InfoBean() != null){
                    BookHearingBeanContent currBeanContent = ShowMp3Activity.getMp3InfoBean();
                    // Tracks are matched by name followed by id, so name 'Unit 1' with id 12 gives
                    // 'Unit 112'.
                    String itemStr = bookHearingBean.getName() + bookHearingBean.getId();
                    String currStr = currBeanContent.getName() + currBeanContent.getId();
                    if (itemStr.equals(currStr) && ShowMp3Activity.isPlaying()) {
                        helper.setText(R.id.item_title, bookHearingBean.getName())
                                .setVisible(R.id.item_select, true)
                                .setImageResource(R.id.item_imageView, !TextUtils.isEmpty(bookHearingBean.getMp3()) ? R.drawable.icon_playing : (bookHearingBean.isExpanded() ? R.drawable.btn_off : R.drawable.btn_open));
                    }
                }

                //点击一级条目时展开或收起，带mp3的直接打开播放页
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than bind time, so it stays
                        // correct after rows above have expanded or collapsed.
                        int position = helper.getAdapterPosition();
                        Log.d(TAG, "noticeBean.position:" + position);
                        Log.d(TAG, "noticeBean.isExpanded():" + bookHearingBean.isExpanded());
                        // Expanding inserts the title's child items right after it, and collapsing
                        // removes them. Both run even for titles that carry their own MP3.
                        if (bookHearingBean.isExpanded()) {
                            collapse(position, false);
                        } else {
                            expand(position);
                        }
                        // The saved unit position is reset to 0 on every title tap, before any
                        // player launch.
                        SpUtils.putInt(mContext, "UNIT_POSITION", 0);
                        if(!TextUtils.isEmpty(bookHearingBean.getMp3())) {
                            // The title is copied into a BookHearingBeanContent with its id, MP3,
                            // name, list and tag. The player therefore receives the same type that
                            // child rows use.
                            ArrayList<BookHearingBeanContent> beanContentArrayList = new ArrayList<>();
                            BookHearingBeanContent hearingBeanContent = new BookHearingBeanContent(
                                    bookHearingBean.getId(),
                                    bookHearingBean.getMp3(),
                                    bookHearingBean.getName(),
                                    bookHearingBean.getList(),bookHearingBean.getTag());
                            beanContentArrayList.add(hearingBeanContent);
                            // The one-element list is put in the shared cache under INFO_BEAN
                            // before the activity starts, replacing any earlier entry under that
                            // key.
                            MyApplication.mCacheManager.put("INFO_BEAN", beanContentArrayList);
                            Intent intent = new Intent(mContext, ShowMp3Activity.class);
                            // Only the names are compared here, not the ids. When they match the
                            // held track, the intent carries the FAST_LUNCH action; otherwise it
                            // starts with no action.
                            if (ShowMp3Activity.getMp3InfoBean() != null) {
                                if (hearingBeanContent.getName().equals(ShowMp3Activity.getMp3InfoBean().getName())) {
                                    intent.setAction("FAST_LUNCH");
                                }
                            }
                            mContext.startActivity(intent);
                        }
                    }
                });


                break;
            case TYPE_LEVEL_CONTENT:
                //设置二级视图的内容
                final TextView titleView = helper.getView(R.id.item_tv_title);
                final ImageView imageView = helper.getView(R.id.item_select);
                final ImageView status = helper.getView(R.id.item_iv_status);
                final View rootView = helper.getView(R.id.item_rootView);
                // 初始化为默认的字样和图标
                titleView.setTextColor(Color.BLACK);
                imageView.setVisibility(View.INVISIBLE);
                status.setImageResource(R.drawable.btn_download);
                rootView.setBackgroundColor(Color.WHITE);
                final BookHearingBeanContent beanContent = (BookHearingBeanContent) item;
                // For example, '.../audio/u1.mp3' gives the key 'u1.mp3'. A null MP3 URL throws
                // here.
                String filename = beanContent.getMp3().substring(beanContent.getMp3().lastIndexOf("/") + 1);
                boolean bfind = DataPool.getMystoreMusic(filename);
                if (bfind) {//这里就是已下完成的
                    /*设置界面为已经下载的状态*/
                    helper.setText(R.id.item_tv_title, beanContent.getName())
                            .setVisible(R.id.item_iv_status, true)
                            .setImageResource(R.id.item_iv_status, R.drawable.icon_downloaded)
                            .setVisible(R.id.progressBar, false)
                            .setVisible(R.id.item_tv_progress, false)
                            .addOnClickListener(R.id.item_rootView)
                            .addOnClickListener(R.id.item_iv_status);
                } else {
                    DataPool.MyStoreMusic music = DataPool.getDownloadingMusic(filename);
                    // percent is a string and must parse as an int, so '60' sets the bar to 60 and
                    // the label to '60%'.
                    if (music != null) {//当前正在下载的
                        //设置进度，和状态
                        helper.setText(R.id.item_tv_title, beanContent.getName())
                                .setVisible(R.id.item_iv_status, false)
                                .setVisible(R.id.progressBar, true)
                                .setVisible(R.id.item_tv_progress, true)
                                .setProgress(R.id.progressBar, Integer.parseInt(music.percent))//加载进度
                                .setText(R.id.item_tv_progress, music.percent + "%")
                                .addOnClickListener(R.id.item_rootView)
                                .addOnClickListener(R.id.item_iv_status);
                    } else {
                        helper.setText(R.id.item_tv_title, beanContent.getName())
                                .setImageResource(R.id.item_iv_status, R.drawable.btn_download)
                                .setVisible(R.id.item_iv_status, true)
                                .setVisible(R.id.progressBar, false)
                                .setVisible(R.id.item_tv_progress, false)
                                .addOnClickListener(R.id.item_rootView)
                                .addOnClickListener(R.id.item_iv_status);
                    }
                }
                //检查是不是当前正在播放的这一条
                if (ShowMp3Activity.getMp3InfoBean() != null) {
                    // Unlike title rows, a content row is highlighted whenever it matches the held
                    // track, whether or not playback is on. The playing icon then replaces the
                    // status icon set above.
                    BookHearingBeanContent currBeanContent = ShowMp3Activity.getMp3InfoBean();
                    String itemStr = beanContent.getName() + beanContent.getId();
                    String currStr = currBeanContent.getName() + currBeanContent.getId();
                    if (itemStr.equals(currStr)) {
                        titleView.setTextColor(Color.RED);
                        imageView.setVisibility(View.VISIBLE);
                        status.setImageResource(R.drawable.icon_playing);
                        rootView.setBackgroundColor(Color.parseColor("#FCF6F0"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Walks the attached child views and gives each one the non-playing look: black title, hidden
     * marker and white background. The status icon is the downloaded icon or the download button,
     * depending on checkFile. Child index i is paired with data index i. Title rows without an MP3
     * are left untouched. For title rows with an MP3, bookHearingBeanContent is still null, so
     * checkFile returns false and the download button is shown.
     */
    private void changeSelectStyle(int position) {
        for (int i = 0; i < getRecyclerView().getChildCount(); i++) {
            final MultiItemEntity multiItemEntity = (MultiItemEntity) getData().get(i);
            BookHearingBeanContent bookHearingBeanContent = null;
            if (multiItemEntity instanceof BookHearingBeanContent) {
                bookHearingBeanContent = (BookHearingBeanContent) multiItemEntity;
            }
            if (getItemViewType(i) == TYPE_LEVEL_TITLE) {
                // A failed cast or a missing view inside a title row is only logged, and the loop
                // moves on to the next child.
                try {
                    BookHearingBean bookHearingBean = (BookHearingBean) multiItemEntity;
                    if (!TextUtils.isEmpty(bookHearingBean.getMp3())) {
                        View childView = getRecyclerView().getChildAt(i);
                        TextView titleView = childView.findViewById(R.id.item_tv_title);
                        ImageView imageView = childView.findViewById(R.id.item_select);
                        final ImageView status = childView.findViewById(R.id.item_iv_status);
                        final View rootView = childView.findViewById(R.id.item_rootView);
                        try {
                            if (checkFile(bookHearingBeanContent)) {
                                titleView.setTextColor(Color.BLACK);
                                imageView.setVisibility(View.INVISIBLE);
                                status.setImageResource(R.drawable.icon_downloaded);
                                rootView.setBackgroundColor(Color.WHITE);
                            } else {
                                titleView.setTextColor(Color.BLACK);
                                imageView.setVisibility(View.INVISIBLE);
                                status.setImageResource(R.drawable.btn_download);
                                rootView.setBackgroundColor(Color.WHITE);
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                View childView = getRecyclerView().getChildAt(i);
                final TextView titleView = childView.findViewById(R.id.item_tv_title);
                ImageView imageView = childView.findViewById(R.id.item_select);
                final ImageView status = childView.findViewById(R.id.item_iv_status);
                final View rootView = childView.findViewById(R.id.item_rootView);
                // If a view id is absent from this child, the NullPointerException from using it
                // is caught and logged.
                try {
                    if (checkFile(bookHearingBeanContent)) {
                        titleView.setTextColor(Color.BLACK);
                        imageView.setVisibility(View.INVISIBLE);
                        status.setImageResource(R.drawable.icon_downloaded);
                        rootView.setBackgroundColor(Color.WHITE);
                    } else {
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
     * 检查文件是否存在
     *
     * @param mInfoBean
     * @return
     */
    private boolean checkFile(BookHearingBeanContent mInfoBean) {
        String title;
        // A null bean counts as not downloaded.
        if (mInfoBean == null) {
            return false;
        } else {
            title = mInfoBean.getMp3().substring(mInfoBean.getMp3().lastIndexOf("/") + 1);
        }
        // Returns true only when DataPool reports the file named by the last path segment of the
        // URL as stored.
        if (DataPool.getMystoreMusic(title)) {
            return true;
        } else {
            return false;
        }
    }
}
