/*
 * Exercises the edge cases of the pregnancy and baby tools against the stub API store. These cover
 * date-range checks, empty and filled lists, expired sessions, unanswered questionnaires, form
 * checks, load failures, paging order, recycled list rows and failing uploads. ToolsTestBase
 * supplies the user setup, the date and photo pickers and list helpers keyed by list view id. Many
 * tests end by checking the store, proving that a refused action saved nothing.
 */
package com.eltevik.club.client;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.eltevik.club.client.activity.AddDiaryActivity;
import com.eltevik.club.client.activity.BreedActivity;
import com.eltevik.club.client.activity.DiaryActivity;
import com.eltevik.club.client.activity.GestateActivity;
import com.eltevik.club.client.activity.LoginActivity;
import com.eltevik.club.client.activity.MumCareActivity;
import com.eltevik.club.client.activity.ProfileActivity;
import com.eltevik.club.client.activity.TiZhiTestActivity;
import com.eltevik.club.client.activity.VaccineInfoActivity;
import com.eltevik.club.client.entity.Diary;
import com.eltevik.club.client.utils.PubUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths the pregnancy and baby tools rest on. */
public class ToolsRulesTest extends ToolsTestBase {

    @Test
    public void babyDayFourStillFillsTheKnowledgeLists() throws Exception {
        loginUser();
        // Born three days ago makes today day 4, counting the birth day as day 1.
        setUser("born", LocalDate.now().minusDays(3));
        BreedActivity a = start(BreedActivity.class);
        waitText(a, R.id.tv_baby_length, "宝宝身长\n50cm");
        // The pager starts on item 3 (day 4): no page change, yet the day's lists load.
        waitRows(a, R.id.lv_baby_widget, 3);
        waitRows(a, R.id.lv_mother_widget, 3);
    }

    @Test
    public void dueDateOutOfRangeIsRefused() throws Exception {
        loginUser();
        GestateActivity a = start(GestateActivity.class);
        // Before any due date is set, the countdown reads 279 days.
        waitText(a, R.id.tv_born_days, "离预产期\n279天");
        click(a, R.id.tv_setting);
        // Yesterday lies outside the accepted range, so the choice is refused and the stored date
        // stays empty.
        pickDate(LocalDate.now().minusDays(1));
        waitForToast("请选择正确的预产期");
        assertEquals("", api.store().user(uid).getString("date"));
        // Still unset: the setting opens the picker again rather than the check list.
        click(a, R.id.tv_setting);
        // getNextStartedActivity gives null because the tap opened the picker and no other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void checkListHidesTheEmptyHintOnceChecksArrive() throws Exception {
        loginUser();
        MumCareActivity a = start(MumCareActivity.class);
        // With no due date the segment count is 0 and the empty hint shows.
        assertEquals("0", text(a, R.id.tv_seg_num));
        waitVisible(a, R.id.tv_empty_data, View.VISIBLE);
        // A due date 30 days ahead gives the list its checks. After the refresh the hint must be
        // hidden again rather than left showing over 10 rows.
        setUser("unborn", LocalDate.now().plusDays(30));
        a.onRefresh();
        waitRows(a, R.id.lv_data_widget, 10);
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty_data).getVisibility());
    }

    @Test
    public void reminderWithExpiredSessionAsksToLogIn() throws Exception {
        loginUser();
        setUser("unborn", LocalDate.now().plusDays(30));
        MumCareActivity a = start(MumCareActivity.class);
        waitRows(a, R.id.lv_data_widget, 10);
        // The server session ends only after the list has loaded, so the reminder request is the
        // one that meets the expired session.
        api.store().logout(skey);
        ((CheckBox) row(a, R.id.lv_data_widget, 9).findViewById(R.id.cb_remind)).performClick();
        // Tapping the tenth row's reminder toggle must lead to login marked expire and store no
        // reminder.
        Intent login = waitForStarted(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("expire", login.getStringExtra("from"));
        assertTrue(api.store().list("tools.reminds").isEmpty());
    }

    @Test
    public void constitutionTestNeedsEveryAnswer() throws Exception {
        loginUser();
        TiZhiTestActivity t = start(TiZhiTestActivity.class);
        // The test has nine questions, and going back from the first one is refused with a toast.
        waitText(t, R.id.tv_title, "1/9");
        assertEquals("1、您手脚发凉吗？", text(t, R.id.tv_subject));
        click(t, R.id.tv_prep);
        assertEquals("已经是第一题了", ShadowToast.getTextOfLatestToast());
        // Choosing an answer moves to the next question only after a delay, which the two-second
        // idle covers.
        click(t, R.id.rb_item3);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitText(t, R.id.tv_title, "2/9");
        // Saving with one of nine answered is refused with the count of the eight still open, and
        // the user's stored constitution stays empty.
        click(t, R.id.tv_save);
        assertEquals("您有8道题未做完", ShadowToast.getTextOfLatestToast());
        assertEquals("", api.store().user(uid).getString("tizhi"));
    }

    @Test
    public void profileIsCheckedBeforeSending() throws Exception {
        loginUser();
        ProfileActivity a = start(ProfileActivity.class);
        // The profile is filled with an empty name, which is checked before anything is sent.
        fillProfile(a, "");
        click(a, R.id.tv_save);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // The idle lets any stray request land before the store is checked for profiles.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(api.store().list("tools.profiles").isEmpty());
    }

    @Test
    public void unknownVaccineShowsTheLoadError() throws Exception {
        // No one is logged in here. The unknown id makes the load fail, while the title taken from
        // the Intent stays.
        VaccineInfoActivity a = start(VaccineInfoActivity.class, new Intent(context(), VaccineInfoActivity.class)
                .putExtra("id", "nope").putExtra("title", "疫苗"));
        waitForToast("获取数据失败");
        assertEquals("疫苗", text(a, R.id.tv_title));
    }

    @Test
    public void diariesListNewestFirstPagedByTime() throws Exception {
        loginUser();
        List<JSONObject> diaries = api.store().list("tools.diaries");
        // Twelve diaries one second apart are added, so d12 is the newest.
        for (int i = 1; i <= 12; i++) {
            diaries.add(new JSONObject().put("_id", "d" + i).put("uid", uid).put("images", "")
                    .put("remark", "第" + i + "篇日记").put("ctime", 1700000000000L + i * 1000L));
        }
        DiaryActivity a = start(DiaryActivity.class);
        // The first page holds 10, newest first, and a diary with no images hides its first image
        // slot.
        waitRows(a, R.id.lv_data_widget, 10);
        assertEquals("第12篇日记", ((Diary) adapter(a, R.id.lv_data_widget).getData(0)).getRemark());
        assertEquals(View.GONE, row(a, R.id.lv_data_widget, 0).findViewById(R.id.iv_image_one).getVisibility());
        // The next page adds the 2 oldest, so index 11 is diary 1.
        a.onLoadMore();
        waitRows(a, R.id.lv_data_widget, 12);
        assertEquals("第1篇日记", ((Diary) adapter(a, R.id.lv_data_widget).getData(11)).getRemark());
    }

    @Test
    public void refusedPhotoUploadStopsTheSave() throws Exception {
        loginUser();
        AddDiaryActivity a = start(AddDiaryActivity.class);
        type(a, R.id.edt_remark, "宝宝今天学会了翻身，真开心");
        pickFromGallery(a, R.id.rl_image_one, photo());
        // The session ends after the photo is picked, so the upload is refused at save time.
        // Nothing is stored and the screen stays open for another try.
        api.store().logout(skey);
        click(a, R.id.btn_save);
        waitForToast("上传图片失败，请稍后再试");
        assertTrue(api.store().list("tools.diaries").isEmpty());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void constitutionTestThatCouldNotLoadIgnoresTaps() throws Exception {
        loginUser();
        // With the stub stopped the questions never load, and taps on next, an answer and save
        // must neither crash nor close the screen.
        api.stop();
        TiZhiTestActivity t = start(TiZhiTestActivity.class);
        waitForToast(PubUtil.ERR_GET_DATA);
        click(t, R.id.tv_next);
        click(t, R.id.rb_item1);
        click(t, R.id.tv_save);
        assertFalse(t.isFinishing());
    }

    @Test
    public void reusedDiaryRowKeepsNothingOfTheLastDiary() throws Exception {
        loginUser();
        String img = "http://" + apistub.ApiServer.HEADER_HOST + "/";
        List<JSONObject> diaries = api.store().list("tools.diaries");
        // d1 has three images and the later ctime, so it is row 0; d2 has one image.
        diaries.add(new JSONObject().put("_id", "d1").put("uid", uid).put("images", img + "a1," + img + "a2," + img + "a3")
                .put("remark", "三张照片的日记").put("ctime", 1700000002000L));
        diaries.add(new JSONObject().put("_id", "d2").put("uid", uid).put("images", img + "b1")
                .put("remark", "一张照片的日记").put("ctime", 1700000001000L));
        DiaryActivity a = start(DiaryActivity.class);
        waitRows(a, R.id.lv_data_widget, 2);
        ViewGroup list = (ViewGroup) a.findViewById(R.id.lv_data_widget);
        // Row 0 is built fresh and then passed as convertView for row 1, and the adapter must hand
        // the same view back.
        View r = adapter(a).getView(0, null, list);
        assertTrue(r == adapter(a).getView(1, r, list));
        ImageView two = (ImageView) r.findViewById(R.id.iv_image_two);
        // The blank slot opens nothing when tapped and loads nothing of the first diary.
        two.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ImageLoader.getInstance().getLoadingUriForView(two));
        // The third slot likewise has no pending image load left from the first diary.
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) r.findViewById(R.id.iv_image_three)));
    }

    @Test
    public void diarySavedOnSecondTryAfterItsPhotoWasSent() throws Exception {
        loginUser();
        AddDiaryActivity a = start(AddDiaryActivity.class);
        type(a, R.id.edt_remark, "宝宝今天第一次自己坐起来了");
        pickFromGallery(a, R.id.rl_image_one, photo());
        // One entry in the outage list makes the first save fail with the generic load error and
        // store no diary.
        api.store().list("tools.diaryOutages").add(new JSONObject());
        click(a, R.id.btn_save);
        waitForToast(PubUtil.ERR_GET_DATA);
        assertTrue(api.store().list("tools.diaries").isEmpty());
        // The second save succeeds, and the stored images value is an address on the stub's image
        // host.
        click(a, R.id.btn_save);
        waitForToast("保存成功");
        String url = api.store().list("tools.diaries").get(0).getString("images");
        assertTrue(url, url.startsWith("http://" + apistub.ApiServer.HEADER_HOST + "/"));
    }
}
