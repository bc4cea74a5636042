/*
 * Generic response envelope holding a status string, a message and a typed content payload.
 */
package com.telmera.homework.base;

/**
 * <p>描述：请求数据响应的基类实体类</p>
 */
public class BaseCallModel<T> {
    public String status;
    public String message;
    public T content;

}
