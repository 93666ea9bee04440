/*
 * Data holder extending BaseEntity, with String id, title and nick, int fields price, num, amount
 * and money, and a long ctime. Accessors store and return values unchanged, and unset numbers read
 * 0.
 */
package com.eltevik.club.client.entity;

/**
 * 佣金
 */
public class Brokerage extends BaseEntity{
    private String id;
    private String title;
    private String nick;
    /**
     * price, num, amount and money are all set separately with no derived arithmetic; for price 10
     * and num 3, amount is not forced to 30 and holds whatever is set.
     */
    private int price;
    private int num;
    private int amount;
    private int money;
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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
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

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
