/*
 * Extends BaseEntity with five private fields: strings, a String array of items and an int.
 */
package com.eltevik.club.client.entity;

/**
 * 体质题目
 */
public class TiZhiTi extends BaseEntity{
    private String no;
    private String subject;
    /**
     * items is held by reference. setItems keeps the caller's array and getItems returns that same
     * array, so changing an element on either side changes what this object holds; it is null
     * until set.
     */
    private String[] items;
    private int tihi;
    /**
     * answer is a plain string and is not checked against items.
     */
    private String answer;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String[] getItems() {
        return items;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public int getTihi() {
        return tihi;
    }

    public void setTihi(int tihi) {
        this.tihi = tihi;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
