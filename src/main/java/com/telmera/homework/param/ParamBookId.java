/*
 * Parameter object with one private field; once turned into the params JSON, the field name
 * becomes the key.
 */
package com.telmera.homework.param;

/**
 * 请求参数 {"bookId": ...}
 */
public class ParamBookId {

    private String bookId;

    public ParamBookId(String bookId) {
        this.bookId = bookId;
    }
}
