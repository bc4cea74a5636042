/*
 * Answer row of the FAQ list, item type 1, holding only the text passed to the constructor. It is
 * Serializable like its parent.
 */
package com.telmera.homework.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 常见问题的答案(item type 1)
 */
public class FagBeanContent implements MultiItemEntity, Serializable {

    private String description;

    public FagBeanContent(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
