/*
 * Wide data holder extending BaseEntity, with String fields for ids, names, phones and descriptive
 * text and int fields for counts, rating, amount and state. All accessors store and return values
 * unchanged; there is no validation, no derived value and no cross-field rule. Fields never set
 * keep their Java defaults, so a missing int reads 0 and a missing String reads null.
 */
package com.eltevik.club.client.entity;

/**
 * 预约
 */
public class Appoint extends BaseEntity{
    private String id;
    private String uid;
    private String nick;
    /**
     * stime and etime are Strings while ctime is a long, so nothing here parses or compares them
     * as dates.
     */
    private String stime;
    private String etime;
    /**
     * days is set on its own and is not computed from stime and etime, so it can disagree with
     * them unless the caller keeps them in step.
     */
    private int days;
    private int babys;
    private String level;
    private String adept;
    private String age;
    private String phone;
    private String uname;
    private String nplace;
    private String uphone;
    private String nid;
    private String name;
    private String cid;
    private String cname;
    /**
     * star is stored as given; with no range check, any int is kept, and an unset star reads 0.
     */
    private int star;
    private String brief;
    /**
     * amount is an int, so it can only hold whole units; it is not derived from days or any other
     * field.
     */
    private int amount;
    /**
     * state starts at 0 until setState runs, so 0 cannot tell an unset value from an explicit one.
     */
    private int state;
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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setBabys(int babys) {
        this.babys = babys;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setAdept(String adept) {
        this.adept = adept;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setNplace(String nplace) {
        this.nplace = nplace;
    }

    public String getUphone() {
        return uphone;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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
