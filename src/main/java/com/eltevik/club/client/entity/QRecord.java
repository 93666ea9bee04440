/*
 * Extends BaseEntity with four string fields, read and written through plain accessors.
 */
package com.eltevik.club.client.entity;

/**
 * 问题消息记录
 */
public class QRecord extends BaseEntity{
    private String qid;
    private String cate;
    private String src;
    /**
     * read is a String, not a boolean, so checks on it must compare string contents; it is null
     * until setRead is called.
     */
    private String read;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }
}
