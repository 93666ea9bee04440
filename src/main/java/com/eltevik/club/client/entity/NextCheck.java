/*
 * Extends BaseEntity with eight private fields, assigned through setters that perform no checks,
 * so each field holds exactly what was last passed in.
 */
package com.eltevik.club.client.entity;

/**
 * 下次产检
 */
public class NextCheck extends BaseEntity{
    private String id;
    private String uid;
    private long now;
    private String point;
    private String remind;
    /**
     * expire is a stored flag that defaults to false; it is not derived from now or rtime.
     */
    private boolean expire;
    private long rtime;
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
