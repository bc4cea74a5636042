/*
 * Binds a two-type selection list. Type 100 rows are section titles. Type 200 rows are toggle
 * buttons whose checked state is restored from SpUtils under 'USER_SELECT' plus the item id. While
 * binding, each checked id is also added to one of two lists on the host MainActivity, with no
 * duplicates: ids '19' and '20' go to userSelectIdEndList and all others to userSelectIdList. Taps
 * on a toggle are forwarded as child clicks.
 */
package com.telmera.homework.adapter;

import android.app.Activity;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telmera.homework.R;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.bean.MultipleItem;
import com.telmera.homework.utils.SpUtils;

import java.util.List;

public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {

    private String userSelectId = "";
    private Activity _activity = null;
    /**
     * The activity must be a MainActivity, because checked rows are cast to reach its selection
     * lists.
     */
    public CategoryAdapter(List<MultipleItem> data, Activity activity) {
        super (data);
        addItemType(100, R.layout.dialog_list_title);
        addItemType(200, R.layout.dialog_list_item);
        _activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item) {
        switch (helper.getItemViewType()) {
            case 100:
                helper.setText(R.id.item_tv_title, item.getTitle());
                break;
            case 200:
                // 判断是toggleButton是否选中
                ToggleButton  toggleButton = helper.getView(R.id.item_tb_content);
                // The toggle is cleared first so a recycled button drops the previous item's
                // state. Setting the on, off and current text to the same content keeps the label
                // fixed in both states.
                toggleButton.setChecked(false);
                toggleButton.setTextOn(item.getContent());
                toggleButton.setTextOff(item.getContent());
                toggleButton.setText(item.getContent());
                // For example, item id '7' reads the boolean stored under 'USER_SELECT7', and gets
                // false if no value is stored.
                boolean aBoolean = SpUtils.getBoolean(mContext, "USER_SELECT" + item.getId(), false);
                toggleButton.setChecked(aBoolean);
                // Binding only adds ids; a false stored value leaves both lists unchanged. getId
                // must not be null here.
                if(item.getId().equals("19") || item.getId().equals("20")){
                    if(aBoolean){
                        if(!((MainActivity)_activity).userSelectIdEndList.contains(item.getId())){
                            ((MainActivity)_activity).userSelectIdEndList.add(item.getId());
                        }
                    }
                }else{
                    if(aBoolean){
                        if(!((MainActivity)_activity).userSelectIdList.contains(item.getId())){
                            ((MainActivity)_activity).userSelectIdList.add(item.getId());
                        }
                    }
                }

                helper.addOnClickListener(R.id.item_tb_content);
                break;
            default:
                break;

        }
    }
}
