/*
 * Extends BaseEntity with five private fields, each paired with a getter that returns it unchanged
 * and a setter that assigns it without checks.
 */
package com.eltevik.club.client.entity;

/**
 * 成员
 */
public class Member extends BaseEntity{
    private String id;
    private String nick;
    /**
     * level accepts any int, including negative values, and defaults to 0.
     */
    private int level;
    private String user;
    private long ctime;

    public String getId() {
        return id;
    }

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

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
