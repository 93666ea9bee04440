/*
 * Extends BaseEntity with three string fields set by plain setters; getResult returns the stored
 * result unchanged, or null if it was never set.
 */
package com.eltevik.club.client.entity;

/**
 * 订单结果
 */
public class VOrder extends BaseEntity{
    private String oid;
    private String type;
    private String result;

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
