/*
 * Data holder extending BaseEntity, with String id and bank, int amount and state, and a long
 * ctime. Accessors store values unchanged, so an unset state or amount reads 0.
 */
package com.eltevik.club.client.entity;

/**
 * 提现记录
 */
public class CashLog extends BaseEntity{
    private String id;
    private String bank;
    private int amount;
    private int state;
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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
