/*
 * Draws a two-level expandable list of listening material, with both levels using the same row
 * layout. BookHearingBean rows act as units, and BookHearingBeanContent rows act as playable
 * items. On every bind, the row is compared with the track that ShowMp3Activity reports as
 * current, by joining name and id, to mark what is playing. Tapping a unit toggles its expansion.
 * If that unit carries its own mp3, the tap also caches it under "INFO_BEAN" and opens
 * ShowMp3Activity. Content rows read their download state from DataPool and only register a child
 * click for the host to handle.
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

public class MusicUnitAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    /**
     * 这里两种类型
     * 一种是功能区域
     * 一种是内容
     **/
    public static final int TYPE_LEVEL_TITLE = 0;
    public static final int TYPE_LEVEL_CONTENT = 1;


    public MusicUnitAdapter(List<MultiItemEntity> data) {
        super(data);

        // Both view types inflate item_unit_part, so only the switch in convert tells them apart,
        // and each case must reset the shared views itself.
        addItemType(TYPE_LEVEL_TITLE, R.layout.item_unit_part);
        addItemType(TYPE_LEVEL_CONTENT, R.layout.item_unit_part);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {

        // The view type decides the cast in each case. A title-type entity that is not a
        // BookHearingBean, or a content-type one that is not a BookHearingBeanContent, fails with
        // a ClassCastException.
        switch (helper.getItemViewType()) {

            case TYPE_LEVEL_TITLE:
                //子目录

                BookHearingBean bookHearingBean = (BookHearingBean) item;
                // Icon choice: a unit with no mp3 shows btn_off when expanded and btn_open when
                // collapsed. A unit with an mp3 starts with btn_download, and the check below may
                // swap that for icon_playing.
                helper.setText(R.id.item_unit_title, bookHearingBean.getName())
                        .setVisible(R.id.imageView, true)
                        .setImageResource(R.id.imageView, TextUtils.isEmpty(bookHearingBean.getMp3()) ? bookHearingBean.isExpanded() ? R.drawable.btn_off : R.drawable.btn_open : R.drawable.btn_download);

                //还要判断目前所播放的音频
                if (!TextUtils.isEmpty(bookHearingBean.getMp3()))//说明是子目录
                {
                    if (ShowMp3Activity.getMp3InfoBean() != null) {
                        BookHearingBeanContent currBeanContent = ShowMp3Activity.getMp3InfoBean();//目前所播放的音频
                        String itemStr = bookHearingBean.getName() + bookHearingBean.getId();
                        String currStr = currBeanContent.getName() + currBeanContent.getId();
                        // Matching joins name and id, e.g. name "Unit 1" with id 3 gives "Unit 13"
                        // on both sides before equals is called.
                        if (itemStr.equals(currStr)) {
                            if (ShowMp3Activity.isPlaying()) {//音乐如果在播放，那么才显示音乐播放图标
                                // The mp3 is non-empty inside this branch, so the ternary always
                                // resolves to icon_playing, and that icon appears only while the
                                // player reports playing.
                                helper.setText(R.id.item_unit_title, bookHearingBean.getName())
                                        .setVisible(R.id.imageView, true)
                                        .setImageResource(R.id.imageView, TextUtils.isEmpty(bookHearingBean.getMp3()) ? bookHearingBean.isExpanded() ? R.drawable.btn_off : R.drawable.btn_open : R.drawable.icon_playing);
                            }
                        }

                    }
                }


                // A new listener is attached on every bind and replaces the one left on a recycled
                // row, so a tap always acts on the bean bound last.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time because expanding or collapsing other
                        // units shifts rows after this row was bound.
                        int pos = helper.getAdapterPosition();
                        Log.d(MusicUnitAdapter.TAG, "noticeBean.position:" + pos);
                        Log.d(MusicUnitAdapter.TAG, "noticeBean.isExpanded():" + bookHearingBean.isExpanded());
                        if (bookHearingBean.isExpanded()) {
                            collapse(pos, false);
                        } else {
                            expand(pos);
                        }
                        //初始化章节的position
                        SpUtils.putInt(mContext, "UNIT_POSITION", 0);

                        if (!TextUtils.isEmpty(bookHearingBean.getMp3()))//说明是子目录
                        {
                            // The unit's fields are copied into a new BookHearingBeanContent, and
                            // that single object becomes the one-element list placed in the cache.
                            ArrayList<BookHearingBeanContent> beanContentArrayList = new ArrayList<>();
                            //说明是子目录

                            BookHearingBeanContent hearingBeanContent = new BookHearingBeanContent(bookHearingBean.getId(), bookHearingBean.getMp3(), bookHearingBean.getName(), bookHearingBean.getList(), bookHearingBean.getTag());
                            beanContentArrayList.add(hearingBeanContent);

                            // The list travels through MyApplication.mCacheManager rather than the
                            // Intent, so it has to be put before startActivity runs.
                            MyApplication.mCacheManager.put("INFO_BEAN", beanContentArrayList);
                            // When a track is already loaded and its name equals the tapped unit's
                            // name, the intent gets action "FAST_LUNCH". This test compares names
                            // only, unlike the name-plus-id match used for highlighting.
                            Intent intent = new Intent(mContext, ShowMp3Activity.class);
                            //判断，如果当前在播放中，并且点击的播放内容，那么直接走跳转接口，去快速启动页面
                            if (ShowMp3Activity.getMp3InfoBean() != null && hearingBeanContent.getName().equals(ShowMp3Activity.getMp3InfoBean().getName())) {
                                //快速启动Activity
                                intent.setAction("FAST_LUNCH");
                            }
                            mContext.startActivity(intent);
                        }
                    }
                });

                break;
            case TYPE_LEVEL_CONTENT:
                //单个练习项目
                final TextView titleView = helper.getView(R.id.item_unit_title);
                // The views are held directly so the highlight block at the end can restyle them
                // after the defaults are set.
                final ImageView status = helper.getView(R.id.imageView);
                final View rootView = helper.getView(R.id.item_unit_rootView);
                // Defaults are restored first because rows are recycled. Without this, a row that
                // once showed the current track would keep its colour, icon and background.
                titleView.setTextColor(Color.BLACK);
                status.setImageResource(R.drawable.btn_download);
                rootView.setBackgroundColor(Color.WHITE);
                final BookHearingBeanContent beanContent = (BookHearingBeanContent) item;
                // The file name is the part after the last slash, e.g. "a/b/u1.mp3" gives
                // "u1.mp3". With no slash, lastIndexOf returns -1, so the substring starts at 0
                // and keeps the whole string.
                String filename = beanContent.getMp3().substring(beanContent.getMp3().lastIndexOf("/") + 1);

                // DataPool is looked up by that file name. A stored file hides the status icon and
                // registers clicks on item_rootView, while the two branches below register
                // item_unit_rootView instead.
                boolean inStore = DataPool.getMystoreMusic(filename);
                if (inStore) {
                    //如果已经下载好了，直接显示歌曲标题
                    helper.setText(R.id.item_unit_title, beanContent.getName())
                            .setVisible(R.id.imageView, false)
                            .addOnClickListener(R.id.item_rootView);

                }
                else {
                    //如果在下载队列中，显示图标
                    DataPool.MyStoreMusic music = DataPool.getDownloadingMusic(filename);

                    // A file still in the download queue shows icon_playing, and a file that is
                    // neither stored nor queued shows no icon.
                    if (music != null) {

                        helper.setText(R.id.item_unit_title, beanContent.getName())
                                .setVisible(R.id.imageView, true)
                                .setImageResource(R.id.imageView, R.drawable.icon_playing)
                                .addOnClickListener(R.id.item_unit_rootView);

                    } else {
                        helper.setText(R.id.item_unit_title, beanContent.getName())
                                .setVisible(R.id.imageView, false)
                                .addOnClickListener(R.id.item_unit_rootView);
                    }

                }

                //高亮目前所播放的音频
                if (ShowMp3Activity.getMp3InfoBean() != null) {
                    BookHearingBeanContent currBeanContent = ShowMp3Activity.getMp3InfoBean();//目前所播放的音频
                    String itemStr = beanContent.getName() + beanContent.getId();
                    String currStr = currBeanContent.getName() + currBeanContent.getId();
                    // The current track gets the highlight whatever its download state, and the
                    // icon is forced visible even if a branch above hid it.
                    if (itemStr.equals(currStr)) {

                        titleView.setTextColor(Color.RED);
                        status.setVisibility(View.VISIBLE);
                        status.setImageResource(R.drawable.icon_playing);
                        rootView.setBackgroundColor(Color.parseColor("#FCF6F0"));
                    }
                }

                break;
        }
    }

}
