/*
 * Keeps eight private fields on top of BaseEntity (six strings, the int days and the long ctime),
 * set and read through accessors that do no validation.
 */
package com.eltevik.club.client.entity;

/**
 * 知识
 */
public class Knowledge extends BaseEntity{
    private String id;
    private String title;
    private String cate;
    private String intro;
    private String detail;
    /**
     * days reads 0 until setDays runs, so getDays gives the same result for a stored 0 and for an
     * unset value.
     */
    private int days;
    private String thumb;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
