/*
 * Data holder extending BaseEntity, with String fields for id, measures and text, int fields days
 * and birth, and a long now. Accessors store and return values unchanged, with no parsing or
 * validation.
 */
package com.eltevik.club.client.entity;

/**
 * 胎儿发育统计
 */
public class Breed extends BaseEntity{
    private String id;
    /**
     * height and weight are Strings, so whatever text is supplied is kept as is; no numeric
     * parsing or unit handling happens in this class.
     */
    private String height;
    private String weight;
    private String baby;
    private String mother;
    private String knowledge;
    /**
     * days and birth are independent ints; neither is worked out from the other or from now, so
     * they agree only if the caller sets them that way.
     */
    private int days;
    private int birth;
    /**
     * now is a separate long and is not filled from the system clock here; it reads 0 until setNow
     * is called.
     */
    private long now;

    public void setId(String id) {
        this.id = id;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBaby() {
        return baby;
    }

    public void setBaby(String baby) {
        this.baby = baby;
    }

    public String getMother() {
        return mother;
    }

    public void setMother(String mother) {
        this.mother = mother;
    }

    public String getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(String knowledge) {
        this.knowledge = knowledge;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getBirth() {
        return birth;
    }

    public void setBirth(int birth) {
        this.birth = birth;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }
}
