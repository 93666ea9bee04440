/*
 * Base type whose getDataId returns 0 unless a subclass overrides it.
 */
package com.eltevik.club.client.entity;

public class BaseEntity {

    /**
     * Id，用于数据库中进行判断
     */
    public long getDataId(){
        return 0;
    }
}
