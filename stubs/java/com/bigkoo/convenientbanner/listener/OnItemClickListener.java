/*
 * Stand-in for the banner library's OnItemClickListener: the tapped page's position.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
