/*
 * Stores fourteen private fields on top of BaseEntity through setters that assign values as given;
 * no field is derived from another.
 */
package com.eltevik.club.client.entity;

/**
 * 用户
 */
public class User extends BaseEntity{
    private String id;
    private String user;
    private String nick;
    private String tizhi;
    private int level;
    private String type;
    /**
     * date is plain text, so getDate returns the exact string that was set, without parsing.
     */
    private String date;
    /**
     * prov, city and area are three separate strings, and nothing here checks that they agree with
     * each other, so any combination is kept.
     */
    private String prov;
    private String city;
    private String area;
    private String cid;
    private String recom;
    /**
     * state and level are ints that read 0 until set, with no named values in this class.
     */
    private int state;
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getTizhi() {
        return tizhi;
    }

    public void setTizhi(String tizhi) {
        this.tizhi = tizhi;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRecom() {
        return recom;
    }

    public void setRecom(String recom) {
        this.recom = recom;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
