/*
 * Mutable data holder that extends BaseEntity and stores seventeen private fields, set and read
 * through plain accessors. No method computes, validates or links one field to another, so the
 * object returns exactly what callers last stored. Fields that were never set keep the Java
 * defaults: null for strings, 0 for num, amount and state, and 0L for ctime.
 */
package com.eltevik.club.client.entity;

/**
 * 金币订单
 */
public class GoldOrder extends BaseEntity{
    private String id;
    private String gid;
    private String uid;
    private String title;
    private String thumb;
    private String image;
    /**
     * num and amount are stored separately, and nothing here multiplies or compares them, so
     * setting num to 2 leaves amount at whatever it held before.
     */
    private int num;
    private String sid;
    private String seller;
    private int amount;
    /**
     * uname, uphone and uaddr take any string, including null or empty, with no format check.
     */
    private String uname;
    private String uphone;
    private String uaddr;
    private String express;
    private String exno;
    /**
     * state is a bare int with no named values in this class; it reads 0 until setState is called,
     * so a stored 0 cannot be told apart from never set.
     */
    private int state;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUphone() {
        return uphone;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public String getUaddr() {
        return uaddr;
    }

    public void setUaddr(String uaddr) {
        this.uaddr = uaddr;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getExno() {
        return exno;
    }

    public void setExno(String exno) {
        this.exno = exno;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
