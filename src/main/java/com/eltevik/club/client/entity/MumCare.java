/*
 * Stores nine private fields on top of BaseEntity through plain accessors. No method relates the
 * fields to each other or to the clock, so every value, including the expire flag, is whatever the
 * caller last set.
 */
package com.eltevik.club.client.entity;

/**
 * 产检
 */
public class MumCare extends BaseEntity{
    private String id;
    private String uid;
    private int times;
    private int week;
    private String point;
    private String remind;
    /**
     * expire is stored, not computed from rtime: isExpire returns false until setExpire(true) is
     * called, whatever rtime holds.
     */
    private boolean expire;
    /**
     * rtime and ctime are separate longs that both read 0L when unset; nothing here orders or
     * compares them.
     */
    private long rtime;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public boolean isExpire() {
        return expire;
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

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
