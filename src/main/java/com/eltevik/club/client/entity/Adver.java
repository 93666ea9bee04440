/*
 * Plain data holder extending BaseEntity, keeping an id, title, image string and long ctime
 * through simple accessors; values are stored unchecked, and unset fields read null or 0.
 */
package com.eltevik.club.client.entity;

/**
 * 广告
 */
public class Adver extends BaseEntity{
    private String id;
    private String title;
    private String image;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
