/*
 * Plain data holder extending BaseEntity, with private fields written by setters and read by
 * getters and no logic of its own. Setters store values as given, without checks. golds is an int
 * and ctime a long, and every field keeps its Java default (null or 0) until set.
 */
package com.eltevik.club.client.entity;

/**
 * 活动
 */
public class Active extends BaseEntity{
    private String id;
    private String subject;
    private String image;
    private int golds;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
