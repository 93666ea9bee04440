/*
 * Mutable data holder that extends BaseEntity and stores nine private fields, each written by a
 * setter that assigns the argument as given, with no range check or conversion. The week, day and
 * days values are kept separately, so nothing here keeps them consistent. A caller that changes
 * one of them must set the others itself.
 */
package com.eltevik.club.client.entity;

/**
 * 孕程
 */
public class Gestate extends BaseEntity{
    private String id;
    private int week;
    private int day;
    private int hip;
    private int weight;
    private String baby;
    private String mother;
    private int days;
    private long now;

    public void setId(String id) {
        this.id = id;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHip() {
        return hip;
    }

    public void setHip(int hip) {
        this.hip = hip;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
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

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public long getNow() {
        return now;
    }

    public void setNow(long now) {
        this.now = now;
    }
}
