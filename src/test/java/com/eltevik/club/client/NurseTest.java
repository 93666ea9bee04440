/*
 * Runs the nurse features against the test server: applying as a nurse; booking through the chain
 * of appointment list, service page and form, with results passed back along it; refusing to book
 * without a default club; appointment rows for assigned and unassigned nurses; complaints and
 * reviews with a picture, including a resubmit after the server refuses; and the comment and nurse
 * lists. Tests put rows straight into api.store() lists, mostly through appoint, then read back
 * from the same lists what the screens posted. loginUser has to run before seeding, because the
 * seeded rows carry uid and the screens ask for the logged-in user's data.
 */
package com.eltevik.club.client;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltevik.club.client.activity.AppointActivity;
import com.eltevik.club.client.activity.AppointListActivity;
import com.eltevik.club.client.activity.CommentActivity;
import com.eltevik.club.client.activity.CommentListActivity;
import com.eltevik.club.client.activity.ComplainActivity;
import com.eltevik.club.client.activity.ComplainListActivity;
import com.eltevik.club.client.activity.ImageActivity;
import com.eltevik.club.client.activity.MumBabyNurseActivity;
import com.eltevik.club.client.activity.NurseJoinActivity;
import com.eltevik.club.client.activity.NurseServiceActivity;
import com.eltevik.club.client.cons.ApiUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import apistub.QuestionApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nurse jobs: apply as a nurse, book a nurse, my appointments, complaints, my comments, nurse list. */
public class NurseTest extends ApiTestBase {

    /**
     * Seeds one appointment of the logged-in user for a 30-day window in March, at the given
     * ctime, which sets the list order. Tests use it to create assigned or unassigned bookings
     * without going through the form.
     */
    JSONObject appoint(String nid, String name, long ctime) throws Exception {
        JSONObject o = new JSONObject().put("_id", api.store().newId()).put("uid", uid).put("nick", "小米")
                .put("stime", "2030-03-01").put("etime", "2030-03-31").put("days", 30).put("babys", 1)
                .put("level", "金牌").put("adept", "").put("age", "不限").put("phone", "13800000001")
                .put("uname", "小米").put("nplace", "").put("uphone", "13800000001").put("uplace", "")
                .put("nid", nid).put("name", name).put("cid", ROSE_CID).put("cname", "玫瑰母婴会所").put("state", 1)
                .put("ctime", ctime);
        // An empty nid stands for "no nurse assigned yet", so star, brief and amount are left out,
        // as the list expects for such rows.
        if (!nid.isEmpty()) {
            o.put("star", 5).put("brief", "十二年母婴护理经验").put("amount", 1200000);
        }
        // The same object is added and returned, so a later put on the returned object also
        // changes the stored row, as complaintRulesAndResubmitAfterRefusal depends on.
        api.store().list("club.appoints").add(o);
        return o;
    }

    @Test
    public void applyAsNurseRefusesEmptyFieldThenApplies() throws Exception {
        loginUser();
        NurseJoinActivity a = start(NurseJoinActivity.class);
        type(a, R.id.edt_name, "赵敏");
        type(a, R.id.edt_age, "38");
        type(a, R.id.edt_mobile, "13900000003");
        click(a, R.id.tv_save);
        // The years field is checked before any request is sent, so nothing reaches
        // club.nursejoins.
        assertEquals("请输入从业年限", ShadowToast.getTextOfLatestToast());
        assertTrue(api.store().list("club.nursejoins").isEmpty());
        type(a, R.id.edt_year, "10");
        click(a, R.id.rb_month);
        click(a, R.id.rb_man);
        click(a, R.id.tv_save);
        waitForToast("申请成功,请等待审核");
        assertTrue(a.isFinishing());
        JSONObject j = api.store().list("club.nursejoins").get(0);
        // Choosing rb_month is stored as type "月嫂", and rb_man is stored as sex 1.
        assertEquals("月嫂", j.getString("type"));
        assertEquals(1, j.getInt("sex"));
        // The years are sent as a number, not as the typed string.
        assertEquals(10, j.getInt("year"));
        assertEquals("13900000003", j.getString("mobile"));
    }

    @Test
    public void bookNurseAndSeeAppointmentListed() throws Exception {
        loginUser();
        // Giving the user a cid in the store makes this club their default, which the list screen
        // loads when it opens.
        api.store().user(uid).put("cid", ROSE_CID).put("cname", "玫瑰母婴会所");
        final AppointListActivity list = start(AppointListActivity.class);
        final Intent[] toService = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap only starts the service screen once the default club has loaded, so the
                // tap is repeated until a for-result start shows up.
                click(list, R.id.tv_appoint);
                ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
                toService[0] = next == null ? null : next.intent;
                return next != null;
            }
        });
        // This user has no appointments yet, so the empty label shows.
        waitVisible(list, R.id.tv_empty_data, View.VISIBLE);
        assertEquals(ROSE_CID, toService[0].getStringExtra("cid"));

        NurseServiceActivity service = start(NurseServiceActivity.class, toService[0]);
        assertEquals(ApiUrl.BASE_URL + "/static/nurse/index.html",
                shadowOf((android.webkit.WebView) service.findViewById(R.id.wv_helper)).getLastLoadedUrl());
        click(service, R.id.tv_appoint);
        Intent toForm = shadowOf(service).getNextStartedActivityForResult().intent;
        assertEquals("玫瑰母婴会所", toForm.getStringExtra("cname"));

        AppointActivity form = start(AppointActivity.class, toForm);
        click(form, R.id.edt_stime);
        // The end date is 30 days after the start (31 − 1), which matches the days label checked
        // next.
        pickDate(LocalDate.of(2030, 3, 1));
        click(form, R.id.edt_etime);
        pickDate(LocalDate.of(2030, 3, 31));
        assertEquals("服务天数:30天", text(form, R.id.tv_days));
        // The multiple-babies option is stored later as babys 2.
        click(form, R.id.rb_mulity);
        click(form, R.id.tv_level);
        // Confirming the level and age dialogs with nothing changed keeps their preselected
        // values.
        clickInDialog(R.id.tv_sure);
        click(form, R.id.tv_age);
        clickInDialog(R.id.tv_sure);
        click(form, R.id.tv_nurse_place);
        // The two place pickers are confirmed with their default region, which is stored joined
        // with "-".
        pressInDialog("确定");
        click(form, R.id.tv_user_place);
        pressInDialog("确定");
        ((CheckBox) form.findViewById(R.id.cb_adept1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.cb_adept3)).setChecked(true);
        type(form, R.id.edt_name, "小米");
        type(form, R.id.edt_phone, "13800000001");
        click(form, R.id.tv_appoint);
        // Submitting opens a confirm dialog, which may appear only after a reply, so the test
        // waits for its confirm button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = latestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null;
            }
        });
        clickInDialog(R.id.btn_confirm);
        assertTrue(form.isFinishing());
        JSONObject a = api.store().list("club.appoints").get(0);
        assertEquals("2030-03-01", a.getString("stime"));
        assertEquals(30, a.getInt("days"));
        assertEquals(2, a.getInt("babys"));
        // Checkboxes 1 and 3 are joined with a comma in checkbox order.
        assertEquals("新生儿护理,月子餐", a.getString("adept"));
        assertEquals(text(form, R.id.tv_level), a.getString("level"));
        assertTrue(a.getString("nplace").contains("-"));
        assertEquals(ROSE_CID, a.getString("cid"));

        // The result codes are passed back by hand: the service screen closes when the form
        // returns 200, and the list reloads when the service screen returns 200.
        shadowOf(service).receiveResult(toForm, 200, shadowOf(form).getResultIntent());
        assertTrue(service.isFinishing());
        shadowOf(list).receiveResult(toService[0], 200, null);
        waitRows(list, 1);
        View r = row(list, 0);
        assertEquals("尚未分配", text(r, R.id.tv_name));
        // A row with no nurse assigned shows placeholder name and amount text and hides the
        // comment panel.
        assertEquals("待分配", text(r, R.id.tv_amount));
        assertEquals(View.GONE, r.findViewById(R.id.rl_comment).getVisibility());
    }

    @Test
    public void appointFormRules() throws Exception {
        loginUser();
        Intent i = new Intent(context(), AppointActivity.class).putExtra("cid", ROSE_CID).putExtra("cname", "玫瑰母婴会所");
        AppointActivity form = start(AppointActivity.class, i);
        click(form, R.id.tv_appoint);
        // A missing start date is the first thing the form checks.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        click(form, R.id.edt_stime);
        pickDate(LocalDate.of(2030, 3, 10));
        click(form, R.id.edt_etime);
        pickDate(LocalDate.of(2030, 3, 1));
        // An end date before the start is rejected: the end field is cleared and the day count
        // falls back to 0.
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.edt_etime));
        assertEquals("服务天数:0天", text(form, R.id.tv_days));
        click(form, R.id.tv_age);
        assertEquals("请选择年龄", ((TextView) latestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void noDefaultClubRefusesBooking() throws Exception {
        loginUser();
        AppointListActivity list = start(AppointListActivity.class);
        // With no cid on the user, the toast shows as soon as the list opens.
        waitForToast("您还没有选择会所");
        click(list, R.id.tv_appoint);
        // Tapping book then only repeats the failure and starts nothing.
        assertEquals("获取默认的会所数据失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void assignedAppointmentRowLeadsToComplaintAndReview() throws Exception {
        loginUser();
        JSONObject assigned = appoint("n001", "王秀兰", 1000);
        // The unassigned booking has the later ctime, so it is row 0 and the assigned one is row
        // 1: newest first.
        appoint("", "", 2000);
        AppointListActivity list = start(AppointListActivity.class);
        waitRows(list, 2);
        View done = row(list, 1);
        assertEquals("王秀兰", text(done, R.id.tv_name));
        // The amount is stored in hundredths: 1200000 / 100 shows as 12000.0, followed by the day
        // count.
        assertEquals("¥12000.0/30天", text(done, R.id.tv_amount));
        assertEquals(5, stars(done));
        // Binds position 0 into row 1's view, so both name and stars have to be reset for an
        // unassigned row instead of keeping the old values.
        View recycled = adapter(list).getView(0, done, (ViewGroup) list.findViewById(R.id.lv_data_widget));
        assertEquals("尚未分配", text(recycled, R.id.tv_name));
        assertEquals(0, stars(recycled));

        // The earlier row view was just rebound to position 0, so row 1 is fetched again before
        // tapping.
        done = row(list, 1);
        done.findViewById(R.id.tv_tousu).performClick();
        Intent complain = shadowOf(list).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), complain.getComponent().getClassName());
        assertEquals(assigned.getString("_id"), complain.getStringExtra("aid"));
        assertEquals("n001", complain.getStringExtra("nid"));
        assertEquals("13800000001", complain.getStringExtra("uphone"));
        done.findViewById(R.id.tv_comment).performClick();
        Intent review = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("母婴护理师王秀兰", review.getStringExtra("title"));
        assertEquals("nurse", review.getStringExtra("type"));
        CommentActivity c = start(CommentActivity.class, review);
        ((RatingBar) c.findViewById(R.id.rb_score)).setRating(5);
        // The review is sent only with a rating and text, so both are set before saving.
        type(c, R.id.edt_content, "很专业");
        click(c, R.id.btn_save);
        waitForToast("提交成功");
        // the path names the kind: the review is listed as one of a nurse
        assertEquals("nurse", api.store().find(QuestionApi.COMMENTS, "jid", "n001").getString("jtype"));
    }

    @Test
    public void complainWithPhotoAndSeeItListed() throws Exception {
        loginUser();
        JSONObject a = appoint("n001", "王秀兰", 1000);
        Intent i = new Intent(context(), ComplainActivity.class).putExtra("aid", a.getString("_id"))
                .putExtra("nick", "小米").putExtra("uphone", "13800000001").putExtra("nid", "n001")
                .putExtra("name", "王秀兰").putExtra("cid", ROSE_CID).putExtra("cname", "玫瑰母婴会所");
        ComplainActivity c = start(ComplainActivity.class, i);
        assertEquals("投诉-王秀兰", text(c, R.id.tv_title));
        type(c, R.id.edt_content, "迟到");
        click(c, R.id.btn_save);
        waitForToast("提交成功");
        assertTrue(c.isFinishing());

        // Clears the earlier success toast, so the wait below matches only the second submission.
        ShadowToast.reset();
        c = start(ComplainActivity.class, i);
        type(c, R.id.edt_content, "护理师服务态度不好 & 经常玩手机");
        // The text has 17 characters and the count shows 200 − 17 = 183 left.
        assertEquals("剩余183字", text(c, R.id.tv_count));
        pickFromGallery(c, R.id.rl_image_one, photo());
        assertEquals(View.VISIBLE, c.findViewById(R.id.iv_show_one).getVisibility());
        click(c, R.id.btn_save);
        waitForToast("提交成功");
        assertEquals("success", shadowOf(c).getResultIntent().getStringExtra("result"));
        // Index 1 is the second complaint; the first, text-only one is at index 0.
        JSONObject saved = api.store().list("club.complains").get(1);
        assertEquals("护理师服务态度不好 & 经常玩手机", saved.getString("content"));
        assertEquals("n001", saved.getString("nid"));
        String url = saved.getString("images");
        // The stored image URL ends in the uploaded file's name, which the store must hold.
        assertNotNull(api.store().file(url.substring(url.lastIndexOf('/') + 1)));

        ComplainListActivity list = start(ComplainListActivity.class);
        waitRows(list, 2);
        View first = row(list, 0);
        assertEquals("护理师服务态度不好 & 经常玩手机", text(first, R.id.tv_content));
        assertEquals("王秀兰", text(first, R.id.tv_name));
        // Row 0 is the newer complaint with the picture, so tapping its thumbnail opens the image
        // viewer.
        first.findViewById(R.id.iv_image_one).performClick();
        Intent image = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(url, image.getStringExtra("image"));
        // Binding the picture-less complaint into the row that had a picture must hide the image
        // area.
        View recycled = adapter(list).getView(1, first, (ViewGroup) list.findViewById(R.id.lv_data_widget));
        assertEquals(View.GONE, recycled.findViewById(R.id.rl_image).getVisibility());
        // Empties the queue of started intents, so the check below only sees starts from the next
        // tap.
        while (shadowOf(list).getNextStartedActivity() != null) {
            continue;
        }
        recycled.findViewById(R.id.iv_image_one).performClick();
        // The hidden thumbnail of the rebound row must not open the viewer with the old picture.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void complaintRulesAndResubmitAfterRefusal() throws Exception {
        loginUser();
        // With no nurse assigned on the booking, the server refuses the complaint.
        JSONObject a = appoint("", "", 1000);
        Intent i = new Intent(context(), ComplainActivity.class).putExtra("aid", a.getString("_id")).putExtra("name", "王秀兰");
        ComplainActivity c = start(ComplainActivity.class, i);
        type(c, R.id.edt_content, "差");
        click(c, R.id.btn_save);
        // A 1-character complaint is rejected locally; at least 2 characters are required.
        assertEquals("投诉内容至少2个字符", ShadowToast.getTextOfLatestToast());
        type(c, R.id.edt_content, "服务很差");
        pickFromGallery(c, R.id.rl_image_one, photo());
        click(c, R.id.btn_save);
        waitForToast("提交失败,请稍后再试!");
        assertTrue(api.store().list("club.complains").isEmpty());
        // the uploaded picture still opens for preview
        click(c, R.id.rl_image_one);
        Intent preview = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(ImageActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(canShow(preview.getStringExtra("image")));

        // Assigning the nurse on the seeded row changes the stored appointment, so the same form's
        // resubmission is accepted.
        a.put("nid", "n001").put("name", "王秀兰");
        click(c, R.id.btn_save);
        waitForToast("提交成功");
        String url = api.store().list("club.complains").get(0).getString("images");
        assertNotNull(api.store().file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void reviewWithPhotoResubmittedAfterRefusal() throws Exception {
        loginUser();
        Intent i = new Intent(context(), CommentActivity.class).putExtra("type", "nurse").putExtra("zid", "a1")
                .putExtra("title", "母婴护理师王秀兰").putExtra("jid", "n001").putExtra("jname", "王秀兰");
        CommentActivity c = start(CommentActivity.class, i);
        ((RatingBar) c.findViewById(R.id.rb_score)).setRating(4);
        // Text made only of spaces counts as empty even with a picture attached.
        type(c, R.id.edt_content, "  ");
        pickFromGallery(c, R.id.rl_image_one, photo());
        click(c, R.id.btn_save);
        waitForToast("请填写评价内容");
        click(c, R.id.rl_image_one);
        assertTrue(canShow(shadowOf(c).getNextStartedActivityForResult().intent.getStringExtra("image")));

        type(c, R.id.edt_content, "很专业");
        click(c, R.id.btn_save);
        waitForToast("提交成功");
        String url = api.store().find(QuestionApi.COMMENTS, "jid", "n001").getString("images");
        assertTrue(canShow(url));
    }

    /** A picture the preview is given can be shown: its local copy, or its upload on the stand-in. */
    boolean canShow(String image) {
        // Checks the path as a local file first, then looks up the part after the last '/' among
        // the files uploaded to the store; a path without '/' is looked up whole.
        return new File(image).exists() || api.store().file(image.substring(image.lastIndexOf('/') + 1)) != null;
    }

    @Test
    public void myCommentsAreListed() throws Exception {
        loginUser();
        JSONObject c = new JSONObject().put("_id", "cm1").put("zid", "a1").put("title", "母婴护理师王秀兰")
                .put("type", "nurse").put("jid", "n001").put("jtype", "nurse").put("jname", "王秀兰").put("uid", uid)
                .put("nick", "小米").put("score", 40).put("content", "很专业").put("images", "").put("other", "")
                .put("ctime", 1700000000000L);
        // The comment is seeded straight into the store for the logged-in uid, so no review form
        // is needed.
        api.store().list("comments").add(c);
        CommentListActivity list = start(CommentListActivity.class);
        waitRows(list, 1);
        View r = row(list, 0);
        assertEquals("很专业", text(r, R.id.tv_content));
        // The row's prefix, nurse name and suffix read as one sentence.
        assertEquals("对护理师" + "王秀兰" + "的评价", text(r, R.id.tv_prefix) + text(r, R.id.tv_name) + text(r, R.id.tv_suffix));
    }

    @Test
    public void browseNurses() throws Exception {
        loginUser();
        MumBabyNurseActivity a = start(MumBabyNurseActivity.class);
        waitRows(a, 3);
        // The nurse list shows the three nurses in the store, with the first named nurse first.
        assertEquals("王秀兰", text(row(a, 0), R.id.tv_name));
    }
}
