/*
 * Keeps seven private fields on top of BaseEntity, each set by an assigning setter that does no
 * validation.
 */
package com.eltevik.club.client.entity;

/**
 * 金币记录
 */
public class Goldlog extends BaseEntity{
    private String id;
    private String title;
    private String uid;
    private String oid;
    private String cate;
    /**
     * amount is a signed int, so negative values are stored as given with no sign rule applied; it
     * reads 0 before setAmount is called.
     */
    private int amount;
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
