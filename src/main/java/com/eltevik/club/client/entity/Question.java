/*
 * Keeps twelve private fields on top of BaseEntity, set through setters that do no checks; no
 * method ties any field to another.
 */
package com.eltevik.club.client.entity;

/**
 * 问题咨询
 */
public class Question extends BaseEntity{
    private String id;
    private String cate;
    private String uid;
    private String nick;
    private int age;
    private String subject;
    private String attach;
    /**
     * rid, rname and rmsg are set by three separate calls, so any one of them can be present while
     * the others are still null.
     */
    private String rid;
    private String rname;
    private String rmsg;
    /**
     * state is a bare int that starts at 0, with no named values or transitions enforced here.
     */
    private int state;
    /**
     * utime is a long that reads 0L until setUtime runs; nothing here updates it when other fields
     * change.
     */
    private long utime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getUtime() {
        return utime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }
}
