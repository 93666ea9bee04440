/*
 * Data holder extending BaseEntity, with String fields for id, title, cate, image and detail plus
 * a long ctime, all reached through plain accessors that store values unchanged.
 */
package com.eltevik.club.client.entity;

/**
 * 百科
 */
public class Baike extends BaseEntity{
    private String id;
    private String title;
    private String cate;
    private String image;
    /**
     * detail is kept as one String exactly as supplied; no formatting or length limit is applied
     * here.
     */
    private String detail;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
