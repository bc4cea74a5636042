/*
 * Parameter object with one private field; once turned into JSON, the field name becomes the key.
 */
package com.telmera.homework.param;

/**
 * 请求参数 {"type": ...}
 */
public class ParamType {

    private String type;

    public ParamType(String type) {
        this.type = type;
    }
}
