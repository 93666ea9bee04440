/*
 * Stores twenty-one private fields on top of BaseEntity through plain getters and setters. Every
 * setter assigns its argument directly and every getter returns the stored value, so the object
 * does no arithmetic, validation or state checking of its own. Any rule that links its numbers or
 * its state must be applied by the code that fills it.
 */
package com.eltevik.club.client.entity;

/**
 * 订单
 */
public class Order extends BaseEntity{
    private String id;
    private String pid;
    /**
     * txid is a plain string that stays null until setTxid is called, and its format and
     * uniqueness are not checked.
     */
    private String txid;
    private String title;
    private String image;
    /**
     * price, num, golds, balance, cmoney, amount and freight are independent ints. With price 10
     * and num 3 set, getAmount still returns whatever setAmount last stored, or 0 if it was never
     * called, not 30.
     */
    private int price;
    private int num;
    private int golds;
    private int balance;
    private int cmoney;
    private int amount;
    private int freight;
    private String sid;
    private String seller;
    private String uname;
    private String uphone;
    private String uaddr;
    /**
     * express and exno are set by separate calls, so one may be present while the other is still
     * null.
     */
    private String express;
    private String exno;
    /**
     * state is a bare int with no named values in this class, and it starts at 0.
     */
    private int state;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getGolds() {
        return golds;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCmoney() {
        return cmoney;
    }

    public void setCmoney(int cmoney) {
        this.cmoney = cmoney;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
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
