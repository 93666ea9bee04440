/*
 * Plain data holder for one food taboo: its grouping, the food item with an image and a reason,
 * and per-stage flags for pregnancy, breastfeeding, postpartum confinement and early childhood. It
 * extends BaseEntity without overriding getDataId, so that method returns 0 for every Taboo.
 */
package com.eltevik.club.client.entity;

/**
 * 食物禁忌
 */
public class Taboo extends BaseEntity{
    /**
     * The id is kept as a String and is separate from the value getDataId returns.
     */
    private String id;
    private String type;    //分类
    private String cate;    //禁忌的类型
    private String item;    //如果其中一项，则为某种食物的名称
    private String image;
    private String intro;   //避免食用的原因
    /**
     * These four String flags cover the same stages as the int fields below. No setter updates
     * both forms, so each field holds only what was set on it directly.
     */
    private String iyunqi;  //孕期，是否进入孕期后禁用的
    private String iburu;   //哺乳期，是否进入哺乳期后禁用的
    private String iyuezi;  //月子，是否进入月子后禁用的
    private String iyouer;    //幼儿期，是否进入幼儿期后禁用的
    private int yunqi;      //孕期，是否进入孕期后禁用的
    private int buru;       //哺乳期，是否进入哺乳期后禁用的
    private int yuezi;      //月子，是否进入月子后禁用的
    private int youer;        //幼儿期，是否进入幼儿期后禁用的
    private long ctime;

    /**
     * The accessors neither validate nor convert: null strings and any int or long value are
     * stored and returned as given.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIyunqi() {
        return iyunqi;
    }

    public void setIyunqi(String iyunqi) {
        this.iyunqi = iyunqi;
    }

    public String getIburu() {
        return iburu;
    }

    public void setIburu(String iburu) {
        this.iburu = iburu;
    }

    public String getIyuezi() {
        return iyuezi;
    }

    public void setIyuezi(String iyuezi) {
        this.iyuezi = iyuezi;
    }

    public String getIyouer() {
        return iyouer;
    }

    public void setIyouer(String iyouer) {
        this.iyouer = iyouer;
    }

    public int getYunqi() {
        return yunqi;
    }

    public void setYunqi(int yunqi) {
        this.yunqi = yunqi;
    }

    public int getBuru() {
        return buru;
    }

    public void setBuru(int buru) {
        this.buru = buru;
    }

    public int getYuezi() {
        return yuezi;
    }

    public void setYuezi(int yuezi) {
        this.yuezi = yuezi;
    }

    public int getYouer() {
        return youer;
    }

    public void setYouer(int youer) {
        this.youer = youer;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
