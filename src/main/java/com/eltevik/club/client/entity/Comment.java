/*
 * Data holder extending BaseEntity, with several String id and type fields, text fields, an int
 * score and a long ctime. Accessors store and return values unchanged, and no field is checked or
 * derived. Unset Strings read null, and score and ctime read 0.
 */
package com.eltevik.club.client.entity;

/**
 * 评论
 */
public class Comment extends BaseEntity{
    private String id;
    /**
     * zid, jid and uid are plain Strings with no format check, so any text, including an empty
     * one, is accepted.
     */
    private String zid;
    private String title;
    private String type;
    private String jid;
    private String jtype;
    private String jname;
    private String uid;
    private String nick;
    /**
     * score takes any int, negative or large, since no bounds are enforced here.
     */
    private int score;
    private String content;
    /**
     * images is one String kept exactly as supplied; this class does not split it into separate
     * entries.
     */
    private String images;
    /**
     * other has a setter and is stored as given, like the other text fields.
     */
    private String other;
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public void setZid(String zid) {
        this.zid = zid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getJtype() {
        return jtype;
    }

    public void setJtype(String jtype) {
        this.jtype = jtype;
    }

    public String getJname() {
        return jname;
    }

    public void setJname(String jname) {
        this.jname = jname;
    }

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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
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

    public void setOther(String other) {
        this.other = other;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
