/*
 * Data holder extending BaseEntity, with String id and title, int price, num and amount, and a
 * long ctime, through plain accessors.
 */
package com.eltevik.club.client.entity;

/**
 * 消费
 */
public class Consume extends BaseEntity{
    private String id;
    private String title;
    private int price;
    private int num;
    /**
     * amount is set on its own rather than computed; for price 8 and num 2, it reads 0 until
     * setAmount supplies a value.
     */
    private int amount;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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
