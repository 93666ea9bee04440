/*
 * Extends BaseEntity with three string fields, type, value and src, each with a getter and a
 * setter that pass the value through unchanged; all three are null until set.
 */
package com.eltevik.club.client.entity;

/**
 * 推送消息
 */
public class PushMsg extends BaseEntity{
    private String type;
    private String value;
    private String src;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
