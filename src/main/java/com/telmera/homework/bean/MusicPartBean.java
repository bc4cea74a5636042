/*
 * Carries one tagged segment as four strings (the delete value, end time, name and start time)
 * plus a flag marking the segment being played. It is Serializable and acts as a multi-item entity
 * for a list adapter, always reporting item type 0.
 */
package com.telmera.homework.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class MusicPartBean implements MultiItemEntity, Serializable {

    private String delete;
    private String tag_etime;
    private String tag_name;
    private String tag_stime;
    private boolean current;////默认false 其他选项  true当前播放项目

    public MusicPartBean(String delete, String tag_etime, String tag_name, String tag_stime) {
        this.delete = delete;
        this.tag_etime = tag_etime;
        this.tag_name = tag_name;
        this.tag_stime = tag_stime;
        // Every new segment starts as not current, so a caller must call setCurrent(true) to mark
        // the playing one.
        this.current = false;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getTag_etime() {
        return tag_etime;
    }

    public void setTag_etime(String tag_etime) {
        this.tag_etime = tag_etime;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getTag_stime() {
        return tag_stime;
    }

    public void setTag_stime(String tag_stime) {
        this.tag_stime = tag_stime;
    }

    public boolean getCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public int getItemType() {
        // Each instance reports the same view type, so an adapter keyed on it treats all segments
        // alike.
        return 0;
    }

}
