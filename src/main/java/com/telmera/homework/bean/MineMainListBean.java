/*
 * Holds one list entry as a title string paired with an int resource id, each readable and
 * replaceable through its getter and setter.
 */
package com.telmera.homework.bean;

public class MineMainListBean {

    private String mtitle;
    private int mIdRes;

    public MineMainListBean(String mtitle, int idRes) {
        this.mtitle = mtitle;
        mIdRes = idRes;
    }

    public String getMtitle() {
        return mtitle;
    }

    public void setMtitle(String mtitle) {
        this.mtitle = mtitle;
    }

    public int getIdRes() {
        return mIdRes;
    }

    public void setIdRes(int idRes) {
        mIdRes = idRes;
    }
}
