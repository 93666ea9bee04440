/*
 * Data holder extending BaseEntity, with String fields and a long ctime. Accessors store and
 * return values without validation or conversion. Unset Strings read null and ctime reads 0.
 */
package com.eltevik.club.client.entity;

/**
 * 问题咨询回答
 */
public class Answer extends BaseEntity{
    private String id;
    private String qid;
    private String ucid;
    private String ucate;
    private String type;
    private String content;
    /**
     * Held as a raw long with no unit handling in this class, so callers must read it with the
     * same meaning it was written with.
     */
    private long ctime;

    public void setId(String id) {
        this.id = id;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getUcid() {
        return ucid;
    }

    public void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public String getUcate() {
        return ucate;
    }

    public void setUcate(String ucate) {
        this.ucate = ucate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
