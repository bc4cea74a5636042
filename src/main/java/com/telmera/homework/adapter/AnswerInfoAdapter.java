/*
 * Binds answer-book rows for a list and shows the download state of each row's PDF. The state
 * comes from DataPool, looked up by the last path segment of the PDF URL, and it takes one of
 * three forms. A stored file shows the downloaded icon. A file still being fetched shows a
 * progress bar and a percentage. Any other file shows the download button. Every form registers
 * click listeners on the status icon and the row root, so the host handles taps the same way
 * whatever the state.
 */
package com.telmera.homework.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;
import com.telmera.homework.bean.BookAnswerBean;
import com.telmera.homework.utils.DataPool;

import java.util.List;

public class AnswerInfoAdapter extends BaseQuickAdapter<BookAnswerBean, BaseViewHolder> {

    public AnswerInfoAdapter(@LayoutRes int layoutResId, @Nullable List<BookAnswerBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookAnswerBean item) {
        // The lookup key is everything after the last '/', so 'files/unit1.pdf' gives 'unit1.pdf'.
        // If the URL has no slash, lastIndexOf returns -1 and the whole string is used.
        boolean bfind = DataPool.getMystoreMusic(item.getPdf().substring(item.getPdf().lastIndexOf("/") + 1));
        if (bfind) {//这里就是已下完成的
            /*设置界面为已经下载的状态*/
            helper.setText(R.id.item_tv_title, item.getName())
                    .setVisible(R.id.item_iv_status, true)
                    .setImageResource(R.id.item_iv_status, R.drawable.icon_downloaded)
                    .setProgress(R.id.progressBar, 0)
                    .setVisible(R.id.progressBar, false)
                    .setVisible(R.id.item_tv_progress, false)
                    .addOnClickListener(R.id.item_iv_status)
                    .addOnClickListener(R.id.item_rootView);
        } else {
            // This is reached only when the file is not stored yet. percent is parsed as an int
            // below, so it must hold digits such as '45', which sets the bar to 45 and the label
            // to '45%'.
            DataPool.MyStoreMusic music = DataPool.getDownloadingMusic(item.getPdf().substring(item.getPdf().lastIndexOf("/") + 1));
            if (music != null) {//当前正在下载的
                //设置进度，和状态
                helper.setText(R.id.item_tv_title, item.getName())
                        .setProgress(R.id.progressBar, Integer.parseInt(music.percent))//加载进度
                        .setVisible(R.id.item_iv_status, false)
                        .setVisible(R.id.progressBar, true)
                        .setVisible(R.id.item_tv_progress, true)
                        .setText(R.id.item_tv_progress, music.percent + "%")
                        .addOnClickListener(R.id.item_iv_status)
                        .addOnClickListener(R.id.item_rootView);
            } else {
                // Each branch sets visibility for the icon, bar and label itself, because a
                // recycled row would otherwise keep the previous item's views.
                helper.setText(R.id.item_tv_title, item.getName())
                        .setImageResource(R.id.item_iv_status, R.drawable.btn_download)
                        .setVisible(R.id.item_iv_status, true)
                        .setVisible(R.id.progressBar, false)
                        .setVisible(R.id.item_tv_progress, false)
                        .addOnClickListener(R.id.item_iv_status)
                        .addOnClickListener(R.id.item_rootView);
            }
        }
    }
}
