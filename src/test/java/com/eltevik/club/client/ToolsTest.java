/*
 * Robolectric tests that open each pregnancy and baby tool screen, drive its views, and check both
 * the screen and the records the in-process API keeps in api.store(). Each test seeds that store
 * first, through loginUser and setUser or by writing rows straight into a named list. Afterwards
 * it reads the store back by list name, such as tools.reminds, tools.profiles or tools.diaries.
 * Screens that would open another screen are not followed automatically. The test reads the
 * started Intent, starts the target itself with it, and hands any result back with receiveResult.
 * Waiting helpers let asynchronous replies land before the assertions run.
 */
package com.eltevik.club.client;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eltevik.club.client.activity.AddDiaryActivity;
import com.eltevik.club.client.activity.BreedActivity;
import com.eltevik.club.client.activity.BrowserActivity;
import com.eltevik.club.client.activity.DiaryActivity;
import com.eltevik.club.client.activity.GestateActivity;
import com.eltevik.club.client.activity.ImageActivity;
import com.eltevik.club.client.activity.KnowledgeListActivity;
import com.eltevik.club.client.activity.MumCareActivity;
import com.eltevik.club.client.activity.ProfileActivity;
import com.eltevik.club.client.activity.TiZhiActivity;
import com.eltevik.club.client.activity.TiZhiInfoActivity;
import com.eltevik.club.client.activity.TiZhiTestActivity;
import com.eltevik.club.client.activity.VaccineActivity;
import com.eltevik.club.client.activity.VaccineInfoActivity;
import com.eltevik.club.client.cons.ApiUrl;
import com.eltevik.club.client.entity.Diary;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.TiZhiUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pregnancy and baby tools, each job run from its start screen against the API stand-in. */
public class ToolsTest extends ToolsTestBase {
    // ---- Follow pregnancy day by day / set due date ----

    @Test
    public void setDueDateOnFirstUseThenShowTheDayAndNextCheck() throws Exception {
        loginUser();
        GestateActivity a = start(GestateActivity.class);
        // No due date: the stand-in answers 2067, the screen falls back to day 1 without a message.
        waitText(a, R.id.tv_born_days, "离预产期\n279天");
        // The 279 is 280 minus day 1, the same rule that gives 100 days left for day 180 further
        // down.
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no due date stored, the settings tap opens a date dialog instead of the check list,
        // so no activity is started.
        click(a, R.id.tv_setting);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        assertTrue(findText(latestDialog().getWindow().getDecorView(), "请先选择预产期") != null);
        // A due date 100 days ahead puts today on day 180 of the count, since 280 - 100 = 180.
        LocalDate due = LocalDate.now().plusDays(100);
        pickDate(due);
        waitForToast("设置成功");
        // Saving goes through the server, which records the user as unborn with the ISO date that
        // ymd produces.
        assertEquals("unborn", api.store().user(uid).getString("type"));
        assertEquals(ymd(due), api.store().user(uid).getString("date"));

        // Day 180: week 25; the next check is the 5th (week 26), two days ahead.
        Intent care = waitForStarted(a);
        // After saving, the screen opens the check list on its own, so the test waits for that
        // start instead of clicking.
        assertEquals(MumCareActivity.class.getName(), care.getComponent().getClassName());
        // The days extra is the value MumCareActivity shows in tv_seg_num, as
        // checkScheduleAndReminders relies on.
        assertEquals("2", care.getStringExtra("days"));
        waitText(a, R.id.tv_born_days, "离预产期\n100天");
        assertEquals("宝宝身长\n30.0cm", text(a, R.id.tv_baby_length));
        assertEquals("宝宝体重\n630.0g", text(a, R.id.tv_baby_weight));
        assertEquals("宝宝能听到妈妈的声音，胎动越来越有力。", text(a, R.id.tv_baby_change));
        // Next check date: due minus 280 days is today minus 180; adding 26 weeks (182 days) lands
        // on today plus 2, hence 还有2天.
        assertEquals("距离下次产检" + ymd(due.minusDays(280).plusWeeks(26)) + "还有2天", text(a, R.id.tv_days));
        assertEquals("糖耐量检查", text(a, R.id.tv_point));
        // The pager opens on today's page, and day 180 is page 179.
        assertEquals(179, ((ViewPager) a.findViewById(R.id.vp_items)).getCurrentItem());
    }

    @Test
    public void followPregnancyDayByDay() throws Exception {
        loginUser();
        LocalDate due = LocalDate.now().plusDays(200);
        // setUser writes the type and date straight into the user record, so the date dialog never
        // appears; 200 days to go means today is day 80.
        setUser("unborn", due);
        GestateActivity a = start(GestateActivity.class);
        waitText(a, R.id.tv_born_days, "离预产期\n200天");
        // tv_today shows the real date, formatted with Locale.CHINA so the weekday name matches
        // the screen.
        assertEquals(cn("MM月dd日 EEEE", LocalDate.now()), text(a, R.id.tv_today));
        assertEquals("宝宝的心脏已经开始跳动，手指和脚趾正在形成。", text(a, R.id.tv_baby_change));
        waitText(a, R.id.tv_point, "建档、血常规、尿常规、B超确认孕周");

        // Another day from the pager: page p is day p+1.
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_items);
        // Page 119 is day 120, which leaves 280 - 120 = 160 days.
        vp.setCurrentItem(119);
        waitText(a, R.id.tv_born_days, "离预产期\n160天");
        assertEquals("宝宝会打嗝、吸吮手指，骨骼正在变硬。", text(a, R.id.tv_baby_change));

        // With a due date set, the same tap goes straight to the check list.
        click(a, R.id.tv_setting);
        Intent care = shadowOf(a).getNextStartedActivity();
        assertEquals(MumCareActivity.class.getName(), care.getComponent().getClassName());
        assertEquals("4", care.getStringExtra("days"));
        click(a, R.id.ll_mum_recipe);
        // The recipe screen receives the day of the page shown (120), not today's day 80.
        assertEquals(120, shadowOf(a).getNextStartedActivity().getIntExtra("today", 0));
    }

    // ---- Follow baby day by day ----

    @Test
    public void followBabyDayByDay() throws Exception {
        loginUser();
        // A birth 40 days ago makes today day 41 of the baby count, which sits on page 40.
        LocalDate birth = LocalDate.now().minusDays(40);
        setUser("born", birth);
        BreedActivity a = start(BreedActivity.class);
        waitText(a, R.id.tv_baby_length, "宝宝身长\n55cm");
        assertEquals("宝宝体重\n4.5kg", text(a, R.id.tv_baby_weight));
        // The expected count is taken from epoch days up to the first birthday, so it stays right
        // across leap years and month lengths.
        assertEquals("距离宝宝生日\n" + (birth.plusYears(1).toEpochDay() - LocalDate.now().toEpochDay()) + "天",
                text(a, R.id.tv_born_days));
        assertEquals("满月后按时接种乙肝疫苗第二针。", text(a, R.id.tv_knowledge));
        assertEquals(40, ((ViewPager) a.findViewById(R.id.vp_items)).getCurrentItem());
        // Both knowledge lists of day 41 fill (the baby list no longer clears the mother list).
        waitRows(a, R.id.lv_baby_widget, 3);
        waitRows(a, R.id.lv_mother_widget, 3);
        // The extra idle time lets any later reply run, so the count below shows the mother list
        // is still full, not only that it filled once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, adapter(a, R.id.lv_mother_widget).getCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty_mother).getVisibility());

        click(a, R.id.tv_more_mother);
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(KnowledgeListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("妈妈区", more.getStringExtra("title"));
        assertEquals("mother", more.getStringExtra("area"));
        assertEquals("born", more.getStringExtra("cate"));
        // The more link passes the day number 41, not the page index 40, along with the area and
        // category of the list.
        assertEquals(41, more.getIntExtra("days", 0));
    }

    // ---- Prenatal check schedule and reminders ----

    @Test
    public void checkScheduleAndReminders() throws Exception {
        loginUser();
        LocalDate due = LocalDate.now().plusDays(100);
        setUser("unborn", due);
        // The screen is started directly with the extra GestateActivity would send, so no due-date
        // flow is needed here.
        MumCareActivity a = start(MumCareActivity.class, new Intent(context(), MumCareActivity.class).putExtra("days", "2"));
        assertEquals("2", text(a, R.id.tv_seg_num));
        // The first page holds 10 rows, and loading more brings the list to 12.
        waitRows(a, R.id.lv_data_widget, 10);
        View first = row(a, R.id.lv_data_widget, 0);
        assertEquals("第1次产检 怀孕12周", text(first, R.id.tv_times_week));
        assertEquals(ymd(due.minusDays(280).plusWeeks(12)), text(first, R.id.tv_date));
        // Check 1 falls at week 12: 180 days ago plus 84 days is 96 days in the past, so its
        // expired mark shows.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_expire).getVisibility());
        a.onLoadMore();
        waitRows(a, R.id.lv_data_widget, 12);

        // Row index 4 is check 5, two days ahead as in the first test, so it can still take a
        // reminder and starts unchecked.
        View fifth = row(a, R.id.lv_data_widget, 4);
        CheckBox cb = (CheckBox) fifth.findViewById(R.id.cb_remind);
        assertEquals(View.VISIBLE, cb.getVisibility());
        assertFalse(cb.isChecked());
        cb.performClick();
        waitForToast("设置提醒成功");
        // The tap is saved on the server as a tools.reminds row for mid mc05, which remind reads
        // back.
        assertEquals("on", remind("mc05"));
        // Refreshing reloads the first page from the server, so the checked box shows that the
        // reminder state round-trips; a second tap then turns it off.
        a.onRefresh();
        waitRows(a, R.id.lv_data_widget, 10);
        CheckBox again = (CheckBox) row(a, R.id.lv_data_widget, 4).findViewById(R.id.cb_remind);
        assertTrue(again.isChecked());
        again.performClick();
        waitForToast("取消提醒成功");
        assertEquals("off", remind("mc05"));

        // Tapping the row body opens that check's page in the in-app browser, with the page
        // numbered by check.
        row(a, R.id.lv_data_widget, 4).findViewById(R.id.rl_item).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("第5次产检详情", page.getStringExtra("title"));
        assertEquals(ApiUrl.BASE_URL + "/static/mumcare/5.html", page.getStringExtra("url"));
    }

    // ---- Browse vaccines ----

    @Test
    public void browseVaccines() throws Exception {
        // No loginUser here, so the vaccine list and details are expected to load without a
        // signed-in user.
        VaccineActivity a = start(VaccineActivity.class);
        waitRows(a, R.id.lv_data_widget, 6);
        View second = row(a, R.id.lv_data_widget, 1);
        assertEquals("卡介苗", text(second, R.id.tv_name));
        assertEquals("出生24小时内", text(second, R.id.tv_time));
        second.findViewById(R.id.rl_item).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(VaccineInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("vc02", info.getStringExtra("id"));

        // The detail screen is started with the very Intent the list built.
        VaccineInfoActivity b = start(VaccineInfoActivity.class, info);
        assertEquals("卡介苗", text(b, R.id.tv_title));
        final WebView wv = (WebView) b.findViewById(R.id.wv_helper);
        // The detail text reaches the WebView through loadData after a reply, so the test waits
        // until the shadow has recorded a load.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wv).getLastLoadData() != null;
            }
        });
        assertTrue(shadowOf(wv).getLastLoadData().data.contains("预防结核病"));
    }

    // ---- Constitution: test, result, type pages ----

    @Test
    public void constitutionTestScoresAndShows() throws Exception {
        loginUser();
        TiZhiActivity home = start(TiZhiActivity.class);
        // A user with no stored result sees the placeholder text.
        waitText(home, R.id.tv_tizhi, "您的体质：暂无数据");
        click(home, R.id.btn_tizhi);
        // The test screen is started for a result, so its answer can be handed back to this screen
        // below.
        Intent test = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TiZhiTestActivity.class.getName(), test.getComponent().getClassName());

        TiZhiTestActivity t = start(TiZhiTestActivity.class, test);
        waitText(t, R.id.tv_title, "1/9");
        // The five answer buttons in screen order, from ids[0] for the first choice to ids[4] for
        // the last.
        int[] ids = {R.id.rb_item1, R.id.rb_item2, R.id.rb_item3, R.id.rb_item4, R.id.rb_item5};
        for (int i = 0; i < 9; i++) {
            // Each answer moves the screen on to the next question, so the title is checked before
            // every click.
            waitText(t, R.id.tv_title, (i + 1) + "/9");
            // Question 2 (阴虚) "总是", question 9 (平和) "很少", the rest "没有".
            click(t, ids[i == 1 ? 4 : i == 8 ? 1 : 0]);
            // Idling two seconds lets any delayed move to the next question run before the next
            // wait.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // After the ninth answer a confirm dialog opens, and confirming submits the answers.
        clickInDialog(R.id.btn_confirm);
        // The result comes back from the server, so the test waits for a showing dialog whose text
        // names it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = latestDialog();
                return d.isShowing() && d.findViewById(R.id.tv_content) != null
                        && ((TextView) d.findViewById(R.id.tv_content)).getText().toString().contains("阴虚体质");
            }
        });
        // The server stores the type as entry 2 of TiZhiUtil.TIZHI_ARRAY, while the preference
        // keeps the display name.
        assertEquals(TiZhiUtil.TIZHI_ARRAY[2], api.store().user(uid).getString("tizhi"));
        assertEquals("阴虚体质", PrefUtil.getString("tizhi", "", context()));
        // Confirming the result dialog closes the test screen with a result.
        clickInDialog(R.id.btn_confirm);
        assertTrue(t.isFinishing());
        Intent result = shadowOf(t).getResultIntent();
        // Robolectric does not pass results between these separately started screens, so the test
        // delivers the result to the home screen itself.
        shadowOf(home).receiveResult(test, shadowOf(t).getResultCode(), result);
        assertEquals("您的体质：阴虚体质", text(home, R.id.tv_tizhi));

        // The type tile opens its page with the share TiZhiUtil gives.
        click(home, R.id.ll_yinxu);
        Intent infoIntent = shadowOf(home).getNextStartedActivity();
        // The percent extra is a plain number; the info screen adds the % sign when it shows it.
        assertEquals("8.89", infoIntent.getStringExtra("percent"));
        TiZhiInfoActivity info = start(TiZhiInfoActivity.class, infoIntent);
        assertEquals("阴虚体质", text(info, R.id.tv_tizhi));
        assertEquals("8.89%", text(info, R.id.tv_percent));
        assertEquals(TiZhiUtil.getInfo("阴虚体质").get("xingti"), text(info, R.id.tv_xingti));
        assertEquals(TiZhiUtil.getInfo("阴虚体质").get("fabing"), text(info, R.id.tv_fabing));

        // A later visit reads the stored result.
        TiZhiActivity again = start(TiZhiActivity.class);
        waitText(again, R.id.tv_tizhi, "您的体质：阴虚体质");
    }

    // ---- Keep my health profile ----

    @Test
    public void profileCreatedThenShownAndUpdated() throws Exception {
        loginUser();
        LocalDate due = LocalDate.now().plusDays(90);
        setUser("unborn", due);
        ProfileActivity a = start(ProfileActivity.class);
        // No profile yet: the form starts from the user record.
        waitText(a, R.id.edt_date, ymd(due));
        // The pregnancy-state radio button follows the user's stored type, unborn.
        assertTrue(((android.widget.CompoundButton) a.findViewById(R.id.rb_unborn)).isChecked());
        // fillProfile fills every field and box with fixed values; the address and allergy fields
        // are typed over right after.
        fillProfile(a, "李梅");
        // signs typed in the fields reach the server whole
        type(a, R.id.edt_address, "文三路8号&9号");
        type(a, R.id.edt_guomin, "青霉素+头孢");
        click(a, R.id.btn_test);
        Intent test = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TiZhiTestActivity.class.getName(), test.getComponent().getClassName());
        // The result is handed back by hand, in the form the test screen returns: a result extra
        // holding the display name.
        shadowOf(a).receiveResult(test, 200, new Intent().putExtra("result", "平和体质"));
        assertEquals("平和体质", text(a, R.id.edt_tizhi));
        click(a, R.id.tv_save);
        waitForToast("保存成功");
        assertTrue(a.isFinishing());
        JSONObject p = api.store().find("tools.profiles", "uid", uid);
        assertEquals("李梅", p.getString("name"));
        // The two blood pressure fields are saved together as high:low.
        assertEquals("118:76", p.getString("blood"));
        // The diet boxes were ticked 清淡 first and 酸 second, yet they are saved as 酸,清淡, so the
        // order comes from the form, not from the clicks.
        assertEquals("酸,清淡", p.getString("diet"));
        // Ticking cb_wuyichuanbing in fillProfile saves heredity as 无.
        assertEquals("无", p.getString("heredity"));
        assertEquals("文三路8号&9号", p.getString("addr"));
        assertEquals("青霉素+头孢", p.getString("guomin"));
        // The date field, prefilled from the user record, is saved unchanged.
        assertEquals(ymd(due), p.getString("date"));

        // A second visit loads the saved profile and splits it back into fields and boxes.
        ProfileActivity b = start(ProfileActivity.class);
        waitText(b, R.id.edt_name, "李梅");
        assertEquals("76", text(b, R.id.edt_blood_low));
        assertTrue(((CheckBox) b.findViewById(R.id.cb_suan)).isChecked());
        assertTrue(((CheckBox) b.findViewById(R.id.cb_wuyichuanbing)).isChecked());
        assertEquals("平和体质", text(b, R.id.edt_tizhi));
        type(b, R.id.edt_name, "李梅梅");
        // Clearing toasts keeps the earlier 保存成功 from satisfying the wait below.
        ShadowToast.reset();
        click(b, R.id.tv_save);
        waitForToast("保存成功");
        // Saving again updates the one row for this user instead of adding a second.
        assertEquals(1, api.store().list("tools.profiles").size());
        assertEquals("李梅梅", api.store().find("tools.profiles", "uid", uid).getString("name"));
    }

    // ---- Baby diary: write with a photo, list back ----

    @Test
    public void writeDiaryWithPhotoAndSeeItListed() throws Exception {
        loginUser();
        DiaryActivity list = start(DiaryActivity.class);
        // A new user has no diaries, so the empty notice shows.
        waitVisible(list, R.id.tv_empty_data);
        click(list, R.id.tv_create);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddDiaryActivity.class.getName(), add.getComponent().getClassName());

        AddDiaryActivity a = start(AddDiaryActivity.class, add);
        type(a, R.id.edt_remark, "今天宝宝第一次笑出了声音");
        // The counter is 300 minus the typed length: the 12 characters typed leave 288.
        assertEquals("剩余288字", text(a, R.id.tv_count));
        pickFromGallery(a, R.id.rl_image_one, photo());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_show_one).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_add_one).getVisibility());

        click(a, R.id.btn_save);
        waitForToast("保存成功");
        assertTrue(a.isFinishing());
        JSONObject d = api.store().list("tools.diaries").get(0);
        assertEquals("今天宝宝第一次笑出了声音", d.getString("remark"));
        String url = d.getString("images");
        // The saved image value is the upload URL on the header host, and its last path segment is
        // the id of the stored file.
        assertTrue(url, url.startsWith("http://" + apistub.ApiServer.HEADER_HOST + "/"));
        assertTrue(api.store().file(url.substring(url.lastIndexOf('/') + 1)).data.length > 0);

        // The new diary reaches the list only through the result handed back here.
        shadowOf(list).receiveResult(add, 200, shadowOf(a).getResultIntent());
        waitRows(list, R.id.lv_data_widget, 1);
        View r = row(list, R.id.lv_data_widget, 0);
        assertEquals("今天宝宝第一次笑出了声音", text(r, R.id.tv_remark));
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty_data).getVisibility());
        // Tapping the first image opens the viewer with the same URL that was stored.
        r.findViewById(R.id.iv_image_one).performClick();
        Intent img = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), img.getComponent().getClassName());
        assertEquals(url, img.getStringExtra("image"));
        // An empty slot of the row opens nothing.
        Intent before = shadowOf(list).peekNextStartedActivity();
        // The check compares by identity: peeking leaves the queue as it is, so a new start would
        // change what peek returns.
        r.findViewById(R.id.iv_image_two).performClick();
        assertTrue(before == shadowOf(list).peekNextStartedActivity());
        // The list row carries the server's creation time unchanged.
        assertEquals(((Diary) adapter(list, R.id.lv_data_widget).getData(0)).getCtime(), d.getLong("ctime"));
    }

    @Test
    public void emptyOrShortDiaryIsRefused() throws Exception {
        loginUser();
        AddDiaryActivity a = start(AddDiaryActivity.class);
        // The empty check comes first; a 3-character remark then fails the 10-character minimum.
        click(a, R.id.btn_save);
        assertEquals("日记内容不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edt_remark, "太短了");
        click(a, R.id.btn_save);
        assertEquals("日记内容必须至少10个字符", ShadowToast.getTextOfLatestToast());
        // Half a second of idling gives any request time to reach the store before the test checks
        // that nothing was saved.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(api.store().list("tools.diaries").isEmpty());
        assertFalse(a.isFinishing());
    }
}
