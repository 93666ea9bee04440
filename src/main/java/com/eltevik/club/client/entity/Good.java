/*
 * Stores thirteen private fields on top of BaseEntity through setters that assign their argument
 * without checks. Getters return the stored value unchanged, and fields never set keep the Java
 * defaults (null, 0 or 0L).
 */
package com.eltevik.club.client.entity;

/**
 * 商城商品
 */
public class Good extends BaseEntity{
    private String id;
    private String title;
    private String thumb;
    private String image;
    private String cate;
    /**
     * price is an int with no unit or range enforced here, so zero or negative prices are accepted
     * as given.
     */
    private int price;
    private String detail;
    /**
     * nums and sale are independent ints; setting one never changes the other, so any link between
     * them is the caller's job.
     */
    private int nums;
    private String sid;
    private String seller;
    private int sale;
    /**
     * state is a plain int with no named values here; 0 is both its default and a value a caller
     * may set.
     */
    private int state;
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

    public String getThumb() {
        return thumb;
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

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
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
