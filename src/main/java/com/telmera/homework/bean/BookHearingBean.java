/*
 * Top-level hearing catalog row, item type 0 in a multi-type list. The expandable base holds the
 * BookHearingBeanContent children shown when the row opens. Serialization succeeds only if
 * everything in its lists is Serializable too, and ListBean is.
 */
package com.telmera.homework.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 听力目录的一级条目(item type 0)：单元带 list 里的音频，或者本身带 mp3 的单条音频
 */
public class BookHearingBean extends AbstractExpandableItem<BookHearingBeanContent> implements MultiItemEntity, Serializable {

    private String id;
    private String name;
    private String mp3;
    /**
     * Nested entries when this row is a unit; a single track carries its own mp3 instead.
     */
    private List<ListBean> list;
    private List<MusicPartBean> tag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMp3() {
        return mp3;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<MusicPartBean> getTag() {
        return tag;
    }

    @Override
    public int getItemType() {
        // Must differ from BookHearingBeanContent's type 1, so the adapter picks a different row
        // layout for each level.
        return 0;
    }

    /**
     * 单元下的一条音频，tag 为音频的分段(开始时间)
     */
    public static class ListBean implements Serializable {

        private String id;
        private String name;
        private String mp3;
        /**
         * ListBean repeats the same shape, so entries can nest to any depth.
         */
        private List<ListBean> list;
        private List<MusicPartBean> tag;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMp3() {
            return mp3;
        }

        public List<ListBean> getList() {
            return list;
        }

        public List<MusicPartBean> getTag() {
            return tag;
        }
    }
}
