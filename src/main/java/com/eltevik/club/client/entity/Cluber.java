/*
 * Data holder extending BaseEntity, with String fields for identity, contact, description and
 * location, int star and ask, and a long ctime. Every accessor stores and returns its value as
 * given, with no validation. Unset Strings read null and unset numbers read 0.
 */
package com.eltevik.club.client.entity;

/**
 * 会所
 */
public class Cluber extends BaseEntity{
    private String id;
    private String name;
    /**
     * images is a single String; this class does no splitting, so a value with several images is
     * returned exactly as stored.
     */
    private String images;
    /**
     * star and ask take any int with no range check, and both read 0 until set.
     */
    private int star;
    private String tags;
    private String phone;
    private String brief;
    /**
     * prov, city, area and addr are separate Strings, and no combined address is built here;
     * joining them is up to the caller.
     */
    private String prov;
    private String city;
    private String area;
    private String addr;
    private int ask;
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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getAsk() {
        return ask;
    }

    public void setAsk(int ask) {
        this.ask = ask;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
