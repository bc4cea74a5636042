/*
 * Stand-in for the adapter library's MultiItemEntity: a row that names its own view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
