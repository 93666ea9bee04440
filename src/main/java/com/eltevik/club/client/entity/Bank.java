/*
 * Minimal data holder extending BaseEntity, pairing a name with an image string through plain
 * getters and setters.
 */
package com.eltevik.club.client.entity;

/**
 * 银行
 */
public class Bank extends BaseEntity{
    private String name;
    private String image;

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
}
