/*
 * Answer entry holding a display name and a pdf address, filled by field name.
 */
package com.telmera.homework.bean;

/**
 * 一份答案：名称和 pdf 地址
 */
public class BookAnswerBean {

    private String name;
    private String pdf;

    public String getName() {
        return name;
    }

    public String getPdf() {
        return pdf;
    }
}
