/*
 * Stores twenty-four private fields on top of BaseEntity, mostly free-text strings, each written
 * by a setter that assigns it unchanged. Nothing here parses, validates or combines the values.
 * Any format rule, such as one for date or mobile, must be applied before the setters are called.
 */
package com.eltevik.club.client.entity;

/**
 * 个人信息
 */
public class Profile extends BaseEntity{
    private String id;
    private String uid;
    private String name;
    private String type;
    /**
     * sex is an int while bsex is a String, so the two are read and compared differently; sex
     * starts at 0 and bsex at null.
     */
    private int sex;
    private int age;
    private String bsex;
    /**
     * date is kept as text, not as a date type, so getDate returns exactly the string that was
     * set, whatever its format.
     */
    private String date;
    private String addr;
    /**
     * mobile is a String, which keeps the leading zeros and plus sign that an int would lose.
     */
    private String mobile;
    /**
     * height, weight and heart are ints that read 0 until set, so a stored 0 cannot be told apart
     * from a value never entered, and fractional values cannot be stored.
     */
    private int height;
    private int weight;
    private String blood;
    private int heart;
    private String diet;
    private String sleep;
    /**
     * sletime and slesum are strings, so no arithmetic is done on them here.
     */
    private String sletime;
    private String slesum;
    private String illness;
    private String heredity;
    /**
     * tizhi, yuezi and guomin are stored as free text, with no check against a fixed set of
     * values.
     */
    private String tizhi;
    private String yuezi;
    private String guomin;
    private long ctime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBsex() {
        return bsex;
    }

    public void setBsex(String bsex) {
        this.bsex = bsex;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBlood() {
        return blood;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getSletime() {
        return sletime;
    }

    public void setSletime(String sletime) {
        this.sletime = sletime;
    }

    public String getSlesum() {
        return slesum;
    }

    public void setSlesum(String slesum) {
        this.slesum = slesum;
    }

    public String getIllness() {
        return illness;
    }

    public void setIllness(String illness) {
        this.illness = illness;
    }

    public String getHeredity() {
        return heredity;
    }

    public void setHeredity(String heredity) {
        this.heredity = heredity;
    }

    public String getTizhi() {
        return tizhi;
    }

    public void setTizhi(String tizhi) {
        this.tizhi = tizhi;
    }

    public String getYuezi() {
        return yuezi;
    }

    public void setYuezi(String yuezi) {
        this.yuezi = yuezi;
    }

    public String getGuomin() {
        return guomin;
    }

    public void setGuomin(String guomin) {
        this.guomin = guomin;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
