/*
 * Extends BaseEntity with eight private fields, each with a getter that returns it unchanged and a
 * setter that assigns it without checks.
 */
package com.eltevik.club.client.entity;

/**
 * 营养食谱
 */
public class Recipe extends BaseEntity{
    private String id;
    /**
     * week, day and days are stored independently. For example, setting week 2 and day 3 does not
     * set days; it keeps whatever setDays last stored, or 0.
     */
    private int week;
    private int day;
    private String type;
    private String name;
    private String image;
    private String detail;
    private int days;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
