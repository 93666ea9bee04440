/*
 * Data holder extending BaseEntity, with String fields for id, name, title, adept, cid and cname,
 * an int star and state, and a long ctime. Every accessor stores and returns its value unchanged,
 * with no validation or defaults other than Java's.
 */
package com.eltevik.club.client.entity;

/**
 * 医生
 */
public class Doctor extends BaseEntity{
    private String id;
    private String name;
    private String title;
    private String adept;
    private String cid;
    /**
     * star accepts any int with no range check and reads 0 until setStar is called.
     */
    private int star;
    private String cname;
    /**
     * state reads 0 until setState runs, so an unset state looks the same as an explicit 0.
     */
    private int state;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdept() {
        return adept;
    }

    public void setAdept(String adept) {
        this.adept = adept;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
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
