/*
 * Robolectric tests that drive the consultation screens against the stub API server held in `api`.
 * Almost every test logs in, starts a screen with an Intent, types and clicks, and waits for a
 * toast or for list rows. It then checks both the views and what the stub store recorded. The
 * store's JSON objects and seed lists are live: a test that edits a question's state or removes a
 * doctor changes how the server answers the next request. The helpers read row texts, open the
 * answer screen from a stored question, filter stored answers, count broadcast receivers by
 * reflection, and wait on request threads while leaving replies queued on the main looper.
 */
package com.eltevik.club.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltevik.club.client.activity.AdviceActivity;
import com.eltevik.club.client.activity.AnswerActivity;
import com.eltevik.club.client.activity.AnswerScrollActivity;
import com.eltevik.club.client.activity.AskCluberActivity;
import com.eltevik.club.client.activity.AskDoctorActivity;
import com.eltevik.club.client.activity.AskFreeActivity;
import com.eltevik.club.client.activity.CluberActivity;
import com.eltevik.club.client.activity.CommentActivity;
import com.eltevik.club.client.activity.ComplainActivity;
import com.eltevik.club.client.activity.DoctorActivity;
import com.eltevik.club.client.activity.HeaderActivity;
import com.eltevik.club.client.activity.ImageActivity;
import com.eltevik.club.client.activity.MainActivity;
import com.eltevik.club.client.activity.MemberActivity;
import com.eltevik.club.client.activity.NurseServiceActivity;
import com.eltevik.club.client.activity.QuestionActivity;
import com.eltevik.club.client.activity.QuestionInfoActivity;
import com.eltevik.club.client.activity.ShowDoctorActivity;
import com.eltevik.club.client.activity.UserActivity;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.UploadDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiServer;
import apistub.QuestionApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps really decode and compress, and the photo tests measure the
 * resulting file sizes and dimensions.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTest extends ApiTestBase {


    // ---- helpers ----

    /** The text of view id in each row of the list. */
    private static List<String> texts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        // Walks the adapter rows in order, so index 0 is the first data row; an empty adapter
        // gives an empty list, and a following get(0) throws.
        for (int i = 0; i < adapter(a).getCount(); i++) {
            out.add(text(row(a, i), id));
        }
        return out;
    }

    private AnswerActivity openAnswers(JSONObject q) throws Exception {
        // Copies the question's fields into the extras AnswerActivity reads: _id becomes qid, rid
        // becomes tid and rname becomes name. image is always empty, and state is passed through,
        // so state 1 shows the close button and state 3 shows the review button.
        Intent i = new Intent(context(), AnswerActivity.class).putExtra("qid", q.getString("_id"))
                .putExtra("tid", q.getString("rid")).putExtra("cate", q.getString("cate"))
                .putExtra("name", q.getString("rname")).putExtra("subject", q.getString("subject"))
                .putExtra("image", "").putExtra("state", q.getInt("state"));
        return start(AnswerActivity.class, i);
    }

    private List<JSONObject> answersOf(String qid) {
        List<JSONObject> out = new ArrayList<>();
        // Scans every stored answer in store order, so get(1) in a caller means the second answer
        // to that question; answers without a qid get "" from optString and never match.
        for (JSONObject a : api.store().list(QuestionApi.ANSWERS)) {
            if (qid.equals(a.optString("qid"))) {
                out.add(a);
            }
        }
        return out;
    }

    /** How many receivers listen for the push hand-off broadcast. */
    @SuppressWarnings("unchecked")
    private int msgReceivers() throws Exception {
        // Reads the private action-to-receivers map inside LocalBroadcastManager by reflection, so
        // this breaks if that field is renamed.
        Field f = LocalBroadcastManager.class.getDeclaredField("mActions");
        f.setAccessible(true);
        List<?> l = ((Map<String, List<?>>) f.get(LocalBroadcastManager.getInstance(context())))
                .get("com.eltevik.club.client.MSGRECEIVER");
        // An action with no entry in the map means nobody has registered for it, which counts as
        // zero.
        return l == null ? 0 : l.size();
    }

    /** Waits, without running the main looper, until the app's requests have ended; their replies wait there. */
    private static void requestsEndWhileScreenWaits() throws Exception {
        // Ten-second deadline; each pass scans every live thread and restarts from the first one
        // after any busy hit.
        long end = System.currentTimeMillis() + 10000;
        outer:
        while (System.currentTimeMillis() < end) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                // An unnamed thread with no stack frames yet counts as busy, so a request thread
                // caught before it runs does not end the wait early.
                boolean busy = t.getValue().length == 0 && t.getKey().getName().startsWith("Thread-");
                for (StackTraceElement e : t.getValue()) {
                    // Any frame inside an inner or anonymous class of HttpHelper marks the thread
                    // as still running a request.
                    busy |= e.getClassName().startsWith(HttpHelper.class.getName() + "$");
                }
                if (busy) {
                    Thread.sleep(20);
                    continue outer;
                }
            }
            // A full pass with no busy thread returns without running the main looper, so the
            // replies posted there stay pending for the test to deliver later.
            return;
        }
        throw new AssertionError("requests still running");
    }

    // ---- one test per job ----

    @Test
    public void askDoctorWithOnePhotoThenSeeItInTheList() throws Exception {
        // Each test logs in first because the ask and answer screens send the session, and later
        // checks look questions up by uid.
        loginUser();
        AskDoctorActivity a = start(AskDoctorActivity.class, new Intent(context(), AskDoctorActivity.class)
                .putExtra("did", "d01").putExtra("name", "王丽华"));
        assertEquals("咨询-王丽华", text(a, R.id.tv_title));
        type(a, R.id.edt_age, "28");
        type(a, R.id.edt_content, "孕30周晚上腿抽筋 & 睡不好=怎么办");
        // The 19 typed characters leave 281, which means a 300-character limit.
        assertEquals("剩余281字", text(a, R.id.tv_count));
        File picked = photo();
        pickFromGallery(a, R.id.rl_image_one, picked);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_show_one).getVisibility());
        // The & and = in the content check that the form body keeps them intact; the subject
        // assertion compares the stored text exactly.
        click(a, R.id.btn_save);
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        assertEquals("success", shadowOf(a).getResultIntent().getStringExtra("result"));
        // The last entry in the stored list is the question this submit just created.
        JSONObject q = api.store().list(QuestionApi.QUESTIONS).get(api.store().list(QuestionApi.QUESTIONS).size() - 1);
        assertEquals("孕30周晚上腿抽筋 & 睡不好=怎么办", q.getString("subject"));
        assertEquals(28, q.getInt("age"));
        assertEquals("王丽华", q.getString("rname"));
        String url = q.getString("attach");
        // The file name is the last path segment of the attach URL, and the store must hold a file
        // under it, so the photo really uploaded.
        assertNotNull(api.store().file(url.substring(url.lastIndexOf('/') + 1)));
        // Only a copy is uploaded; the picked gallery file must survive.
        assertTrue("the original photo stays", picked.exists());

        QuestionActivity list = start(QuestionActivity.class);
        waitRows(list, 1);
        assertEquals("孕30周晚上腿抽筋 & 睡不好=怎么办", texts(list, R.id.tv_title).get(0));
        // The list adds the suffix 医生 after the doctor's name.
        assertEquals("王丽华医生", texts(list, R.id.tv_doc_name).get(0));
    }

    @Test
    public void askClubExperts() throws Exception {
        loginUser();
        AskCluberActivity a = start(AskCluberActivity.class, new Intent(context(), AskCluberActivity.class)
                .putExtra("cid", "9c8b7a6f5e4d4c3b8a2f1e0d9c8b7a6f").putExtra("cname", "康乐月子会所"));
        assertEquals("咨询-康乐月子会所", text(a, R.id.tv_title));
        type(a, R.id.edt_age, "31");
        type(a, R.id.edt_content, "宝宝两个月总是吐奶，需要换奶粉吗？");
        click(a, R.id.btn_save);
        waitForToast("提交成功");
        // The question is looked up by the logged-in user's uid.
        JSONObject q = api.store().find(QuestionApi.QUESTIONS, "uid", uid);
        // A club question is stored under cate cluber, with the club id as rid and the club name
        // as rname.
        assertEquals("cluber", q.getString("cate"));
        assertEquals("9c8b7a6f5e4d4c3b8a2f1e0d9c8b7a6f", q.getString("rid"));
        assertEquals("康乐月子会所", q.getString("rname"));
    }

    @Test
    public void askFreeQuestion() throws Exception {
        loginUser();
        AskFreeActivity a = start(AskFreeActivity.class);
        type(a, R.id.edt_age, "25");
        type(a, R.id.edt_content, "产后42天复查需要做哪些项目呢？");
        // The free-question screen submits through tv_submit, not btn_save.
        click(a, R.id.tv_submit);
        waitForToast("提交成功");
        assertTrue(a.isFinishing());
        JSONObject q = api.store().find(QuestionApi.QUESTIONS, "uid", uid);
        // A free question goes to the doctor category with an empty rid, and the list then shows
        // 尚未分配医生 instead of a doctor name.
        assertEquals("doctor", q.getString("cate"));
        assertEquals("", q.getString("rid"));

        QuestionActivity list = start(QuestionActivity.class);
        waitRows(list, 1);
        assertEquals("尚未分配医生", texts(list, R.id.tv_doc_name).get(0));
    }

    @Test
    public void consultationListTabsAndOpenAnswer() throws Exception {
        loginUser();
        // Two questions are seeded in different categories so that each tab shows exactly one row.
        JSONObject doc = question("doctor", "d01", "医生问题：孕吐严重怎么办", 1);
        question("cluber", ROSE_CID, "会所问题：月子餐怎么安排", 1);
        QuestionActivity a = start(QuestionActivity.class);
        // The doctor tab is active on start, so only the doctor question is listed.
        waitRows(a, 1);
        assertEquals("医生问题：孕吐严重怎么办", texts(a, R.id.tv_title).get(0));
        click(a, R.id.tv_cate_cluber);
        waitRows(a, 1);
        assertEquals("会所问题：月子餐怎么安排", texts(a, R.id.tv_title).get(0));
        assertEquals("玫瑰母婴会所", texts(a, R.id.tv_doc_name).get(0));
        // The count is checked right away, with no wait: tapping the active tab must not clear or
        // reload its rows.
        click(a, R.id.tv_cate_cluber);
        assertEquals("tapping the active tab keeps its rows", 1, adapter(a).getCount());
        click(a, R.id.tv_cate_doctor);
        // Switching back reloads asynchronously, so the test polls until the doctor question
        // reappears.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a, R.id.tv_title).contains("医生问题：孕吐严重怎么办");
            }
        });
        ListView lv = (ListView) a.findViewById(R.id.lv_data_widget);
        // ListView positions count header views, so the first data row sits at
        // getHeaderViewsCount().
        lv.performItemClick(row(a, 0), lv.getHeaderViewsCount(), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(doc.getString("_id"), next.getStringExtra("qid"));
        // The question's rid travels to the answer screen as tid.
        assertEquals("d01", next.getStringExtra("tid"));
        assertEquals(1, next.getIntExtra("state", -1));
    }

    @Test
    public void doctorAnswerShowsAndUserReplies() throws Exception {
        loginUser();
        JSONObject q = question("doctor", "d01", "宝宝夜里哭闹怎么办", 1);
        // Seeds one doctor answer, which the screen shows in the other-party column.
        QuestionApi.addAnswer(api.store(), q.getString("_id"), "d01", "先看看是不是饿了或者尿布湿了。");
        AnswerActivity a = openAnswers(q);
        assertEquals("王丽华", text(a, R.id.tv_title));
        assertEquals("关闭问题", text(a, R.id.tv_state));
        waitRows(a, 1);
        assertEquals("先看看是不是饿了或者尿布湿了。", texts(a, R.id.tv_other_content).get(0));
        // The %, &, = and + in the reply check that the message reaches the store unchanged.
        type(a, R.id.edt_msg, "好的 谢谢医生 100% & 放心=了 +1");
        click(a, R.id.btn_send);
        waitRows(a, 2);
        // Row 1 is the user's own reply, shown after the doctor's answer in the me column.
        assertEquals("好的 谢谢医生 100% & 放心=了 +1", texts(a, R.id.tv_me_content).get(1));
        // A successful send empties the input box.
        assertEquals("", text(a, R.id.edt_msg));
        JSONObject mine = answersOf(q.getString("_id")).get(1);
        // The reply is stored as coming from a user with this uid, and src takes the question's
        // category.
        assertEquals("user", mine.getString("ucate"));
        assertEquals(uid, mine.getString("ucid"));
        assertEquals("doctor", mine.getString("src"));
    }

    @Test
    public void closeConsultation() throws Exception {
        loginUser();
        JSONObject q = question("doctor", "d01", "产后腰疼怎么缓解", 1);
        AnswerActivity a = openAnswers(q);
        click(a, R.id.tv_state);
        // Closing asks for confirmation in a dialog before any request is sent.
        assertEquals("您确认关闭该问题么？", ((TextView) latestDialog().findViewById(R.id.tv_content)).getText().toString());
        clickInDialog(R.id.btn_confirm);
        waitForToast("关闭成功");
        assertTrue(a.isFinishing());
        assertEquals("close", shadowOf(a).getResultIntent().getStringExtra("result"));
        // q is read again after closing, so this passes only because the store updates the same
        // JSON object in place; state 3 is closed.
        assertEquals(3, q.getInt("state"));
    }

    @Test
    public void reviewClosedConsultationThenDoctorPageShowsIt() throws Exception {
        loginUser();
        // A question seeded with state 3 opens with the reply bar hidden and the button set to
        // review.
        JSONObject q = question("doctor", "d02", "奶水不够怎么办", 3);
        AnswerActivity ans = openAnswers(q);
        assertEquals("评价问题", text(ans, R.id.tv_state));
        assertEquals(View.GONE, ans.findViewById(R.id.ll_answer).getVisibility());
        click(ans, R.id.tv_state);
        Intent i = shadowOf(ans).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
        CommentActivity c = start(CommentActivity.class, i);
        ((RatingBar) c.findViewById(R.id.rb_score)).setRating(4);
        type(c, R.id.edt_content, "李医生很专业");
        click(c, R.id.btn_save);
        waitForToast("提交成功");
        // A review moves the question from state 3 to state 4.
        assertEquals(4, q.getInt("state"));
        JSONObject review = api.store().find(QuestionApi.COMMENTS, "zid", q.getString("_id"));
        assertEquals(40, review.getInt("score"));
        assertEquals("d02", review.getString("jid"));
        assertEquals("doctor", review.getString("jtype"));

        DoctorActivity doc = start(DoctorActivity.class, new Intent(context(), DoctorActivity.class)
                .putExtra("did", "d02").putExtra("name", "李敏").putExtra("star", 45));
        // The doctor page lists the seeded review and the new one; the new one comes first.
        waitRows(doc, 2);
        assertEquals("评价(2)", text(doc, R.id.tv_comment));
        assertEquals("李医生很专业", texts(doc, R.id.tv_content).get(0));
        assertEquals("star 45 shows four stars", 4, stars(doc.getWindow().getDecorView()));
        click(doc, R.id.btn_contact);
        // Contact starts the ask screen for a result, passing the doctor id through.
        ShadowActivity.IntentForResult ask = shadowOf(doc).getNextStartedActivityForResult();
        assertEquals(AskDoctorActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals("d02", ask.intent.getStringExtra("did"));
    }

    @Test
    public void questionInfoShowsSubjectAndPhotos() {
        // The image URL is on the stub's header host, and the screen passes it unchanged to the
        // image viewer.
        String img = "http://header.momcare.example/p1";
        QuestionInfoActivity a = start(QuestionInfoActivity.class, new Intent(context(), QuestionInfoActivity.class)
                .putExtra("subject", "宝宝皮肤起红疹").putExtra("image", img));
        assertEquals("宝宝皮肤起红疹", text(a, R.id.tv_subject));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_image).getVisibility());
        click(a, R.id.iv_one);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(img, next.getStringExtra("image"));

        // An empty image extra hides the photo strip.
        QuestionInfoActivity none = start(QuestionInfoActivity.class, new Intent(context(), QuestionInfoActivity.class)
                .putExtra("subject", "没有图片").putExtra("image", ""));
        assertEquals(View.GONE, none.findViewById(R.id.ll_image).getVisibility());
    }

    @Test
    public void featuredAnswerThread() {
        // No login is needed; q01 is a thread already in the stub's seed data.
        AnswerScrollActivity a = start(AnswerScrollActivity.class, new Intent(context(), AnswerScrollActivity.class)
                .putExtra("qid", "q01").putExtra("cate", "doctor").putExtra("subject", "孕28周腿抽筋").putExtra("image", ""));
        waitRows(a, 3);
        assertEquals("孕28周腿抽筋", text(a, R.id.tv_subject));
        // Row 1 is the asker's follow-up, shown in the me column.
        assertEquals("好的，还需要注意什么？", texts(a, R.id.tv_me_content).get(1));
    }

    @Test
    public void browseAndSearchDoctors() throws Exception {
        final ShowDoctorActivity a = start(ShowDoctorActivity.class);
        // Five doctors are seeded; a name search for 李 narrows them to one.
        waitRows(a, 5);
        type(a, R.id.edt_name, "李");
        ((TextView) a.findViewById(R.id.edt_name)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRows(a, 1);
        assertEquals("李敏", texts(a, R.id.tv_name).get(0));
        // The name is cleared first so that the category filter alone picks the doctors.
        type(a, R.id.edt_name, "");
        click(a, R.id.tv_cate);
        // The category menu is a PopupWindow, and Robolectric keeps the latest one on the
        // application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView item = (TextView) menu.getContentView().findViewById(R.id.tv_item4);
        assertEquals("主治医师", item.getText().toString());
        item.performClick();
        // Two seeded doctors carry the 主治医师 title, and the chosen title replaces the category
        // label.
        waitRows(a, 2);
        assertEquals("主治医师", text(a, R.id.tv_cate));
        View row = row(a, 0);
        // The contact link in a row starts the ask screen with that doctor's id and name.
        row.findViewById(R.id.tv_contact).performClick();
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(AskDoctorActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("d03", ask.getStringExtra("did"));
        assertEquals("张秀英", ask.getStringExtra("name"));
        row.findViewById(R.id.ll_header).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorActivity.class.getName(), profile.getComponent().getClassName());
        // The header of a row opens the profile and passes the doctor's star value as an int.
        assertEquals(38, profile.getIntExtra("star", 0));
    }

    @Test
    public void clubExpertDoctors() throws Exception {
        loginUser();
        AdviceActivity a = start(AdviceActivity.class, new Intent(context(), AdviceActivity.class)
                .putExtra("cid", "9c8b7a6f5e4d4c3b8a2f1e0d9c8b7a6f").putExtra("cname", "康乐月子会所"));
        waitRows(a, 2);
        // Order matters: the club's two expert doctors are listed in this order.
        assertEquals("[张秀英, 陈静]", texts(a, R.id.tv_name).toString());
        click(a, R.id.btn_ask_cluber);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AskCluberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9c8b7a6f5e4d4c3b8a2f1e0d9c8b7a6f", next.getStringExtra("cid"));
        assertEquals("康乐月子会所", next.getStringExtra("cname"));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void askIsRefusedWithoutAgeOrWithShortText() throws Exception {
        loginUser();
        AskDoctorActivity a = start(AskDoctorActivity.class, new Intent(context(), AskDoctorActivity.class)
                .putExtra("did", "d01").putExtra("name", "王丽华"));
        // With the age still empty, the age check fires before the length check.
        type(a, R.id.edt_content, "孕期可以喝咖啡吗？请问医生");
        click(a, R.id.btn_save);
        waitForToast("年龄不能为空");
        type(a, R.id.edt_age, "26");
        type(a, R.id.edt_content, "");
        click(a, R.id.btn_save);
        // Empty content fails the 10-character minimum.
        waitForToast("至少10个字符");
        // Neither refused attempt reached the server.
        assertEquals(null, api.store().find(QuestionApi.QUESTIONS, "uid", uid));
    }

    @Test
    public void failedPostKeepsUploadedPhotoForResubmit() throws Exception {
        loginUser();
        // seedList returns the store's live doctor list, so removing d01 makes the server answer
        // that the doctor does not exist.
        List<JSONObject> doctors = api.store().seedList("question", "doctors");
        JSONObject d01 = doctors.remove(0);
        AskDoctorActivity a = start(AskDoctorActivity.class, new Intent(context(), AskDoctorActivity.class)
                .putExtra("did", "d01").putExtra("name", "王丽华"));
        type(a, R.id.edt_age, "29");
        type(a, R.id.edt_content, "胎动减少需要马上去医院吗？");
        pickFromGallery(a, R.id.rl_image_one, photo());
        click(a, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                // The toast joins the fixed failure text with the server's message, so the test
                // checks both parts.
                return t != null && t.startsWith("提交失败,请稍后再试!") && t.contains("医生不存在");
            }
        });
        // A failed post keeps the screen open for another try.
        assertFalse(a.isFinishing());
        // Putting d01 back at its old index lets the same submit succeed.
        doctors.add(0, d01);
        click(a, R.id.btn_save);
        waitForToast("提交成功");
        String url = api.store().find(QuestionApi.QUESTIONS, "uid", uid).getString("attach");
        // The stored attach URL points at the stub's header host, so the photo is present on the
        // second, successful post.
        assertTrue(url.startsWith("http://header.momcare.example/"));
    }

    @Test
    public void uploadRefusedStopsTheChain() throws Exception {
        loginUser();
        AskDoctorActivity a = start(AskDoctorActivity.class, new Intent(context(), AskDoctorActivity.class)
                .putExtra("did", "d01").putExtra("name", "王丽华"));
        type(a, R.id.edt_age, "29");
        type(a, R.id.edt_content, "孕晚期水肿严重正常吗？");
        pickFromGallery(a, R.id.rl_image_one, photo());
        // Ending the session on the stub makes the upload fail before the question is posted.
        api.store().logout(skey);
        click(a, R.id.btn_save);
        waitForToast("上传图片失败，请稍后再试");
        // A failed upload stops the chain, so no question is stored.
        assertEquals(null, api.store().find(QuestionApi.QUESTIONS, "uid", uid));
    }

    @Test
    public void photoHelperGivesACompressedTemporaryCopy() throws Exception {
        loginUser();
        AskDoctorActivity a = start(AskDoctorActivity.class, new Intent(context(), AskDoctorActivity.class)
                .putExtra("did", "d01").putExtra("name", "王丽华"));
        File picked = photo();
        pickFromGallery(a, R.id.rl_image_two, picked);
        // Clicking a filled slot opens the photo viewer with request code 700 instead of the
        // picker.
        click(a, R.id.rl_image_two);
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(700, open.requestCode);
        String path = open.intent.getStringExtra("image");
        File copy = new File(path);
        // The viewer gets a different file, in the app cache, that is smaller than the original.
        assertNotEquals(picked.getAbsolutePath(), copy.getAbsolutePath());
        assertTrue(copy.getAbsolutePath().startsWith(context().getCacheDir().getAbsolutePath()));
        assertTrue(copy.length() > 0 && copy.length() < picked.length());
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        // Decoding only the bounds reads the width and height without loading the pixels.
        o.inJustDecodeBounds = true;
        java.io.FileInputStream in = new java.io.FileInputStream(copy);
        android.graphics.BitmapFactory.decodeStream(in, null, o);
        in.close();
        // The copy is scaled so that its longer side is at most 1200 pixels.
        assertTrue(Math.max(o.outWidth, o.outHeight) <= 1200);
        // removing the photo in ImageActivity clears the slot
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("result", "two"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_show_two).getVisibility());

        // the camera is handed a content uri of ours to write into; a cancelled shot fills nothing
        click(a, R.id.rl_image_three);
        // An empty slot opens a chooser dialog first; take photo starts the camera for a result.
        clickInDialog(R.id.tv_take_photo);
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        Uri out = cam.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals("com.eltevik.club.client.fileprovider", out.getAuthority());
        // A cancelled camera result leaves slot three empty.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, a.findViewById(R.id.iv_show_three).getVisibility());

        // a shot the camera writes to that uri fills the slot and is uploaded with the question
        click(a, R.id.rl_image_three);
        clickInDialog(R.id.tv_take_photo);
        cam = shadowOf(a).getNextStartedActivityForResult();
        // The test plays the camera and writes a 1600 by 1200 JPEG through the content resolver
        // into the given URI.
        OutputStream shot = context().getContentResolver().openOutputStream(
                (Uri) cam.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        shot.write(jpeg(1600, 1200));
        shot.close();
        // The result carries no data; the screen must read the shot from the URI it handed out.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_show_three).getVisibility());
        type(a, R.id.edt_age, "29");
        type(a, R.id.edt_content, "孕晚期肚皮发紧正常吗？");
        click(a, R.id.btn_save);
        waitForToast("提交成功");
        String url = api.store().find(QuestionApi.QUESTIONS, "uid", uid).getString("attach");
        // The camera shot is uploaded and stored like a gallery pick.
        assertNotNull(api.store().file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void closedQuestionTakesNoMoreAnswersAndIsReviewedOnce() throws Exception {
        loginUser();
        JSONObject q = question("doctor", "d01", "宝宝黄疸多久能退", 1);
        AnswerActivity a = openAnswers(q);
        // The question is closed in the store after the screen has opened, so it is the server
        // that refuses the reply.
        q.put("state", 3);
        type(a, R.id.edt_msg, "还有问题");
        click(a, R.id.btn_send);
        waitForToast("该问题已关闭，不能再回复");
        // The refused reply left no answer in the store.
        assertEquals(0, answersOf(q.getString("_id")).size());
        // State 4 marks the question as already reviewed, which the second submit runs into.
        q.put("state", 4);
        CommentActivity c = start(CommentActivity.class, new Intent(context(), CommentActivity.class)
                .putExtra("zid", q.getString("_id")).putExtra("title", "宝宝黄疸多久能退").putExtra("jid", "d01")
                .putExtra("jtype", "doctor").putExtra("jname", "王丽华"));
        // A submit without a rating is stopped on the screen with 请选择评分.
        click(c, R.id.btn_save);
        waitForToast("请选择评分");
        ((RatingBar) c.findViewById(R.id.rb_score)).setRating(5);
        type(c, R.id.edt_content, "很好的医生");
        click(c, R.id.btn_save);
        // The stub refuses a review for a question in state 4.
        waitForToast("该问题已评价");
    }

    @Test
    public void closedQuestionListStopsListening() throws Exception {
        loginUser();
        // Counts receivers before starting, because other screens may already be registered.
        int before = msgReceivers();
        // setup() runs the screen up to resumed, which registers exactly one receiver.
        ActivityController<QuestionActivity> c = Robolectric.buildActivity(QuestionActivity.class).setup();
        assertEquals(before + 1, msgReceivers());
        // Pending list loads finish before teardown, so their replies do not reach a destroyed
        // screen.
        waitForRequests();
        c.pause().stop().destroy();
        // Destroying the screen must unregister its receiver.
        assertEquals(before, msgReceivers());
    }

    @Test
    public void interruptedPermissionRequestKeepsTheScreen() throws Exception {
        loginUser();
        Intent doctor = new Intent(context(), AskDoctorActivity.class).putExtra("did", "d01").putExtra("name", "王丽华");
        Intent club = new Intent(context(), AskCluberActivity.class).putExtra("cid", ROSE_CID).putExtra("cname", "玫瑰母婴会所");
        for (Activity a : new Activity[]{start(AskDoctorActivity.class, doctor), start(AskCluberActivity.class, club),
                start(AskFreeActivity.class)}) {
            click(a, R.id.rl_image_one);
            // Empty permission and result arrays are what an interrupted request delivers; the
            // screen must not close or index into them.
            a.onRequestPermissionsResult(500, new String[0], new int[0]);
            assertFalse(a.isFinishing());
        }
        // the other screens that ask: photos (500), the call (200), the camera of the profile (808)
        Intent cluber = new Intent(context(), CluberActivity.class).putExtra("cid", ROSE_CID);
        for (Activity a : new Activity[]{start(CommentActivity.class), start(ComplainActivity.class),
                start(HeaderActivity.class), start(MainActivity.class), start(UserActivity.class)}) {
            // These screens ask for photos under request code 500.
            a.onRequestPermissionsResult(500, new String[0], new int[0]);
            assertFalse(a.isFinishing());
        }
        for (Activity a : new Activity[]{start(CluberActivity.class, cluber), start(MemberActivity.class),
                start(NurseServiceActivity.class)}) {
            // These screens ask for the call permission under request code 200.
            a.onRequestPermissionsResult(200, new String[0], new int[0]);
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void failedPostClosesTheLoadingDialog() throws Exception {
        loginUser();
        AskDoctorActivity doc = start(AskDoctorActivity.class, new Intent(context(), AskDoctorActivity.class)
                .putExtra("did", "d01").putExtra("name", "王丽华"));
        // Both screens are started before the server stops, so only their posts fail.
        AskFreeActivity free = start(AskFreeActivity.class);
        api.stop();
        type(doc, R.id.edt_age, "30");
        type(doc, R.id.edt_content, "孕中期可以坐飞机出行吗？");
        click(doc, R.id.btn_save);
        // With the server down, each screen shows the shared get-data error.
        waitForToast(PubUtil.ERR_GET_DATA);
        assertTrue(latestDialog() instanceof LoadingDialog);
        // The loading dialog is the latest dialog and must be dismissed after the failure.
        assertFalse(latestDialog().isShowing());
        // Clears toasts so that the second wait cannot match the first screen's error.
        ShadowToast.reset();
        type(free, R.id.edt_age, "30");
        type(free, R.id.edt_content, "哺乳期感冒可以吃药吗？");
        click(free, R.id.tv_submit);
        waitForToast(PubUtil.ERR_GET_DATA);
        assertTrue(latestDialog() instanceof LoadingDialog);
        assertFalse(latestDialog().isShowing());
        assertFalse(free.isFinishing());
    }

    @Test
    public void freeQuestionResubmitKeepsUploadedPhoto() throws Exception {
        loginUser();
        AskFreeActivity a = start(AskFreeActivity.class);
        type(a, R.id.edt_age, "27");
        type(a, R.id.edt_content, "宝宝湿疹反复发作怎么护理？");
        pickFromGallery(a, R.id.rl_image_one, photo());
        click(a, R.id.tv_submit);
        // the photo is uploaded; the connection drops before the question is posted
        for (int i = 0; i < 100 && !(latestDialog() instanceof UploadDialog); i++) {
            // Runs the main looper one task at a time and stops as soon as the upload dialog
            // shows, before any reply is handled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(latestDialog() instanceof UploadDialog);
        // The upload request finishes on its thread while its reply waits on the main looper.
        requestsEndWhileScreenWaits();
        // Stopping the server now makes the question post, which follows the upload, fail.
        api.stop();
        waitForToast(PubUtil.ERR_GET_DATA);
        assertEquals(null, api.store().find(QuestionApi.QUESTIONS, "uid", uid));
        // the sent photo's local copy is gone: its preview shows the uploaded one
        click(a, R.id.rl_image_one);
        // After the upload, the slot holds the uploaded URL on the header host, and the preview
        // opens that URL.
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("image").startsWith("http://" + ApiServer.HEADER_HOST));
        // Restarts the stub and routes requests through it again, so the resubmit can reach it.
        api.start().proxy();
        click(a, R.id.tv_submit);
        waitForToast("提交成功");
        String url = api.store().find(QuestionApi.QUESTIONS, "uid", uid).getString("attach");
        // The resubmit posts with the already uploaded photo, and the stored file is found by its
        // URL.
        assertNotNull(api.store().file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void answerPagesLoadOlderOnPullDown() throws Exception {
        loginUser();
        JSONObject q = question("cluber", ROSE_CID, "月子里能洗头吗", 1);
        // Twelve club answers, numbered 1 to 12 in the order they were added.
        for (int i = 1; i <= 12; i++) {
            QuestionApi.addAnswer(api.store(), q.getString("_id"), ROSE_CID, "回复" + i);
        }
        AnswerActivity a = openAnswers(q);
        // The first page holds the newest ten, 3 to 12, so the top row is 回复3.
        waitRows(a, 10);
        assertEquals("回复3", texts(a, R.id.tv_other_content).get(0));
        // A pull-down loads the two older answers and puts them above the rest, giving 1 to 12.
        a.onRefresh();
        waitRows(a, 12);
        assertEquals("回复1", texts(a, R.id.tv_other_content).get(0));
        assertEquals("回复12", texts(a, R.id.tv_other_content).get(11));
    }
}
