/*
 * Mutable data holder extending BaseEntity, with String fields, one boolean and a long ctime,
 * accessed through plain getters and setters. Nothing is validated or normalised: values are
 * stored and returned exactly as passed. Fields not yet set read as null, false or 0.
 */
package com.eltevik.club.client.entity;

/**
 * 收货地址
 */
public class Address extends BaseEntity{
    private String id;
    private String uid;
    private String name;
    private String phone;
    private String area;
    private String detail;
    /**
     * Being a primitive, isdef reads false until setIsdef(true) is called; each object holds its
     * own flag, and nothing here keeps only one Address in a list marked true.
     */
    private boolean isdef;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean getIsdef() {
        return isdef;
    }

    public void setIsdef(boolean isdef) {
        this.isdef = isdef;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
