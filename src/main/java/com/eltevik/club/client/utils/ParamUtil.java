/*
 * Validates the form fields of one screen, chosen by a string key, and wraps the outcome in a
 * VResult. Each key's branch builds an ordered list of checks from the private helpers, each
 * returning an error message or null, and first keeps the earliest non-null one, so the user sees
 * one message at a time in field order. Java evaluates every argument before first runs, so each
 * field of a branch is read even after an earlier one fails. The Activity must therefore show a
 * layout containing every id the chosen branch uses.
 */
package com.eltevik.club.client.utils;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.VResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 表单参数校验：按页面的 key 读取输入框并检查
 */
public class ParamUtil {

    /**
     * An unknown key matches no branch, so msg stays null and the result passes.
     */
    public static VResult validate(String key, Activity act) {
        String msg = null;
        if ("user:login".equals(key)) {
            // Login only requires the password to be non-blank; the 6 to 20 length rule applies
            // only where pass is used, at registration and reset.
            msg = first(mobile(act, R.id.edt_user, "请输入手机号"), need(act, R.id.edt_pass, "请输入密码"));
        } else if ("user:register".equals(key)) {
            // An empty referrer is allowed; a non-empty one must pass isNotMobile, so "12345"
            // yields the referrer-format message.
            String recom = text(act, R.id.edt_recom);
            msg = first(mobile(act, R.id.edt_user, "请输入手机号"), need(act, R.id.edt_vcode, "请输入验证码"),
                    pass(act, R.id.edt_pass, "请输入密码"),
                    recom.length() > 0 && isNotMobile(recom) ? "推荐人手机号格式不正确" : null);
        } else if ("user:reset:pass".equals(key)) {
            // The mismatch check compares raw, untrimmed text, so "abc123 " and "abc123" count as
            // different.
            msg = first(need(act, R.id.edt_cur_pass, "请输入当前密码"), pass(act, R.id.edt_new_pass, "请输入新密码"),
                    need(act, R.id.edt_repeat_pass, "请再次输入新密码"),
                    text(act, R.id.edt_new_pass).equals(text(act, R.id.edt_repeat_pass)) ? null : "两次输入的新密码不一致");
        } else if ("user:save:info".equals(key)) {
            // The rb_born radio button decides which date is required: edt_baby_birth when
            // checked, otherwise edt_birth; only the chosen field is checked.
            String date = checked(act, R.id.rb_born) ? need(act, R.id.edt_baby_birth, "请选择宝宝生日")
                    : need(act, R.id.edt_birth, "请选择预产期");
            msg = first(need(act, R.id.edt_nick, "请输入昵称"), date, need(act, R.id.edt_area, "请选择所在地区"));
        } else if ("user:nurse:join".equals(key)) {
            msg = first(need(act, R.id.edt_name, "请输入姓名"), number(act, R.id.edt_age, "请输入年龄", "年龄必须为数字"),
                    number(act, R.id.edt_year, "请输入从业年限", "从业年限必须为数字"),
                    mobile(act, R.id.edt_mobile, "请输入手机号"));
        } else if ("user:take:cash".equals(key)) {
            String amount = number(act, R.id.edt_amount, "请输入提现金额", "提现金额必须为整数");
            // number already rejected blank or non-digit input, so when amount is null the text is
            // all digits; the 7-character limit short-circuits before parseInt and keeps it within
            // int range, and values of zero fail, e.g. "0" and "12345678" both yield the
            // correct-amount message.
            if (amount == null && (text(act, R.id.edt_amount).length() > 7 || Integer.parseInt(text(act, R.id.edt_amount)) <= 0)) {
                amount = "请输入正确的提现金额";
            }
            msg = first(need(act, R.id.edt_main_bank, "请选择开户银行"), need(act, R.id.edt_branch_bank, "请输入开户支行"),
                    number(act, R.id.edt_cardno, "请输入银行卡号", "银行卡号格式不正确"),
                    need(act, R.id.edt_name, "请输入持卡人姓名"), amount);
        } else if ("user:save:profile".equals(key)) {
            // When cb_wuyichuanbing or cb_guomin is checked, the matching edt_yichuanbing or
            // edt_guomin field is not required.
            msg = first(need(act, R.id.edt_name, "请输入姓名"), number(act, R.id.edt_age, "请输入年龄", "年龄必须为数字"),
                    mobile(act, R.id.edt_mobile, "请输入手机号"), need(act, R.id.edt_address, "请输入地址"),
                    number(act, R.id.edt_height, "请输入身高", "身高必须为数字"),
                    number(act, R.id.edt_weight, "请输入体重", "体重必须为数字"),
                    number(act, R.id.edt_blood_high, "请输入血压高压", "血压必须为数字"),
                    number(act, R.id.edt_blood_low, "请输入血压低压", "血压必须为数字"),
                    number(act, R.id.edt_heart, "请输入心率", "心率必须为数字"),
                    need(act, R.id.edt_date, "请选择日期"),
                    need(act, R.id.edt_sleep_time, "请输入睡眠时间"), need(act, R.id.edt_sleep_total, "请输入睡眠时长"),
                    checked(act, R.id.cb_wuyichuanbing) ? null : need(act, R.id.edt_yichuanbing, "请填写遗传病史"),
                    checked(act, R.id.cb_guomin) ? null : need(act, R.id.edt_guomin, "请填写过敏史"));
        } else if ("user:rose:sign".equals(key)) {
            msg = first(need(act, R.id.edt_name, "请输入姓名"), number(act, R.id.edt_age, "请输入年龄", "年龄必须为数字"),
                    mobile(act, R.id.edt_phone, "请输入手机号"));
        } else if ("user:suggest".equals(key)) {
            msg = first(need(act, R.id.edt_contact, "请输入联系方式"), need(act, R.id.edt_content, "请输入反馈内容"));
        } else if ("user:appoint:save".equals(key)) {
            msg = first(need(act, R.id.edt_stime, "请选择开始时间"), need(act, R.id.edt_etime, "请选择结束时间"),
                    need(act, R.id.edt_name, "请输入联系人姓名"), mobile(act, R.id.edt_phone, "请输入联系电话"));
        } else if ("user:see:shop".equals(key)) {
            msg = first(need(act, R.id.edt_name, "请输入姓名"), mobile(act, R.id.edt_mobile, "请输入手机号"),
                    need(act, R.id.edt_date, "请选择预约时间"));
        }
        // pass depends only on msg, so message is null exactly when pass is true.
        VResult result = new VResult();
        result.setPass(msg == null);
        result.setMessage(msg);
        return result;
    }

    /**
     * 手机号格式不正确时返回 true
     */
    public static boolean isNotMobile(String mobile) {
        // The whole string must be 11 ASCII digits starting with 1; null, surrounding spaces or a
        // "+86" prefix fail.
        return mobile == null || !mobile.matches("1\\d{10}");
    }

    /**
     * 日期(yyyy-MM-dd)晚于今天或无法识别时返回 true
     */
    public static boolean isNotBirth(String date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as the 30th of February instead of
        // rolling them forward into the next month.
        fmt.setLenient(false);
        try {
            // The parsed date is reformatted and compared as a string with today's; a date equal
            // to today gives 0 and counts as valid. A null date throws NullPointerException at
            // trim.
            return DateUtil.fmtYMD(fmt.parse(date.trim()).getTime()).compareTo(DateUtil.getYMD()) > 0;
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * Returns the first non-null argument, or null when all are null or none are passed.
     */
    private static String first(String... msgs) {
        for (String m : msgs) {
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    private static String text(Activity act, int id) {
        // Casts whatever view the id finds to TextView, so a missing id or another view type
        // throws here.
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity act, int id) {
        return ((CompoundButton) act.findViewById(id)).isChecked();
    }

    private static String need(Activity act, int id, String msg) {
        // Whitespace-only input counts as empty, so "  " yields msg.
        return text(act, id).trim().length() == 0 ? msg : null;
    }

    private static String mobile(Activity act, int id, String msg) {
        String need = need(act, id, msg);
        if (need != null) {
            return need;
        }
        // The format check runs on the untrimmed text, so a number with surrounding spaces gets
        // the format message.
        return isNotMobile(text(act, id)) ? "手机号格式不正确" : null;
    }

    private static String pass(Activity act, int id, String msg) {
        String need = need(act, id, msg);
        if (need != null) {
            return need;
        }
        int len = text(act, id).length();
        // Length counts the untrimmed text, so spaces count toward the 6 to 20 characters.
        return len < 6 || len > 20 ? "密码长度为6-20位" : null;
    }

    private static String number(Activity act, int id, String msg, String wrong) {
        String need = need(act, id, msg);
        if (need != null) {
            return need;
        }
        // Only one or more ASCII digits pass, so "12.5", "-3" or " 12" yield the wrong message.
        return text(act, id).matches("\\d+") ? null : wrong;
    }
}
