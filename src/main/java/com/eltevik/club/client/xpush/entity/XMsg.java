/*
 * Holds a push message, namely the question id and the source of a new answer.
 */
package com.eltevik.club.client.xpush.entity;

/**
 * 推送消息：新回答所属的问题及其来源
 */
public class XMsg {
    private String qid;     //问题ID
    private String src;     //来源：doctor 或 cluber

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
