/*
 * Carries the outcome of a parameter check: pass tells whether the input was accepted, and message
 * holds the text that goes with it.
 */
package com.eltevik.club.client.entity;

/**
 * 参数校验结果
 */
public class VResult extends BaseEntity{
    private boolean pass;
    private String message;

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
