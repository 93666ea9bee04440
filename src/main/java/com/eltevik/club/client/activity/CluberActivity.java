/*
 * Shows the logged-in user's club and links to its sub-screens. loadData fetches the club record
 * and either fills the header, stars and image banner or, when the record is empty, shows a prompt
 * to pick a club from CluberListActivity. Only after a club loads does loadActive fetch that
 * club's activities and start a ticker: runnable posts SHOW_ACTIVE to handler every SHOW_TIMER ms,
 * rotating subjects through tvActive. The fields cid, cname and phone, set by loadData, are read
 * later by the click listeners. Request code 200 is used both for CALL_PHONE permission and for
 * the club picker, and 300 for the app settings screen.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.eltevik.club.client.R;
import com.eltevik.club.client.base.MoveImageLoader;
import com.eltevik.club.client.callback.ICateCallBack;
import com.eltevik.club.client.callback.IUserCallBack;
import com.eltevik.club.client.entity.Active;
import com.eltevik.club.client.entity.User;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.CategoryUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.utils.TiZhiUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view listener is a field assigned before onCreate runs, so onCreate can wire them
 * directly.
 */
public class CluberActivity extends BaseActivity {
    /**
     * Index into activeList of the subject now in tvActive; handler advances it and
     * tvActiveListener reads it to open that same activity.
     */
    private int current = 0;
    private RelativeLayout rlNone;
    private TextView tvCluber, tvTitle,
            tvName, tvAddress,
            tvActive, tvIntro,
            tvTeam, tvService,
            tvContact, tvMonthMeat,
            tvPhone, tvSeeShop,
            tvChanHou, tvNurse,
            tvRoseWoman;
    private Banner banner;
    private ImageButton btnReturn;
    private LinearLayout llButton;
    private ScrollView svCluber;
    private ImageView ivStarOne, ivStarTwo,
            ivStarThree, ivStarFour, ivStarFive;

    /**
     * Null until loadData parses a non-empty club value; the listeners and the call path pass them
     * on as they stand.
     */
    private String cid, cname, phone;

    /**
     * Stays null until loadActive gets a parsed list; the ticker is only started once this holds
     * at least one entry.
     */
    private List<Active> activeList = null;

    /**
     * Message code handled by handler; SHOW_TIMER below is the delay in milliseconds between
     * ticker steps.
     */
    private final int SHOW_ACTIVE = 100;
    private final int SHOW_TIMER = 5000;

    /**
     * Banner image sources split from the club's comma-separated "images" field, e.g.
     * "a.jpg,b.jpg" gives two entries.
     */
    private List<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluber);
        rlNone = findViewById(R.id.rl_none);
        tvCluber = findViewById(R.id.tv_cluber);
        tvCluber.setOnClickListener(tvCluberListener);
        svCluber = findViewById(R.id.sv_cluber);
        tvTitle = findViewById(R.id.tv_title);
        tvName = findViewById(R.id.tv_name);
        tvAddress = findViewById(R.id.tv_address);
        ivStarOne = findViewById(R.id.iv_star_one);
        ivStarTwo = findViewById(R.id.iv_star_two);
        ivStarThree = findViewById(R.id.iv_star_three);
        ivStarFour = findViewById(R.id.iv_star_four);
        ivStarFive = findViewById(R.id.iv_star_five);
        tvAddress = findViewById(R.id.tv_address);
        banner = findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        tvIntro = findViewById(R.id.tv_intro);
        tvIntro.setOnClickListener(tvIntroListener);
        tvTeam = findViewById(R.id.tv_team);
        tvTeam.setOnClickListener(tvTeamListener);
        tvService = findViewById(R.id.tv_service);
        tvService.setOnClickListener(tvServiceListener);
        tvContact = findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(tvContactListener);
        tvMonthMeat = findViewById(R.id.tv_month_meat);
        tvMonthMeat.setOnClickListener(tvMonthMeatListener);
        tvPhone = findViewById(R.id.tv_phone);
        tvPhone.setOnClickListener(tvPhoneListener);
        tvSeeShop = findViewById(R.id.tv_see_shop);
        tvSeeShop.setOnClickListener(tvSeeShopListener);
        tvChanHou = findViewById(R.id.tv_chanhou);
        tvChanHou.setOnClickListener(tvChanHouListener);
        tvNurse = findViewById(R.id.tv_nurse);
        tvNurse.setOnClickListener(tvNurseListener);
        tvRoseWoman = findViewById(R.id.tv_rose_woman);
        tvRoseWoman.setOnClickListener(tvRoseWomanListener);

        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        tvActive = findViewById(R.id.tv_active);
        tvActive.setOnClickListener(tvActiveListener);
        llButton = findViewById(R.id.ll_button);
        // The "choose a club" button stays hidden until loadData finds the user has none.
        tvCluber.setVisibility(View.GONE);
        // loadData must run first because loadActive needs the cid it sets; loadActive is chained
        // from its success path.
        loadData();
        showStatusBar();
    }

    /**
     * Posts uid and cid as a form body with skey passed separately; callbacks arrive off the UI
     * thread, so each hops back with runOnUiThread before touching views.
     */
    private void loadActive() {
        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setCallBack(new HttpCallBack() {
            @Override
            public void success(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ErrUtil.hasError(result)) {
                            activeList = EntityUtil.toActiveList(result);
                            // isFinishing guards against starting the ticker on a closing
                            // activity, which onDestroy would otherwise have to stop.
                            if (activeList != null && activeList.size() > 0 && !isFinishing()) {
                                // The first subject is shown untruncated here; later ticks pass
                                // subjects through PubUtil.getString.
                                tvActive.setText(activeList.get(0).getSubject());
                                // Removing before posting keeps a single ticker loop when
                                // loadActive runs again after a reload, instead of two loops
                                // advancing current twice as fast.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, SHOW_TIMER);
                            }
                        } else {
                            PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Offline and server failures get different messages; the same split is
                        // repeated in the other error callbacks.
                        if (XPushReceiver.hasNetwork(CluberActivity.this)) {
                            PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(CluberActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        String param = "uid=" + uid + "&cid=" + cid;
        httpHelper.post(ApiUrl.BASE_URL + "/client/active/cluber/list", param, "skey=" + skey);
    }

    /**
     * GETs the club for the current uid with a LoadingDialog shown until either callback fires;
     * also called again from onActivityResult after a club is chosen.
     */
    private void loadData() {
        HttpHelper httpHelper = new HttpHelper();
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        httpHelper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first so every branch below, including the parse-failure
                        // catch, leaves no dialog behind.
                        dialog.dismiss();
                        if (!ErrUtil.hasError(result)) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                // Only a response typed "Cluber" is a club record; any other type
                                // is handed to ErrUtil.handleError.
                                if ("Cluber".equals(obj.getString("type"))) {
                                    String strObj = obj.getString("value");
                                    // getString returns the value object's JSON text, so an empty
                                    // object compares equal to "{}" and means the user has no club
                                    // yet.
                                    if (!"{}".equals(strObj)) {
                                        JSONObject cluber = obj.getJSONObject("value");
                                        cid = cluber.getString("_id");
                                        cname = cluber.getString("name");
                                        // getInt and getString throw if a field is missing, which
                                        // lands in the catch below and shows the parse-failure
                                        // message instead of a partial screen.
                                        int star = cluber.getInt("star");
                                        phone = cluber.getString("phone");
                                        String addr = cluber.getString("addr");
                                        String images = cluber.getString("images");
                                        if (!PubUtil.isEmpty(images)) {
                                            String[] array = images.split(",");
                                            // String.split never returns null, and "a,b" yields
                                            // two entries; the banner is started only when images
                                            // is non-empty.
                                            if (array != null && array.length > 0) {
                                                imageList = new ArrayList<>(array.length);
                                                for (int i = 0; i < array.length; i++) {
                                                    imageList.add(array[i]);
                                                }
                                                banner.setImages(imageList).setImageLoader(new MoveImageLoader()).start();
                                            }
                                        }

                                        tvTitle.setText(cname);
                                        tvName.setText(cname);
                                        tvAddress.setText(addr);
                                        showStar(star);
                                        svCluber.setVisibility(View.VISIBLE);
                                        rlNone.setVisibility(View.GONE);
                                        tvCluber.setVisibility(View.GONE);
                                        llButton.setVisibility(View.VISIBLE);
                                        // Called here, after cid is assigned, because the activity
                                        // list request sends cid.
                                        loadActive();
                                    } else {
                                        // Empty-club state: hides the detail scroll and button bar
                                        // and shows the picker button, whose result reloads this
                                        // screen.
                                        rlNone.setVisibility(View.VISIBLE);
                                        svCluber.setVisibility(View.GONE);
                                        llButton.setVisibility(View.GONE);
                                        tvCluber.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ErrUtil.handleError(result, CluberActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                PubUtil.show(CluberActivity.this, "解析数据失败");
                            }
                        } else {
                            // hasError path: the message depends on whether the device has a
                            // network connection.
                            if (XPushReceiver.hasNetwork(CluberActivity.this)) {
                                PubUtil.show(CluberActivity.this, "获取会所信息失败");
                            } else {
                                PubUtil.show(CluberActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                    }
                });
            }
        });
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        httpHelper.get(ApiUrl.BASE_URL + "/client/user/cluber/info/" + uid, "skey=" + skey);
    }

    /**
     * Handles the CALL_PHONE request made by tvPhoneListener with code 200; the check only runs on
     * M and above, where runtime permissions exist.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                // A false rationale flag after denial is treated as the user having ruled out
                // further prompts, so they are sent to settings; otherwise the activity finishes.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!b) {
                        showToAppSettting();
                    } else {
                        finish();
                    }
                } else {
                    // On grant, the call proceeds only if loadData has already set phone.
                    if (phone != null)
                        PubUtil.showCall(CluberActivity.this, phone);
                }
            }
        }
    }

    /**
     * Asks the user to enable the phone permission in settings; only a "confirm" result opens
     * settings, and the dialog is dismissed either way.
     */
    private void showToAppSettting() {
        String content = "请在-应用设置-权限-中\n允许晨星母婴使用打电话功能";
        new ConfirmDialog(this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String str, ConfirmDialog dialog) {
                if ("confirm".equals(str)) {
                    toAppSetting();
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Opens this app's own details page via a package: URI; code 300 makes onActivityResult
     * recheck the permission on return.
     */
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 300);
    }

    /**
     * Code 200 returns from CluberListActivity; only a "success" result extra triggers a reload,
     * so backing out leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && data != null && "success".equals(data.getStringExtra("result"))) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings without the permission shows the prompt again, so the loop ends
        // only when it is granted or the user cancels.
        if (requestCode == 300) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int i = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
                if (i != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        }
    }

    /**
     * Maps the numeric score to one to five icons after hiding all five. For example, star 30
     * shows three (30 > 0, >= 15, >= 25 but < 35); star 45 shows four, since the fifth needs more
     * than 45; zero or less shows none.
     */
    private void showStar(int star) {
        ivStarOne.setVisibility(View.GONE);
        ivStarTwo.setVisibility(View.GONE);
        ivStarThree.setVisibility(View.GONE);
        ivStarFour.setVisibility(View.GONE);
        ivStarFive.setVisibility(View.GONE);
        if (star > 0) {
            ivStarOne.setVisibility(View.VISIBLE);
        }
        if (star >= 15) {
            ivStarTwo.setVisibility(View.VISIBLE);
        }
        if (star >= 25) {
            ivStarThree.setVisibility(View.VISIBLE);
        }
        if (star >= 35) {
            ivStarFour.setVisibility(View.VISIBLE);
        }
        if (star > 45) {
            ivStarFive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A no-argument Handler binds to the creating thread's Looper, here the main thread, so
     * handleMessage may update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ACTIVE:
                    // Wraps cyclically: with three activities current goes 0, 1, 2, 0, keeping the
                    // get below in range.
                    current++;
                    if (current > activeList.size() - 1) {
                        current = 0;
                    }
                    tvActive.setText(PubUtil.getString(activeList.get(current).getSubject(), 18));
                    Animation animation = AnimationUtils.loadAnimation(CluberActivity.this, R.anim.anim_question);
                    tvActive.startAnimation(animation);
                    break;
            }
        }
    };

    /**
     * Sends one tick and reschedules itself, forming a loop that stops only when removeCallbacks
     * is called in onDestroy or loadActive.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Message msg = new Message();
                msg.what = SHOW_ACTIVE;
                handler.sendMessage(msg);
                handler.postDelayed(this, SHOW_TIMER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the activity whose subject is currently displayed by fetching its HTML content by id
     * and passing it to HtmlCodeActivity.
     */
    private OnClickListener tvActiveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activeList != null && activeList.size() != 0) {
                // Clamps current in case activeList was replaced by a shorter list since the last
                // tick.
                if (current > activeList.size() - 1) {
                    current = 0;
                }
                final Active active = activeList.get(current);
                if (active != null) {
                    HttpHelper httpHelper = new HttpHelper();
                    final LoadingDialog dialog = new LoadingDialog(CluberActivity.this);
                    httpHelper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // Only an "Active"-typed response carries content; JSON
                                        // errors and other types all end in the same generic
                                        // message.
                                        if ("Active".equals(object.getString("type"))) {
                                            JSONObject value = object.getJSONObject("value");
                                            if (value != null) {
                                                String html = value.getString("content");
                                                Intent intent = new Intent(CluberActivity.this, HtmlCodeActivity.class);
                                                intent.putExtra("title", active.getSubject());
                                                intent.putExtra("html", html);
                                                startActivity(intent);
                                            } else {
                                                PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                                            }
                                        } else {
                                            PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (XPushReceiver.hasNetwork(CluberActivity.this)) {
                                        PubUtil.show(CluberActivity.this, PubUtil.ERR_GET_DATA);
                                    } else {
                                        PubUtil.show(CluberActivity.this, PubUtil.ERR_NO_NETWORK);
                                    }
                                }
                            });
                        }
                    });
                    String uid = LoginUtil.getUid(CluberActivity.this);
                    String skey = LoginUtil.getSkey(CluberActivity.this);
                    String url = ApiUrl.BASE_URL + "/client/active/info/" + uid + "/" + active.getId();
                    httpHelper.get(url, "skey=" + skey);
                    // The dialog is shown after the request is issued; both callbacks dismiss it
                    // on the UI thread.
                    dialog.show();
                }
            }
        }
    };

    /**
     * The intro, team and service pages share CluberHtmlActivity and differ only in title and the
     * cid-based URL path.
     */
    private OnClickListener tvIntroListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "特色介绍");
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/intro/" + cid);
            startActivity(intent);
        }
    };

    private OnClickListener tvTeamListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "团队介绍");
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/team/" + cid);
            startActivity(intent);
        }
    };

    private OnClickListener tvServiceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "服务内容");
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/service/" + cid);
            startActivity(intent);
        }
    };

    /**
     * Unlike the other HTML pages, also passes cid, cname and a "button" flag set to true to
     * CluberHtmlActivity.
     */
    private OnClickListener tvRoseWomanListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "玫瑰女人");
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            intent.putExtra("button", true);
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/rose/" + cid);
            startActivity(intent);
        }
    };

    /**
     * Nurse, store visit and contact screens each receive the same cid and cname pair.
     */
    private OnClickListener tvNurseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, NurseServiceActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            startActivity(intent);
        }
    };

    private OnClickListener tvSeeShopListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, SeeShopActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            startActivity(intent);
        }
    };

    private OnClickListener tvContactListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberActivity.this, AdviceActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            startActivity(intent);
        }
    };

    /**
     * Fetches the sub-categories of the named group first, since ProductActivity receives them as
     * its "cates" array.
     */
    private OnClickListener tvChanHouListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CategoryUtil.loadCategory2(CluberActivity.this, "产后修复", new ICateCallBack() {
                @Override
                public void onSuccess(final String[] cates) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CluberActivity.this, ProductActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("title", "产后修复");
                            intent.putExtra("group", "产后修复");
                            intent.putExtra("cates", cates);
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (XPushReceiver.hasNetwork(CluberActivity.this)) {
                                PubUtil.show(CluberActivity.this, "获取产品分类信息失败");
                            } else {
                                PubUtil.show(CluberActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Loads the user first so the user's tizhi value can be passed to MonthMealActivity along with
     * the fixed TiZhiUtil.TIZHI_ARRAY categories.
     */
    private OnClickListener tvMonthMeatListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginUtil.loadUserInfo(CluberActivity.this, new IUserCallBack() {
                @Override
                public void onSuccess(final User user) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CluberActivity.this, MonthMealActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("tizhi", user.getTizhi());
                            // "cateLabel" is added only when PubUtil.isNone returns true for the
                            // tizhi value.
                            if (PubUtil.isNone(user.getTizhi())) {
                                intent.putExtra("cateLabel", user.getTizhi());
                            }
                            intent.putExtra("cates", TiZhiUtil.TIZHI_ARRAY);
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (XPushReceiver.hasNetwork(CluberActivity.this)) {
                                PubUtil.show(CluberActivity.this, "获取用户体质信息失败");
                            } else {
                                PubUtil.show(CluberActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Without CALL_PHONE it requests the permission with code 200, and the call then happens in
     * onRequestPermissionsResult; otherwise it calls at once. Any exception shows a dial-failure
     * message.
     */
    private OnClickListener tvPhoneListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!PermissionUtil.hasPermiss(CluberActivity.this, Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(CluberActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE}, 200);
                } else {
                    PubUtil.showCall(CluberActivity.this, phone);
                }
            } catch (Exception e) {
                PubUtil.show(CluberActivity.this, "拨打失败");
                e.printStackTrace();
            }
        }
    };

    private OnClickListener btnReturnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Code 200 routes the picker's result to onActivityResult, which reloads when a club was
     * chosen.
     */
    private OnClickListener tvCluberListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(CluberActivity.this, CluberListActivity.class), 200);
        }
    };

    /**
     * MobclickAgent.onResume is paired with onPause below so the analytics session covers each
     * visible period.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //统计应用启动数据
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker and drops any queued tick so handler never updates tvActive after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        handler.removeMessages(SHOW_ACTIVE);
        super.onDestroy();
    }
}
