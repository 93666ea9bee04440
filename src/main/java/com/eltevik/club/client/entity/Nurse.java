/*
 * Stores thirteen private fields on top of BaseEntity, each assigned as given by its setter; no
 * field is computed from another.
 */
package com.eltevik.club.client.entity;

/**
 * 护士
 */
public class Nurse extends BaseEntity{
    private String id;
    private String name;
    /**
     * sex, age, year, price and star are ints with no range check here, so any value is kept, and
     * each reads 0 until set.
     */
    private int sex;
    private int age;
    private String type;
    private int year;
    private int price;
    private int star;
    private String title;
    private String intro;
    /**
     * cid and cname are set by separate calls, so nothing keeps them matching; changing one leaves
     * the other as it was.
     */
    private String cid;
    private String cname;
    private long ctime;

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

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
