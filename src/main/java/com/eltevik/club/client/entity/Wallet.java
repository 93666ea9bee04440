/*
 * Holds a user's wallet figures as plain mutable fields extending BaseEntity; the setters store
 * values exactly as given.
 */
package com.eltevik.club.client.entity;

/**
 * 用户钱包
 */
public class Wallet extends BaseEntity{
    private String id;
    private String nick;
    /**
     * level, gold and balance are ints with no range checks here, so negative values are stored
     * unchanged.
     */
    private int level;
    private int gold;
    private int balance;

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
