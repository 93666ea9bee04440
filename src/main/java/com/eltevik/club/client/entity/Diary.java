/*
 * Data holder extending BaseEntity, with String id, uid, images and remark plus a long ctime;
 * accessors store values unchanged, and unset fields read null or 0.
 */
package com.eltevik.club.client.entity;

/**
 * 日记
 */
public class Diary extends BaseEntity{
    private String id;
    private String uid;
    private String images;
    private String remark;
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
