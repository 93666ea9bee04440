/*
 * Turns JSON reply strings into the client's entity objects, lists of entities, and a few plain
 * values, using static methods that share no state. Apart from toPushMsg, toStrArr and getMinTime,
 * each method parses the string, compares its top-level "type" field with one expected tag, and
 * then reads a "value" object, a named array, or top-level fields, copying each key into the
 * matching setter. Required keys are read with get* calls, which throw JSONException when the key
 * is absent; optional keys are checked with has() and given a default. A wrong tag gives an empty
 * list, null, or a fixed default, and a caught JSONException is printed, leaving whatever was
 * built before it.
 */
package com.eltevik.club.client.utils;

import com.eltevik.club.client.entity.Active;
import com.eltevik.club.client.entity.Address;
import com.eltevik.club.client.entity.Adver;
import com.eltevik.club.client.entity.Answer;
import com.eltevik.club.client.entity.Appoint;
import com.eltevik.club.client.entity.Baike;
import com.eltevik.club.client.entity.Bank;
import com.eltevik.club.client.entity.Breed;
import com.eltevik.club.client.entity.Brokerage;
import com.eltevik.club.client.entity.CashBack;
import com.eltevik.club.client.entity.CashLog;
import com.eltevik.club.client.entity.Cluber;
import com.eltevik.club.client.entity.Comment;
import com.eltevik.club.client.entity.Complain;
import com.eltevik.club.client.entity.Consume;
import com.eltevik.club.client.entity.Diary;
import com.eltevik.club.client.entity.Doctor;
import com.eltevik.club.client.entity.Gestate;
import com.eltevik.club.client.entity.GoldOrder;
import com.eltevik.club.client.entity.Goldlog;
import com.eltevik.club.client.entity.Good;
import com.eltevik.club.client.entity.Knowledge;
import com.eltevik.club.client.entity.Member;
import com.eltevik.club.client.entity.MumCare;
import com.eltevik.club.client.entity.NextCheck;
import com.eltevik.club.client.entity.Nurse;
import com.eltevik.club.client.entity.NurseCount;
import com.eltevik.club.client.entity.Order;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.entity.Profile;
import com.eltevik.club.client.entity.PushMsg;
import com.eltevik.club.client.entity.Question;
import com.eltevik.club.client.entity.Recipe;
import com.eltevik.club.client.entity.Taboo;
import com.eltevik.club.client.entity.TiZhiTi;
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.entity.VOrder;
import com.eltevik.club.client.entity.Vaccine;
import com.eltevik.club.client.entity.Version;
import com.eltevik.club.client.entity.Wallet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and no instance members, so calls are independent: each one parses only the string
 * it receives and builds fresh entities that the caller then owns.
 */
public class EntityUtil {
    /**************************** 疫苗 ****************************/
    // 多个疫苗信息
    public static List<Vaccine> toVaccineList(String json) {
        // Created before parsing so the caller gets a non-null list in every outcome. For example,
        // {"type":"VaccineList","vaccines":[a,b]} gives two entities in array order,
        // {"type":"Other"} gives an empty list, and a string without a "type" key also gives an
        // empty list, because getString throws and the catch falls through to the return.
        List<Vaccine> result = new ArrayList<Vaccine>();
        try {
            JSONObject res = new JSONObject(json);
            // The constant goes on the left of equals, so the tag check is an exact,
            // case-sensitive match; "vaccinelist" would not pass and would yield an empty list.
            if ("VaccineList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("vaccines");
                // Elements are handled in order. If element i is missing a required key, the
                // exception leaves the loop, so elements 0 to i-1 are kept and element i and
                // everything after it are dropped.
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Vaccine entity = new Vaccine();
                        entity.setId(obj.getString("_id"));
                        entity.setName(obj.getString("name"));
                        entity.setTime(obj.getString("time"));
                        // getInt accepts a JSON number and throws JSONException when the key is
                        // absent or its value cannot be turned into an int, which ends the whole
                        // loop.
                        entity.setTimes(obj.getInt("times"));
                        entity.setCtime(obj.getLong("ctime"));

                        // The entity is added only after every setter above has run, so a
                        // half-filled Vaccine never reaches the list.
                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 疫苗信息
    public static Vaccine toVaccine(String json) {
        // Stays null unless the tag matches and the "value" object is present; a failure after the
        // entity has been created still returns it with only the fields set before the failing
        // key.
        Vaccine result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Vaccine".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Vaccine();
                    result.setId(obj.getString("_id"));
                    result.setName(obj.getString("name"));
                    result.setTime(obj.getString("time"));
                    result.setTimes(obj.getInt("times"));
                    // The single-item reply carries "detail", while toVaccineList does not read
                    // it, so list entities leave detail at whatever the Vaccine class sets by
                    // default.
                    result.setDetail(obj.getString("detail"));
                    result.setCtime(obj.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**************************** 知识 ****************************/
    // 知识信息
    public static Knowledge toKnowledge(String json) {
        // Same pattern as toVaccine: null on a wrong tag or missing "value", and a partly filled
        // Knowledge if a later key such as "ctime" is missing.
        Knowledge result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Knowledge".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Knowledge();
                    result.setId(obj.getString("_id"));
                    result.setTitle(obj.getString("title"));
                    result.setCate(obj.getString("cate"));
                    result.setIntro(obj.getString("intro"));
                    result.setDetail(obj.getString("detail"));
                    // days is required here and read as an int; a missing or non-numeric "days"
                    // stops parsing, leaving thumb and ctime unset on the returned object.
                    result.setDays(obj.getInt("days"));
                    result.setThumb(obj.getString("thumb"));
                    result.setCtime(obj.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 胎儿发育统计
    public static Breed toBreed(String json) {
        // Unlike the other single-item parsers, this one mixes two levels of the reply: most
        // fields come from "value", but the last two come from the envelope itself.
        Breed result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Breed".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Breed();
                    result.setId(obj.getString("_id"));
                    result.setHeight(obj.getString("height"));
                    result.setWeight(obj.getString("weight"));
                    result.setBaby(obj.getString("baby"));
                    result.setMother(obj.getString("mother"));
                    result.setKnowledge(obj.getString("knowledge"));
                    result.setDays(obj.getInt("days"));
                    // birth and now are read from res, the top-level object, not from obj. A reply
                    // such as {"type":"Breed","value":{...},"birth":3,"now":...} is needed; if
                    // either is missing, the exception fires after result exists, so the caller
                    // receives a Breed whose earlier fields are set and these two are not.
                    result.setBirth(res.getInt("birth"));
                    result.setNow(res.getLong("now"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个知识信息
    public static List<Knowledge> toKnowledgeList(String json) {
        // Builds the list form of Knowledge; it differs from toKnowledge by treating "detail" as
        // optional, so list replies may leave it out.
        List<Knowledge> result = new ArrayList<Knowledge>();
        try {
            JSONObject res = new JSONObject(json);
            if ("KnowledgeList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("knowledges");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Knowledge entity = new Knowledge();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setThumb(obj.getString("thumb"));
                        entity.setIntro(obj.getString("intro"));
                        entity.setCate(obj.getString("cate"));
                        entity.setDays(obj.getInt("days"));
                        // Missing "detail" becomes an empty string rather than an exception, so
                        // one entry without detail does not cut the list short.
                        entity.setDetail(obj.has("detail") ? obj.getString("detail") : "");
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**************************** 护士 ****************************/
    // 护理计数
    public static NurseCount toNurseCount(String json) {
        // There is no nested object here: the counter fields sit at the top level of the reply
        // next to "type".
        NurseCount result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Count".equals(res.getString("type"))) {
                result = new NurseCount();
                result.setCid(res.getString("cid"));

                // The count comes from the "value" key read as an int, so a reply like
                // {"type":"Count","cid":"x","value":5,"cname":"y"} gives count 5; if "cname" is
                // missing, the object is returned with cid and count set but no cname.
                result.setCount(res.getInt("value"));
                result.setCname(res.getString("cname"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 简单的会所信息
    public static Cluber toSimpleCluber(String json) {
        // Fills only the id and name of a Cluber, so callers must not rely on images, star,
        // address or other fields on the result.
        Cluber result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Cluber".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Cluber();
                    // The nested object uses "cid" and "cname" rather than "_id" and "name", and
                    // they are mapped onto the entity's id and name.
                    result.setId(obj.getString("cid"));
                    result.setName(obj.getString("cname"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个投诉信息
    public static List<Complain> toComplainList(String json) {
        // Complain entries carry no "_id" in this reader, so the entities are keyed only by what
        // the caller does with uid and ctime.
        List<Complain> result = new ArrayList<Complain>();
        try {
            JSONObject res = new JSONObject(json);
            if ("ComplainList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("complains");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Complain entity = new Complain();
                        entity.setUid(obj.getString("uid"));
                        entity.setNick(obj.getString("nick"));
                        entity.setName(obj.getString("name"));
                        entity.setContent(obj.getString("content"));
                        // images is copied as one raw string; any splitting into separate images
                        // is left to the code that displays the complaint.
                        entity.setImages(obj.getString("images"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**************************** 用户 ****************************/
    // 多个银行信息
    public static List<Bank> toBankList(String json) {
        // Reads only the two display fields of each bank; a list with any entry missing "name" or
        // "image" is cut off at that entry.
        List<Bank> result = new ArrayList<Bank>();
        try {
            JSONObject res = new JSONObject(json);
            if ("BankList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("banks");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Bank entity = new Bank();
                        entity.setName(obj.getString("name"));
                        entity.setImage(obj.getString("image"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**************************** 会所 ****************************/
    // 优惠券
    public static int toCouponValue(String json) {
        // Defaults to 0, which is also returned for a wrong tag, a missing "value", a missing
        // "money", or unparsable input, so callers cannot tell "no coupon" from "failed to parse".
        int result = 0;
        JSONObject object = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Coupon".equals(res.getString("type"))) {
                object = res.getJSONObject("value");
                // has() makes "money" optional: {"type":"Coupon","value":{}} returns 0, while
                // {"type":"Coupon","value":{"money":20}} returns 20.
                if (object != null && object.has("money")){
                    result = object.getInt("money");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 支付charge
    public static String toCharge(String json) {
        // Returns the raw "value" string of a Charge reply for the caller to pass on unchanged;
        // null means the tag did not match or parsing failed. getCharge below reads a different
        // key and returns "" instead of null.
        String result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Charge".equals(res.getString("type"))) {
                result = res.getString("value");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 订单结果
    public static VOrder toVOrder(String json) {
        // The order fields are top-level keys of the reply, next to "type", rather than inside a
        // "value" object.
        VOrder result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("VOrder".equals(res.getString("type"))) {
                result = new VOrder();
                result.setOid(res.getString("oid"));
                // The stored type is the envelope tag, which has just been checked, so it is
                // always the string "VOrder" on a returned object.
                result.setType(res.getString("type"));
                result.setResult(res.getString("result"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 评论数
    public static String toCount(String json) {
        // Reads the total count that a CommentList reply carries next to its "comments" array, so
        // the same reply string can be passed here and to toCommentList.
        String count = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("CommentList".equals(res.getString("type"))) {
                // getString is used even for a count, so the caller receives text and must parse
                // it if it needs a number.
                count = res.getString("count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any failure or a wrong tag leaves count null, which is replaced here, so the method
        // returns "0" rather than null; for example, {"type":"Other"} returns "0".
        if (count == null) {
            count = "0";
        }
        return count;
    }

    /**
     * Parses the "comments" array of a CommentList reply; toCount reads the total from the same
     * reply.
     */
    public static List<Comment> toCommentList(String json) {
        List<Comment> result = new ArrayList<Comment>();
        try {
            JSONObject res = new JSONObject(json);
            if ("CommentList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("comments");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Comment entity = new Comment();
                        entity.setId(obj.getString("_id"));
                        entity.setZid(obj.getString("zid"));
                        entity.setTitle(obj.getString("title"));
                        // The entity's type comes from the comment's own "type" key, which is
                        // separate from the envelope's "CommentList" tag.
                        entity.setType(obj.getString("type"));
                        entity.setJid(obj.getString("jid"));
                        // jtype and jname are the only optional keys in a comment and default to
                        // empty strings; every other key, including "other", is required.
                        entity.setJtype(obj.has("jtype") ? obj.getString("jtype") : "");
                        entity.setJname(obj.has("jname") ? obj.getString("jname") : "");
                        entity.setUid(obj.getString("uid"));
                        entity.setNick(obj.getString("nick"));
                        entity.setScore(obj.getInt("score"));
                        entity.setContent(obj.getString("content"));
                        entity.setImages(obj.getString("images"));
                        entity.setOther(obj.getString("other"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个体质题目信息
    public static List<TiZhiTi> toTiZhiTiList(String json) {
        // The tag compared here is "TizhitiList" with a lower-case t in the middle, while the
        // entity class is TiZhiTi; the match is case-sensitive.
        List<TiZhiTi> result = new ArrayList<TiZhiTi>();
        try {
            JSONObject res = new JSONObject(json);
            if ("TizhitiList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("tizhitis");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        TiZhiTi entity = new TiZhiTi();
                        entity.setNo(obj.getString("no"));
                        entity.setSubject(obj.getString("subject"));
                        // "items" is required: getJSONArray throws when the key is absent or not
                        // an array, which ends the loop at that entry.
                        JSONArray array = obj.getJSONArray("items");
                        // An empty items array skips this block, so the entity keeps the default
                        // of its items field instead of a zero-length array; for three items, a
                        // String[3] is filled in index order.
                        if (array != null && array.length() > 0) {
                            entity.setItems(new String[array.length()]);
                            for (int j = 0; j < array.length(); j++) {
                                entity.getItems()[j] = array.getString(j);
                            }
                        }
                        // The value for setTihi is read from the key "tizhi".
                        entity.setTihi(obj.getInt("tizhi"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 个人信息
    public static Profile toProfile(String json) {
        // Every key except "bsex" is required, so a profile reply missing, for example, "guomin"
        // returns a Profile whose fields up to "yuezi" are set and whose later fields, including
        // ctime, are not.
        Profile result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Profile".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Profile();
                    result.setId(obj.getString("_id"));
                    result.setUid(obj.getString("uid"));

                    result.setName(obj.getString("name"));
                    result.setType(obj.getString("type"));
                    // sex, age, height, weight and heart are read as ints, while bsex below is
                    // kept as a string.
                    result.setSex(obj.getInt("sex"));
                    result.setAge(obj.getInt("age"));
                    // A missing "bsex" is stored as the string "1".
                    result.setBsex(obj.has("bsex") ? obj.getString("bsex") : "1");
                    result.setDate(obj.getString("date"));
                    result.setAddr(obj.getString("addr"));
                    result.setMobile(obj.getString("mobile"));
                    result.setHeight(obj.getInt("height"));
                    result.setWeight(obj.getInt("weight"));
                    result.setBlood(obj.getString("blood"));
                    result.setHeart(obj.getInt("heart"));
                    result.setDiet(obj.getString("diet"));
                    result.setSleep(obj.getString("sleep"));
                    result.setSletime(obj.getString("sletime"));
                    result.setSlesum(obj.getString("slesum"));
                    result.setIllness(obj.getString("illness"));
                    result.setHeredity(obj.getString("heredity"));
                    result.setTizhi(obj.getString("tizhi"));
                    result.setYuezi(obj.getString("yuezi"));
                    result.setGuomin(obj.getString("guomin"));

                    result.setCtime(obj.getLong("ctime"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个预约信息
    public static List<Appoint> toAppointList(String json) {
        // The appointment reader has the most optional keys in this class: cname, star, brief and
        // amount may be absent, while everything else must be present for the entry to be kept.
        List<Appoint> result = new ArrayList<Appoint>();
        try {
            JSONObject res = new JSONObject(json);
            if ("AppointList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("appoints");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Appoint entity = new Appoint();
                        entity.setId(obj.getString("_id"));
                        entity.setUid(obj.getString("uid"));
                        entity.setNick(obj.getString("nick"));
                        entity.setStime(obj.getString("stime"));
                        entity.setEtime(obj.getString("etime"));
                        entity.setDays(obj.getInt("days"));
                        entity.setBabys(obj.getInt("babys"));
                        entity.setLevel(obj.getString("level"));
                        entity.setAdept(obj.getString("adept"));
                        entity.setAge(obj.getString("age"));
                        entity.setPhone(obj.getString("phone"));
                        entity.setUname(obj.getString("uname"));
                        entity.setNplace(obj.getString("nplace"));
                        entity.setUphone(obj.getString("uphone"));
                        entity.setNid(obj.getString("nid"));
                        entity.setName(obj.getString("name"));
                        entity.setCid(obj.getString("cid"));
                        entity.setCname(obj.has("cname") ? obj.getString("cname") : "");
                        // star is set only when the key exists and its string form passes
                        // PubUtil.isNotEmpty; otherwise the entity keeps the default of its star
                        // field. The string check comes first because getInt would throw on an
                        // empty string and stop the loop.
                        if (obj.has("star") && PubUtil.isNotEmpty(obj.getString("star"))) {
                            entity.setStar(obj.getInt("star"));
                        }
                        entity.setBrief(obj.has("brief") ? obj.getString("brief") : "");
                        // A missing "amount" is stored as 0.
                        entity.setAmount(obj.has("amount") ? obj.getInt("amount") : 0);
                        entity.setState(obj.getInt("state"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个活动信息
    public static List<Active> toActiveList(String json) {
        // Each active entry needs all five keys; "golds" is read as an int.
        List<Active> result = new ArrayList<Active>();
        try {
            JSONObject res = new JSONObject(json);
            if ("ActiveList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("actives");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Active entity = new Active();
                        entity.setId(obj.getString("_id"));
                        entity.setSubject(obj.getString("subject"));
                        entity.setImage(obj.getString("image"));
                        entity.setGolds(obj.getInt("golds"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个金币订单信息
    public static List<GoldOrder> toGoldOrderList(String json) {
        // Gold orders carry both buyer fields (uname, uphone, uaddr) and shipping fields (express,
        // exno), and every one of them is required.
        List<GoldOrder> result = new ArrayList<GoldOrder>();
        try {
            JSONObject res = new JSONObject(json);
            if ("GoldOrderList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("goldorders");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        GoldOrder entity = new GoldOrder();
                        entity.setId(obj.getString("_id"));
                        entity.setGid(obj.getString("gid"));
                        entity.setUid(obj.getString("uid"));
                        entity.setTitle(obj.getString("title"));
                        entity.setThumb(obj.getString("thumb"));
                        entity.setImage(obj.getString("image"));
                        entity.setNum(obj.getInt("num"));
                        entity.setSid(obj.getString("sid"));
                        entity.setSeller(obj.getString("seller"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setUname(obj.getString("uname"));
                        entity.setUphone(obj.getString("uphone"));
                        entity.setUaddr(obj.getString("uaddr"));
                        entity.setExpress(obj.getString("express"));
                        entity.setExno(obj.getString("exno"));
                        entity.setState(obj.getInt("state"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 商城商品信息
    public static Good toGoodsInfo(String json) {
        // The single-item Goods reply requires "cate", "detail" and "state", which toGoodList does
        // not read or treats as optional.
        Good result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Goods".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Good();
                    result.setId(obj.getString("_id"));
                    result.setTitle(obj.getString("title"));
                    result.setThumb(obj.getString("thumb"));
                    result.setImage(obj.getString("image"));
                    result.setCate(obj.getString("cate"));
                    result.setPrice(obj.getInt("price"));
                    result.setDetail(obj.getString("detail"));
                    result.setNums(obj.getInt("nums"));
                    result.setSid(obj.getString("sid"));
                    result.setSeller(obj.getString("seller"));
                    result.setSale(obj.getInt("sale"));
                    result.setState(obj.getInt("state"));
                    result.setCtime(obj.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个金币记录信息
    public static List<Goldlog> toGoldlogList(String json) {
        // A gold log entry needs "oid" and "cate" as well as the amount; "amount" is read as an
        // int.
        List<Goldlog> result = new ArrayList<Goldlog>();
        try {
            JSONObject res = new JSONObject(json);
            if ("GoldlogList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("goldlogs");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Goldlog entity = new Goldlog();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setUid(obj.getString("uid"));
                        entity.setOid(obj.getString("oid"));
                        entity.setCate(obj.getString("cate"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个护士信息
    public static List<Nurse> toNurseList(String json) {
        // All nurse keys are required, including "star"; a nurse entry without a rating ends the
        // list at that entry.
        List<Nurse> result = new ArrayList<Nurse>();
        try {
            JSONObject res = new JSONObject(json);
            if ("NurseList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("nurses");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Nurse entity = new Nurse();
                        entity.setId(obj.getString("_id"));
                        entity.setName(obj.getString("name"));
                        entity.setSex(obj.getInt("sex"));
                        entity.setAge(obj.getInt("age"));
                        entity.setType(obj.getString("type"));
                        entity.setYear(obj.getInt("year"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setStar(obj.getInt("star"));
                        entity.setTitle(obj.getString("title"));
                        entity.setIntro(obj.getString("intro"));
                        entity.setCid(obj.getString("cid"));
                        entity.setCname(obj.getString("cname"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 营养食谱
    public static Recipe toRecipe(String json) {
        // Unlike the list form, the single recipe requires "detail". No ctime is read for recipes.
        Recipe result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Recipe".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Recipe();
                    result.setId(obj.getString("_id"));
                    result.setWeek(obj.getInt("week"));
                    result.setDay(obj.getInt("day"));
                    result.setType(obj.getString("type"));
                    result.setName(obj.getString("name"));
                    result.setImage(obj.getString("image"));
                    result.setDetail(obj.getString("detail"));
                    result.setDays(obj.getInt("days"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 禁忌信息
    public static Taboo toTaboo(String json) {
        // A full Taboo: the four keys prefixed with "i" are read as strings, and the four
        // unprefixed keys (yunqi, buru, yuezi, youer) are read as ints, so both sets must be
        // present.
        Taboo result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Taboo".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Taboo();
                    result.setId(obj.getString("_id"));
                    result.setType(obj.getString("type"));
                    result.setCate(obj.getString("cate"));
                    result.setItem(obj.getString("item"));
                    result.setImage(obj.getString("image"));
                    result.setIntro(obj.getString("intro"));
                    result.setIyunqi(obj.getString("iyunqi"));
                    result.setIburu(obj.getString("iburu"));
                    result.setIyuezi(obj.getString("iyuezi"));
                    result.setIyouer(obj.getString("iyouer"));
                    result.setYunqi(obj.getInt("yunqi"));
                    result.setBuru(obj.getInt("buru"));
                    result.setYuezi(obj.getInt("yuezi"));
                    result.setYouer(obj.getInt("youer"));
                    result.setCtime(obj.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 百科
    public static Baike toBaike(String json) {
        // The single Baike includes "detail", which toBaikeList does not read.
        Baike result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Baike".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Baike();
                    result.setId(obj.getString("_id"));
                    result.setTitle(obj.getString("title"));
                    result.setCate(obj.getString("cate"));
                    result.setImage(obj.getString("image"));
                    result.setDetail(obj.getString("detail"));
                    result.setCtime(obj.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个百科信息
    public static List<Baike> toBaikeList(String json) {
        // List entries carry only title, cate, image and ctime; a caller that needs the detail
        // must fetch the single item with toBaike.
        List<Baike> result = new ArrayList<Baike>();
        try {
            JSONObject res = new JSONObject(json);
            if ("BaikeList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("baikes");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Baike entity = new Baike();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setCate(obj.getString("cate"));
                        entity.setImage(obj.getString("image"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个商城商品信息
    public static List<Good> toGoodList(String json) {
        // The tag here is "GoodsList" while the array key is "goods". cate and state are not read
        // for list entries, and detail defaults to an empty string.
        List<Good> result = new ArrayList<Good>();
        try {
            JSONObject res = new JSONObject(json);
            if ("GoodsList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("goods");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Good entity = new Good();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setThumb(obj.getString("thumb"));
                        entity.setImage(obj.getString("image"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setDetail(obj.has("detail") ? obj.getString("detail") : "");
                        entity.setNums(obj.getInt("nums"));
                        entity.setSid(obj.getString("sid"));
                        entity.setSeller(obj.getString("seller"));
                        entity.setSale(obj.getInt("sale"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 商品信息
    public static Product toProduct(String json) {
        // star and detail are optional, with defaults 0 and ""; "group", "freight" and "sphone"
        // are required.
        Product entity = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Product".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    entity = new Product();
                    entity.setId(obj.getString("_id"));
                    entity.setTitle(obj.getString("title"));
                    entity.setGroup(obj.getString("group"));
                    entity.setThumb(obj.getString("thumb"));
                    entity.setImage(obj.getString("image"));
                    entity.setPrice(obj.getInt("price"));
                    entity.setStar(obj.has("star") ? obj.getInt("star") : 0);
                    entity.setFreight(obj.getInt("freight"));
                    entity.setNums(obj.getInt("nums"));
                    entity.setSid(obj.getString("sid"));
                    entity.setSeller(obj.getString("seller"));
                    entity.setSphone(obj.getString("sphone"));
                    entity.setDetail(obj.has("detail") ? obj.getString("detail") : "");
                    entity.setSale(obj.getInt("sale"));
                    entity.setCtime(obj.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    // 多个医生信息
    public static List<Doctor> toDoctorList(String json) {
        // Doctor entries require a numeric "star" and "state"; a doctor missing either ends the
        // list at that entry.
        List<Doctor> result = new ArrayList<Doctor>();
        try {
            JSONObject res = new JSONObject(json);
            if ("DoctorList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("doctors");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Doctor entity = new Doctor();
                        entity.setId(obj.getString("_id"));
                        entity.setName(obj.getString("name"));
                        entity.setTitle(obj.getString("title"));
                        entity.setAdept(obj.getString("adept"));
                        entity.setCid(obj.getString("cid"));
                        entity.setStar(obj.getInt("star"));
                        entity.setCname(obj.getString("cname"));
                        entity.setState(obj.getInt("state"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 推送消息
    public static PushMsg toPushMsg(String json) {
        // The only object reader here without a tag check: any reply that has "type" and "value"
        // becomes a PushMsg, and the caller must branch on getType itself.
        PushMsg result = null;
        try {
            JSONObject res = new JSONObject(json);
            result = new PushMsg();
            result.setType(res.getString("type"));
            result.setValue(res.getString("value"));
            // A missing "src" is stored as an empty string.
            result.setSrc(res.has("src") ? res.getString("src") : "");
        } catch (JSONException e) {
            e.printStackTrace();
            // The PushMsg is created before its fields are read, so it is reset here so that a
            // failure returns null instead of a partly filled message.
            result = null;
        }
        return result;
    }

    // 多个问题咨询信息
    public static List<Question> toQuestionList(String json) {
        // Question entries use "utime" as their timestamp rather than "ctime".
        List<Question> result = new ArrayList<Question>();
        try {
            JSONObject res = new JSONObject(json);
            if ("QuestionList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("questions");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Question entity = new Question();
                        entity.setId(obj.getString("_id"));
                        entity.setCate(obj.getString("cate"));
                        entity.setUid(obj.getString("uid"));
                        // When "nick" is absent, a fixed placeholder text is stored instead of an
                        // empty string, so lists can show it directly.
                        entity.setNick(obj.has("nick") ? obj.getString("nick") : "未设置昵称");
                        entity.setAge(obj.getInt("age"));
                        entity.setSubject(obj.getString("subject"));
                        // attach defaults to an empty string; rid, rname and rmsg are required
                        // even when a question has no reply.
                        entity.setAttach(obj.has("attach") ? obj.getString("attach") : "");
                        entity.setRid(obj.getString("rid"));
                        entity.setRname(obj.getString("rname"));
                        entity.setRmsg(obj.getString("rmsg"));
                        entity.setState(obj.getInt("state"));
                        entity.setUtime(obj.getLong("utime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 问题咨询信息
    public static Question toQuestion(String json) {
        // The single-question reader does not read "nick", so the returned entity keeps the
        // default of its nick field.
        Question result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Question".equals(res.getString("type"))) {
                JSONObject value = res.getJSONObject("value");
                if (value != null) {
                    result = new Question();
                    result.setId(value.getString("_id"));
                    result.setCate(value.getString("cate"));
                    result.setUid(value.getString("uid"));
                    result.setAge(value.getInt("age"));
                    result.setSubject(value.getString("subject"));
                    result.setAttach(value.has("attach") ? value.getString("attach") : "");
                    result.setRid(value.getString("rid"));
                    result.setRname(value.getString("rname"));
                    result.setRmsg(value.getString("rmsg"));
                    result.setState(value.getInt("state"));
                    result.setUtime(value.getLong("utime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个问题咨询回答信息
    public static List<Answer> toAnswerList(String json) {
        // qid and ucid default to empty strings; "ucate" and "type" are required.
        List<Answer> result = new ArrayList<Answer>();
        try {
            JSONObject res = new JSONObject(json);
            if ("AnswerList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("answers");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Answer entity = new Answer();
                        entity.setId(obj.getString("_id"));
                        entity.setQid(obj.has("qid") ? obj.getString("qid") : "");
                        entity.setUcid(obj.has("ucid") ? obj.getString("ucid") : "");
                        entity.setUcate(obj.getString("ucate"));
                        entity.setType(obj.getString("type"));
                        entity.setContent(obj.getString("content"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 广告
    public static List<Adver> toAdverList(String json) {
        // Advert entries need "_id", "title", "image" and "ctime"; any other keys in an entry are
        // ignored.
        List<Adver> result = new ArrayList<Adver>();
        JSONArray arr = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("AdverList".equals(res.getString("type"))) {
                arr = res.getJSONArray("advers");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Adver entity = new Adver();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setImage(obj.getString("image"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the "charge" key of an Order reply and returns "" instead of null when the tag does
     * not match or parsing fails, so callers test with an emptiness check rather than a null
     * check.
     */
    public static String getCharge(String json) {
        String result = "";
        try {
            JSONObject res = new JSONObject(json);
            if ("Order".equals(res.getString("type"))) {
                result = res.getString("charge");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个产品信息
    public static List<Product> toProductList(String json) {
        // Same fields as toProduct except "detail", which list entries do not read.
        List<Product> result = new ArrayList<Product>();
        try {
            JSONObject res = new JSONObject(json);
            if ("ProductList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("products");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Product entity = new Product();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setGroup(obj.getString("group"));
                        entity.setThumb(obj.getString("thumb"));
                        entity.setImage(obj.getString("image"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setStar(obj.has("star") ? obj.getInt("star") : 0);
                        entity.setFreight(obj.getInt("freight"));
                        entity.setNums(obj.getInt("nums"));
                        entity.setSid(obj.getString("sid"));
                        entity.setSeller(obj.getString("seller"));
                        entity.setSphone(obj.getString("sphone"));
                        entity.setSale(obj.getInt("sale"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个会所信息
    public static List<Cluber> toCluberList(String json) {
        // The full club list reader; "ask" is the only optional key and defaults to 0.
        List<Cluber> result = new ArrayList<Cluber>();
        try {
            JSONObject res = new JSONObject(json);
            if ("CluberList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("clubers");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Cluber entity = new Cluber();
                        entity.setId(obj.getString("_id"));
                        entity.setName(obj.getString("name"));
                        entity.setImages(obj.getString("images"));
                        entity.setStar(obj.getInt("star"));
                        entity.setTags(obj.getString("tags"));
                        entity.setPhone(obj.getString("phone"));
                        entity.setBrief(obj.getString("brief"));
                        entity.setProv(obj.getString("prov"));
                        entity.setCity(obj.getString("city"));
                        entity.setArea(obj.getString("area"));
                        entity.setAddr(obj.getString("addr"));
                        entity.setAsk(obj.has("ask") ? obj.getInt("ask") : 0);
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个展示会所信息
    public static List<Cluber> toShowCluberList(String json) {
        // Reads the same "CluberList" reply as toCluberList but copies only the fields used for
        // display, so tags, brief, region fields and ask stay at their defaults.
        List<Cluber> result = new ArrayList<Cluber>();
        try {
            JSONObject res = new JSONObject(json);
            if ("CluberList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("clubers");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Cluber entity = new Cluber();
                        entity.setId(obj.getString("_id"));
                        entity.setName(obj.getString("name"));
                        entity.setImages(obj.getString("images"));
                        entity.setStar(obj.getInt("star"));
                        entity.setPhone(obj.getString("phone"));
                        entity.setAddr(obj.getString("addr"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个禁忌信息
    public static List<Taboo> toTabooList(String json) {
        // List entries skip "cate" and the four string keys prefixed with "i" that toTaboo reads,
        // keeping only the four int keys.
        List<Taboo> result = new ArrayList<Taboo>();
        try {
            JSONObject res = new JSONObject(json);
            if ("TabooList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("taboos");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Taboo entity = new Taboo();
                        entity.setId(obj.getString("_id"));
                        entity.setItem(obj.getString("item"));
                        entity.setImage(obj.getString("image"));
                        entity.setType(obj.getString("type"));
                        entity.setIntro(obj.getString("intro"));
                        entity.setYunqi(obj.getInt("yunqi"));
                        entity.setBuru(obj.getInt("buru"));
                        entity.setYuezi(obj.getInt("yuezi"));
                        entity.setYouer(obj.getInt("youer"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 孕程信息
    public static Gestate toGestate(String json) {
        // As in toBreed, the stage fields come from "value" while "now" comes from the envelope.
        Gestate result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Gestate".equals(res.getString("type"))) {
                JSONObject value = res.getJSONObject("value");
                if (value != null) {
                    result = new Gestate();
                    result.setId(value.getString("_id"));
                    result.setWeek(value.getInt("week"));
                    result.setDay(value.getInt("day"));
                    result.setHip(value.getInt("hip"));
                    result.setWeight(value.getInt("weight"));
                    result.setBaby(value.getString("baby"));
                    result.setMother(value.getString("mother"));
                    result.setDays(value.getInt("days"));
                    // "now" is read from res, not value; if it is missing, the Gestate is returned
                    // with every field except now set.
                    result.setNow(res.getLong("now"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个产检信息
    public static List<MumCare> toMumCareList(String json) {
        // The tag is "MumcareList" and the array is "mumcares", both all lower case after the
        // first letter.
        List<MumCare> result = new ArrayList<MumCare>();
        try {
            JSONObject res = new JSONObject(json);
            if ("MumcareList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("mumcares");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        MumCare entity = new MumCare();
                        entity.setId(obj.getString("_id"));
                        entity.setUid(obj.getString("uid"));
                        entity.setTimes(obj.getInt("times"));
                        entity.setWeek(obj.getInt("week"));
                        entity.setPoint(obj.getString("point"));
                        entity.setRemind(obj.getString("remind"));
                        // expire is true only when the value's string form is exactly "true"; any
                        // other value, such as "false" or "1", gives false.
                        entity.setExpire("true".equals(obj.getString("expire")));
                        entity.setRtime(obj.getLong("rtime"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 下次产检信息
    public static NextCheck toNextCheck(String json) {
        // Returns null when the tag differs or the "next" array is empty, so null also means there
        // is no upcoming check.
        NextCheck result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("NextCheck".equals(res.getString("type"))) {
                // Only the first element of "next" is used; any further elements are ignored.
                JSONArray array = res.getJSONArray("next");
                if (array != null && array.length() > 0) {
                    JSONObject value = array.getJSONObject(0);
                    if (value != null) {
                        result = new NextCheck();
                        result.setId(value.getString("_id"));
                        result.setUid(value.getString("uid"));
                        // "now" comes from the envelope beside "next", not from the check object.
                        result.setNow(res.getLong("now"));
                        result.setPoint(value.getString("point"));
                        result.setRemind(value.getString("remind"));
                        result.setExpire("true".equals(value.getString("expire")));
                        result.setRtime(value.getLong("rtime"));
                        result.setCtime(value.getLong("ctime"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个日记信息
    public static List<Diary> toDiaryList(String json) {
        // images is kept as one raw string, as in the complaint reader.
        List<Diary> result = new ArrayList<Diary>();
        try {
            JSONObject res = new JSONObject(json);
            if ("DiaryList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("diarys");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Diary entity = new Diary();
                        entity.setId(obj.getString("_id"));
                        entity.setUid(obj.getString("uid"));
                        entity.setImages(obj.getString("images"));
                        entity.setRemark(obj.getString("remark"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个订单信息
    public static List<Order> toOrderList(String json) {
        // Every order key is required, including the payment parts golds, balance and cmoney,
        // which are read as ints alongside amount and freight.
        List<Order> result = new ArrayList<Order>();
        try {
            JSONObject res = new JSONObject(json);
            if ("OrderList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("orders");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Order entity = new Order();
                        entity.setId(obj.getString("_id"));
                        entity.setPid(obj.getString("pid"));
                        entity.setTxid(obj.getString("txid"));
                        entity.setTitle(obj.getString("title"));
                        entity.setImage(obj.getString("image"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setNum(obj.getInt("num"));
                        entity.setGolds(obj.getInt("golds"));
                        entity.setBalance(obj.getInt("balance"));
                        entity.setCmoney(obj.getInt("cmoney"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setFreight(obj.getInt("freight"));
                        entity.setSid(obj.getString("sid"));
                        entity.setSeller(obj.getString("seller"));
                        entity.setUname(obj.getString("uname"));
                        entity.setUphone(obj.getString("uphone"));
                        entity.setUaddr(obj.getString("uaddr"));
                        entity.setExpress(obj.getString("express"));
                        entity.setExno(obj.getString("exno"));
                        entity.setState(obj.getInt("state"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个成员信息
    public static List<Member> toMemberList(String json) {
        // The tag and array keys are "UserList" and "users" even though Member entities are built.
        List<Member> result = new ArrayList<Member>();
        try {
            JSONObject res = new JSONObject(json);
            if ("UserList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("users");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Member entity = new Member();
                        entity.setId(obj.getString("_id"));
                        entity.setNick(obj.getString("nick"));
                        entity.setLevel(obj.getInt("level"));
                        entity.setUser(obj.getString("user"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个消费信息
    public static List<Consume> toConsumeList(String json) {
        // The tag is "ConsumeList" but the entries are read from the "orders" array.
        List<Consume> result = new ArrayList<Consume>();
        try {
            JSONObject res = new JSONObject(json);
            if ("ConsumeList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("orders");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Consume entity = new Consume();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setNum(obj.getInt("num"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个返现信息
    public static List<CashBack> toCashBackList(String json) {
        // The tag is spelled "CashbackList" with a lower-case b, while the array is "cashbacks".
        List<CashBack> result = new ArrayList<CashBack>();
        try {
            JSONObject res = new JSONObject(json);
            if ("CashbackList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("cashbacks");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        CashBack entity = new CashBack();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setNum(obj.getInt("num"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setMoney(obj.getInt("money"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个佣金信息
    public static List<Brokerage> toBrokerageList(String json) {
        // Brokerage entries add "nick" to the price, num, amount and money ints that cashback
        // entries carry.
        List<Brokerage> result = new ArrayList<Brokerage>();
        try {
            JSONObject res = new JSONObject(json);
            if ("BrokerageList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("brokerages");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Brokerage entity = new Brokerage();
                        entity.setId(obj.getString("_id"));
                        entity.setTitle(obj.getString("title"));
                        entity.setNick(obj.getString("nick"));
                        entity.setPrice(obj.getInt("price"));
                        entity.setNum(obj.getInt("num"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setMoney(obj.getInt("money"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个提现记录信息
    public static List<CashLog> toCashLogList(String json) {
        // Each log entry needs "bank", "amount", "state" and "ctime".
        List<CashLog> result = new ArrayList<CashLog>();
        try {
            JSONObject res = new JSONObject(json);
            if ("CashLogList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("cashlogs");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        CashLog entity = new CashLog();
                        entity.setId(obj.getString("_id"));
                        entity.setBank(obj.getString("bank"));
                        entity.setAmount(obj.getInt("amount"));
                        entity.setState(obj.getInt("state"));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 多个地址信息
    public static List<Address> toAddressList(String json) {
        // Parses the list form of addresses; toAddress reads the same fields from a single "value"
        // object.
        List<Address> result = new ArrayList<Address>();
        try {
            JSONObject res = new JSONObject(json);
            if ("AddressList".equals(res.getString("type"))) {
                // The array key is "address", in the singular.
                JSONArray arr = res.getJSONArray("address");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Address entity = new Address();
                        entity.setId(obj.getString("_id"));
                        entity.setUid(obj.getString("uid"));
                        entity.setName(obj.getString("name"));
                        entity.setPhone(obj.getString("phone"));
                        entity.setArea(obj.getString("area"));
                        entity.setDetail(obj.getString("detail"));
                        // isdef becomes true only when the value's string form is exactly "true".
                        entity.setIsdef("true".equals(obj.getString("isdef")));
                        entity.setCtime(obj.getLong("ctime"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 地址信息
    public static Address toAddress(String json) {
        // Reads the same fields as each entry of toAddressList, from the reply's "value" object.
        Address result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Address".equals(res.getString("type"))) {
                JSONObject obj = res.getJSONObject("value");
                if (obj != null) {
                    result = new Address();
                    result.setId(obj.getString("_id"));
                    result.setUid(obj.getString("uid"));
                    result.setName(obj.getString("name"));
                    result.setPhone(obj.getString("phone"));
                    result.setArea(obj.getString("area"));
                    result.setDetail(obj.getString("detail"));
                    result.setIsdef("true".equals(obj.getString("isdef")));
                    result.setCtime(obj.getLong("ctime"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reset on failure so that a partly filled Address is never returned; the caller sees
            // either a complete entity or null.
            result = null;
        }
        return result;
    }

    // 多个食谱信息
    public static List<Recipe> toRecipeList(String json) {
        // As in toRecipe, no ctime is read; "detail" is optional here and defaults to an empty
        // string.
        List<Recipe> result = new ArrayList<Recipe>();
        try {
            JSONObject res = new JSONObject(json);
            if ("RecipeList".equals(res.getString("type"))) {
                JSONArray arr = res.getJSONArray("recipes");
                for (int i = 0; i < arr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj != null) {
                        Recipe entity = new Recipe();
                        entity.setId(obj.getString("_id"));
                        entity.setWeek(obj.getInt("week"));
                        entity.setDay(obj.getInt("day"));
                        entity.setType(obj.getString("type"));
                        entity.setName(obj.getString("name"));
                        entity.setImage(obj.getString("image"));
                        entity.setDetail(obj.has("detail") ? obj.getString("detail") : "");
                        entity.setDays(obj.getInt("days"));

                        result.add(entity);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 用户钱包信息
    public static Wallet toWallet(String json) {
        // gold and balance are read as ints; a missing key returns the Wallet with only the fields
        // before it set.
        Wallet result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Wallet".equals(res.getString("type"))) {
                JSONObject value = res.getJSONObject("value");
                if (value != null) {
                    result = new Wallet();
                    result.setId(value.getString("_id"));
                    result.setNick(value.getString("nick"));
                    result.setLevel(value.getInt("level"));
                    result.setGold(value.getInt("gold"));
                    result.setBalance(value.getInt("balance"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 用户信息
    public static User toUser(String json) {
        // tizhi, cid and recom are optional: an absent tizhi or recom is stored as null, while an
        // absent cid becomes an empty string, so checks on these fields differ.
        User result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("User".equals(res.getString("type"))) {
                JSONObject value = res.getJSONObject("value");
                if (value != null) {
                    result = new User();
                    result.setId(value.getString("_id"));
                    result.setUser(value.getString("user"));
                    result.setNick(value.getString("nick"));
                    // null rather than "" is stored when "tizhi" is absent.
                    result.setTizhi(value.has("tizhi") ? value.getString("tizhi") : null);
                    result.setLevel(value.getInt("level"));
                    result.setType(value.getString("type"));
                    result.setDate(value.getString("date"));
                    result.setProv(value.getString("prov"));
                    result.setCity(value.getString("city"));
                    result.setArea(value.getString("area"));
                    result.setCid(value.has("cid") ? value.getString("cid") : "");
                    // The explicit else stores null, so a missing "recom" always leaves recom
                    // null, whatever the field's default.
                    if (value.has("recom")) {
                        result.setRecom(value.getString("recom"));
                    } else {
                        result.setRecom(null);
                    }
                    // state and ctime are read last, so a reply missing either returns a User
                    // whose other fields are set.
                    result.setState(value.getInt("state"));
                    result.setCtime(value.getLong("ctime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 版本信息
    public static Version toVersion(String json) {
        // Fills the version title, description, version name, numeric code and download URL; vcode
        // is the only int.
        Version result = null;
        try {
            JSONObject res = new JSONObject(json);
            if ("Version".equals(res.getString("type"))) {
                JSONObject value = res.getJSONObject("value");
                if (value != null) {
                    result = new Version();
                    result.setTitle(value.getString("title"));
                    result.setDesc(value.getString("desc"));
                    result.setVno(value.getString("vno"));
                    result.setVcode(value.getInt("vcode"));
                    result.setUrl(value.getString("url"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reset on failure so that a Version missing, for example, "url" is returned as null
            // rather than partly filled.
            result = null;
        }
        return result;
    }

    // 字符串数组
    public static String[] toStrArr(JSONArray arr) {
        // Takes an already parsed array rather than a string. A null or empty array returns a
        // zero-length array, so callers never receive null.
        String[] result = null;
        if (arr == null || arr.length() == 0) {
            result = new String[0];
        } else {
            // The result length equals the input length; for ["a","b"] it returns {"a","b"}.
            result = new String[arr.length()];
            try {
                for (int i = 0; i < result.length; i++) {
                    result[i] = arr.getString(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // 最小时间
    public static long getMinTime(String json) {
        // Reads the top-level "mt" value as a long without checking "type"; unparsable input or a
        // missing "mt" returns 0.
        long result = 0;
        try {
            JSONObject res = new JSONObject(json);
            result = res.getLong("mt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
