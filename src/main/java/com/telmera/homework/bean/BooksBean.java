/*
 * One page of the book list: the books on this page plus the total page and item counts. Field
 * names must match the server's JSON keys exactly, because they are mapped by name.
 */
package com.telmera.homework.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍列表的一页：当前页的书和总页数、总条数
 */
public class BooksBean {

    private List<ItemsBean> items;
    private int total_page;
    private int total_size;

    public List<ItemsBean> getItems() {
        return items;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getTotal_size() {
        return total_size;
    }

    /**
     * 一本书；历史记录整表缓存，所以可序列化
     */
    public static class ItemsBean implements Serializable {

        /**
         * Category is a list of strings rather than one value, and cover holds an image address.
         */
        private String id;
        private String name;
        private List<String> category;
        private String cover;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<String> getCategory() {
            return category;
        }

        public String getCover() {
            return cover;
        }
    }
}
