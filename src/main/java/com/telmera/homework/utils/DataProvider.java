/*
 * Builds the fixed lists that the personal page shows: a four-entry menu of localized titles with
 * icons, and FAQ entries built from two string arrays. Each call reads resources through the given
 * Context and returns a new ArrayList, so a caller can change its copy without affecting later
 * calls.
 */
package com.telmera.homework.utils;

import android.content.Context;

import com.telmera.homework.R;
import com.telmera.homework.bean.FagBean;
import com.telmera.homework.bean.MineMainListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据：我的页面菜单、常见问题
 */
public class DataProvider {

    /**
     * 我的页面菜单：常见问题、分享应用、意见反馈、联系客服（顺序与点击事件一致）
     */
    public static List<MineMainListBean> getMineMainData(Context context) {
        List<MineMainListBean> list = new ArrayList<>();
        list.add(new MineMainListBean(context.getString(R.string.faq), R.drawable.icon_mine_faq));
        list.add(new MineMainListBean(context.getString(R.string.share_app), R.drawable.icon_mine_share));
        list.add(new MineMainListBean(context.getString(R.string.feedback), R.drawable.icon_mine_feedback));
        list.add(new MineMainListBean(context.getString(R.string.call_service), R.drawable.icon_mine_call));
        return list;
    }

    /**
     * 常见问题：问题与答案来自 arrays.xml
     */
    public static List<FagBean> getMineQuestion(Context context) {
        String[] questions = context.getResources().getStringArray(R.array.faq_questions);
        String[] answers = context.getResources().getStringArray(R.array.faq_answers);
        List<FagBean> list = new ArrayList<>();
        // Questions and answers are paired by index, so the two arrays must list entries in the
        // same order and answers must have at least as many items as questions. The question count
        // sets the list length.
        for (int i = 0; i < questions.length; i++) {
            FagBean fagBean = new FagBean();
            fagBean.setName(questions[i]);
            fagBean.setDescription(answers[i]);
            list.add(fagBean);
        }
        return list;
    }
}
