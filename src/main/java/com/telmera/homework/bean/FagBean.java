/*
 * FAQ question row, item type 0, holding a question name and its answer text. The expandable base
 * holds the FagBeanContent children shown when the row opens. Setters allow building one by hand
 * as well as from a response.
 */
package com.telmera.homework.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 常见问题(item type 0)：问题和答案，答案展开后作为 FagBeanContent 显示
 */
public class FagBean extends AbstractExpandableItem<FagBeanContent> implements MultiItemEntity, Serializable {

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getItemType() {
        // Pairs with FagBeanContent's type 1, so the question and answer rows get different
        // layouts.
        return 0;
    }
}
