/*
 * One cell of the grade picker grid, fixed after construction. itemType picks the header or option
 * layout, spanSize sets how many grid columns the cell takes, and id is the grade id saved when
 * the cell is chosen.
 */
package com.telmera.homework.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 选择年级对话框的一项：标题行(100)或可选的年级/学期(200)，spanSize 为在表格里占的列数，id 为保存的年级 id
 */
public class MultipleItem implements MultiItemEntity {

    private int itemType;
    private int spanSize;
    private String title;
    private String content;
    private String id;

    /**
     * spanSize must not exceed the grid's column count, or the grid layout cannot place the cell.
     */
    public MultipleItem(int itemType, int spanSize, String title, String content, String id) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.title = title;
        this.content = content;
        this.id = id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }
}
