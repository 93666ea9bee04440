/*
 * Holds one vaccine record as plain mutable fields with accessors, extending BaseEntity; no setter
 * validates or converts its input, so values are stored exactly as given.
 */
package com.eltevik.club.client.entity;

/**
 * 疫苗
 */
public class Vaccine extends BaseEntity{
    private String id;
    private String name;
    /**
     * time is held as text, while ctime is a long; nothing here parses one into the other or keeps
     * the two consistent.
     */
    private String time;
    private int times;
    private long ctime;
    private String detail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
