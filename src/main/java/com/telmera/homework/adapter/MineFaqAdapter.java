/*
 * Binds an expandable FAQ list. Title rows (FagBean) show a name and an arrow, and content rows
 * (FagBeanContent) show the answer text. Tapping a title toggles it through the base adapter's
 * expand and collapse, which insert or remove its child rows directly after it. The arrow follows
 * isExpanded the next time the row is bound.
 */
package com.telmera.homework.adapter;

import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telmera.homework.R;
import com.telmera.homework.bean.FagBean;
import com.telmera.homework.bean.FagBeanContent;

import java.util.List;

public class MineFaqAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * 添加一级和二级分类Layout
     */
    public static final int TYPE_LEVEL_TITLE = 0;
    /**
     * These must match the types the items report, because the base adapter maps each type to the
     * layout registered in the constructor.
     */
    public static final int TYPE_LEVEL_CONTENT = 1;

    public MineFaqAdapter(List<MultiItemEntity> data) {
        super(data);
        //第一级分类
        addItemType(TYPE_LEVEL_TITLE, R.layout.item_faq_title);
        //第二级分类
        addItemType(TYPE_LEVEL_CONTENT, R.layout.item_faq_content);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {

            case TYPE_LEVEL_TITLE:
                // Title rows must be FagBean and content rows FagBeanContent, or these casts
                // throw.
                final FagBean fagBean = (FagBean) item;
                //设置一级视图的内容
                helper.setText(R.id.item_title, fagBean.getName())
                        .setImageResource(R.id.item_imageView, fagBean.isExpanded() ? R.drawable.arrow_open : R.drawable.arrow_close);
                //点击一级条目时展开或收起
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken at click time, because expanding or collapsing
                        // rows above shifts it after the bind.
                        int position = helper.getAdapterPosition();
                        Log.d(TAG, "position:" + position);
                        Log.d(TAG, "noticeBean.isExpanded():" + fagBean.isExpanded());
                        if (fagBean.isExpanded()) {
                            collapse(position, false);
                        } else {
                            expand(position);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_CONTENT:
                //设置二级视图的内容
                helper.setText(R.id.item_textView, ((FagBeanContent) item).getDescription());
                break;
            default:
                break;
        }
    }
}
