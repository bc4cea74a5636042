/*
 * Holds the three book-list parameters with no getters. They are read only when turned into JSON,
 * so renaming a field renames the request key.
 */
package com.telmera.homework.param;

/**
 * 书籍列表的参数：类型("1"听力,"2"答案)、所选年级(如 "5,6:19"，冒号后为学期)、页码(从 1 开始)
 */
public class ThreeParamBean {

    private String type;
    private String grade;
    private int page;

    public ThreeParamBean(String type, String grade, int page) {
        this.type = type;
        this.grade = grade;
        this.page = page;
    }
}
