/*
 * Playable child row of the hearing catalog, item type 1. It is built through the constructor, can
 * be changed through its setters, and carries the nested list and segment tags along with id, mp3
 * and name.
 */
package com.telmera.homework.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 听力目录的二级条目(item type 1)：一条可播放的音频；缓存和 Intent 里传递，所以可序列化
 */
public class BookHearingBeanContent implements MultiItemEntity, Serializable {

    private String id;
    private String mp3;
    private String name;
    private List<BookHearingBean.ListBean> list;
    private List<MusicPartBean> tag;

    /**
     * Stores both lists by reference, so changes made through the caller's lists also show here.
     */
    public BookHearingBeanContent(String id, String mp3, String name, List<BookHearingBean.ListBean> list, List<MusicPartBean> tag) {
        this.id = id;
        this.mp3 = mp3;
        this.name = name;
        this.list = list;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BookHearingBean.ListBean> getList() {
        return list;
    }

    public void setList(List<BookHearingBean.ListBean> list) {
        this.list = list;
    }

    public List<MusicPartBean> getTag() {
        return tag;
    }

    public void setTag(List<MusicPartBean> tag) {
        this.tag = tag;
    }

    @Override
    public int getItemType() {
        // Must stay distinct from BookHearingBean's type 0, so the adapter binds the child layout.
        return 1;
    }
}
