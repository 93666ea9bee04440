/*
 * Holds update information (a title, a description, a version string and number, and a url) as
 * plain mutable fields extending BaseEntity, with no validation in any setter.
 */
package com.eltevik.club.client.entity;

/**
 * 版本信息
 */
public class Version extends BaseEntity{
    private String title;
    private String desc;
    private String vno;
    /**
     * vcode is a plain int, separate from the text vno; this class never compares them or derives
     * one from the other.
     */
    private int vcode;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVno(String vno) {
        this.vno = vno;
    }

    public int getVcode() {
        return vcode;
    }

    public void setVcode(int vcode) {
        this.vcode = vcode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
