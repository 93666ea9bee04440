/*
 * Extends BaseEntity with three private fields: two strings and an int count that defaults to 0
 * and is set without checks.
 */
package com.eltevik.club.client.entity;

/**
 * 护理计数
 */
public class NurseCount extends BaseEntity{
    private String cid;
    private int count;
    private String cname;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }
}
