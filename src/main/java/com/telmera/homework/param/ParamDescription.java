/*
 * Parameter object for feedback; once turned into JSON, the private field name is the request key.
 */
package com.telmera.homework.param;

/**
 * 意见反馈的参数 {"description": ...}
 */
public class ParamDescription {

    private String description;

    public ParamDescription(String description) {
        this.description = description;
    }
}
