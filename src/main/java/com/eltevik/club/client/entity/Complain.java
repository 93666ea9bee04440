/*
 * Data holder extending BaseEntity, with String fields uid, nick, name, content and images plus a
 * long ctime. Accessors store and return values unchanged, and unset fields read null or 0.
 */
package com.eltevik.club.client.entity;

/**
 * 投诉
 */
public class Complain extends BaseEntity{
    private String uid;
    private String nick;
    private String name;
    private String content;
    /**
     * images is held as a single String with no splitting or validation in this class.
     */
    private String images;
    private long ctime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
