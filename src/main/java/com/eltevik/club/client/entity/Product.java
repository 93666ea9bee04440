/*
 * Keeps fifteen private fields on top of BaseEntity, set and read through accessors that assign
 * and return values unchanged. Unset strings are null and unset numbers are 0.
 */
package com.eltevik.club.client.entity;

/**
 * 商品
 */
public class Product extends BaseEntity{
    private String id;
    private String title;
    private String group;
    private String thumb;
    private String image;
    /**
     * price and freight are separate ints that nothing here adds together; a price of 20 and a
     * freight of 5 give a total of 25 only when the caller sums them.
     */
    private int price;
    /**
     * star accepts any int, with no upper or lower bound applied.
     */
    private int star;
    private int freight;
    /**
     * nums and sale change only through their own setters, so raising sale does not reduce nums
     * here.
     */
    private int nums;
    private String sid;
    private String seller;
    /**
     * sphone is stored as a string with no format check, so leading zeros and symbols are kept.
     */
    private String sphone;
    private String detail;
    private int sale;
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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public void setNums(int nums) {
        this.nums = nums;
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

    public String getSphone() {
        return sphone;
    }

    public void setSphone(String sphone) {
        this.sphone = sphone;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
