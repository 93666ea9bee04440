/*
 * Shows one club's detail screen from values passed in the launching Intent: name, address, phone,
 * a star score, an `ask` flag and a comma-separated image list. The screen fills a star row and an
 * image banner, and loadActive fetches the club's activities. The first activity subject is shown,
 * then the runnable and handler rotate to the next subject every five seconds, and tapping the
 * subject fetches that activity's HTML. Most buttons open other screens keyed by cid. The select
 * button posts the club choice to the server, stores cid and finishes with result 200. Calling
 * needs CALL_PHONE, and request code 200 is reused for both the permission prompt and the settings
 * round-trip.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.eltevik.club.client.utils.PrefUtil;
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
 * Reads all club data from Intent extras in onCreate, so every listener below relies on cid, cname
 * and phone having been set there first.
 */
public class CluberInfoActivity extends BaseActivity {

    /**
     * Club id from the "cid" extra; it forms the URL paths, request params and extras that all the
     * other screens receive.
     */
    private String cid;
    private String cname;
    private String addr;
    private Banner banner;
    private ImageButton btnReturn;
    private ImageView ivStarOne;
    private ImageView ivStarTwo;
    private ImageView ivStarThree;
    private ImageView ivStarFour;
    private ImageView ivStarFive;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvSelect;
    private TextView tvIntro;
    private TextView tvTeam;
    private TextView tvService;
    private TextView tvContact;
    private TextView tvMonthMeat;
    private TextView tvPhone;
    private TextView tvSeeShop;
    private TextView tvChanHou;
    private TextView tvNurse;
    private TextView tvRoseWoman;
    private TextView tvActive;
    /**
     * Number dialled by the phone button and again after permission is granted;
     * onRequestPermissionsResult skips the call when it is null.
     */
    private String phone;

    /**
     * Score from the "star" extra, defaulting to 0, which showStar maps to between zero and five
     * visible star icons.
     */
    private int star;
    /**
     * Flag from the "ask" extra, defaulting to 0; the value 0 blocks the consultation screen and
     * any other value opens it.
     */
    private int ask;

    /**
     * Index into activeList of the subject shown now; the handler advances it and the tap listener
     * reads it.
     */
    private int current = 0;
    /**
     * Stays null until loadActive succeeds, so the tap listener checks for null and empty before
     * reading it.
     */
    private List<Active> activeList = null;
    private final int SHOW_ACTIVE = 100;
    /**
     * Delay in milliseconds between headline rotations, used both for the first post in loadActive
     * and for each repost in the runnable.
     */
    private final int SHOW_TIMER = 5000;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the activity. That is the main thread, so handleMessage may touch views
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ACTIVE:
                    // Advances and wraps the index: with three activities, current goes 0 → 1 → 2,
                    // then 3 exceeds size − 1 = 2 and resets to 0. activeList is non-null here
                    // because the runnable is only first posted after a non-empty list is stored.
                    current += 1;
                    if (current > (activeList.size() - 1)) {
                        current = 0;
                    }
                    // Shows the subject cut by PubUtil.getString with the limit 18; the first
                    // subject set in loadActive is shown uncut.
                    tvActive.setText(PubUtil.getString(activeList.get(current).getSubject(), 18));
                    // Reloads the animation on each tick and restarts it on the text view so every
                    // rotation animates.
                    Animation animation = AnimationUtils.loadAnimation(CluberInfoActivity.this, R.anim.anim_question);
                    tvActive.startAnimation(animation);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Self-rescheduling tick: each run sends one SHOW_ACTIVE message and posts itself again
     * SHOW_TIMER later. It keeps going until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Message message = new Message();
                message.what = SHOW_ACTIVE;
                handler.sendMessage(message);
                // Posting this runnable again is what keeps the rotation going; without it the
                // headline would change only once.
                handler.postDelayed(this, SHOW_TIMER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluber_info);
        // Every extra is read once here; a missing string extra leaves the field null and a
        // missing int extra falls back to 0.
        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        addr = getIntent().getStringExtra("addr");
        star = getIntent().getIntExtra("star", 0);
        ask = getIntent().getIntExtra("ask", 0);
        ivStarOne = (ImageView) findViewById(R.id.iv_star_one);
        ivStarTwo = (ImageView) findViewById(R.id.iv_star_two);
        ivStarThree = (ImageView) findViewById(R.id.iv_star_three);
        ivStarFour = (ImageView) findViewById(R.id.iv_star_four);
        ivStarFive = (ImageView) findViewById(R.id.iv_star_five);
        // Runs right after the five star views are bound, because showStar dereferences all five.
        showStar(star);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(cname);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(cname);
        tvAddress = (TextView) findViewById(R.id.tv_address_info);
        tvAddress.setText(addr);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvSelect.setOnClickListener(tvSelectListener);
        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvIntro.setOnClickListener(tvIntroListener);
        tvTeam = (TextView) findViewById(R.id.tv_team);
        tvTeam.setOnClickListener(tvTeamListener);
        tvService = (TextView) findViewById(R.id.tv_service);
        tvService.setOnClickListener(tvServiceListener);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvContact.setOnClickListener(tvContactListener);
        tvMonthMeat = (TextView) findViewById(R.id.tv_month_meat);
        tvMonthMeat.setOnClickListener(tvMonthMeatListener);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setOnClickListener(tvPhoneListener);
        tvSeeShop = (TextView) findViewById(R.id.tv_see_shop);
        tvSeeShop.setOnClickListener(tvSeeShopListener);
        tvChanHou = (TextView) findViewById(R.id.tv_chanhou);
        tvChanHou.setOnClickListener(tvChanHouListener);
        tvNurse = (TextView) findViewById(R.id.tv_nurse);
        tvNurse.setOnClickListener(tvNurseListener);
        tvRoseWoman = (TextView) findViewById(R.id.tv_rose_woman);
        tvRoseWoman.setOnClickListener(tvRoseWomanListener);
        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        tvActive = (TextView) findViewById(R.id.tv_active);
        tvActive.setOnClickListener(tvActiveListener);
        banner = (Banner) findViewById(R.id.banner);
        // Passes the literal values 1 and 6 for banner style and indicator gravity straight to the
        // banner library.
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        // Expects image addresses joined by commas. For example, "a.jpg,b.jpg" splits into two
        // entries and feeds a two-page banner. When the extra is empty, the banner is never given
        // images or started.
        String images = getIntent().getStringExtra("images");
        if (!PubUtil.isEmpty(images)) {
            String[] array = images.split(",");
            if (array != null && array.length > 0) {
                // Copies the split array into the imageList field, sized to the array length,
                // because setImages takes a List.
                imageList = new ArrayList<>(array.length);
                for (int i = 0; i < array.length; i++) {
                    imageList.add(array[i]);
                }
                // 设置图片加载器
                banner.setImages(imageList).setImageLoader(new MoveImageLoader()).start();
            }
        }
        // Only the club whose cid equals this fixed id keeps the rose-woman entry; for every other
        // cid, and for a null cid, the view is hidden.
        if (!"a16eacbde6d74070a0c8cf546042d067".equals(cid)) {
            tvRoseWoman.setVisibility(View.GONE);
        }
        // Starts the activity fetch last, after tvActive and the handler's views are bound, since
        // its callback writes to tvActive.
        loadActive();
        showStatusBar();
    }

    /**
     * Banner image addresses built in onCreate; it stays null when no images extra was given.
     */
    private List<String> imageList;

    /**
     * Maps the numeric score to visible icons by thresholds. Values above 0 show one star, 15 or
     * more two, 25 or more three, 35 or more four, and above 45 five. For example, 30 shows three,
     * and 45 shows four because the last test is strict.
     */
    private void showStar(int star) {
        // Hides all five first so each call fully resets the row; zero or negative scores leave
        // every star hidden.
        ivStarOne.setVisibility(View.GONE);
        ivStarTwo.setVisibility(View.GONE);
        ivStarThree.setVisibility(View.GONE);
        ivStarFour.setVisibility(View.GONE);
        ivStarFive.setVisibility(View.GONE);
        if(star > 0) {
            ivStarOne.setVisibility(View.VISIBLE);
        }
        if(star >= 15) {
            ivStarTwo.setVisibility(View.VISIBLE);
        }
        if(star >= 25) {
            ivStarThree.setVisibility(View.VISIBLE);
        }
        if(star >= 35) {
            ivStarFour.setVisibility(View.VISIBLE);
        }
        if(star > 45) {
            ivStarFive.setVisibility(View.VISIBLE);
        }
    }

    // 选择该会所
    private View.OnClickListener tvSelectListener = new View.OnClickListener() {
        // Posts the choice of this club for the logged-in user. A loading dialog stays up until
        // either callback dismisses it on the UI thread.
        @Override
        public void onClick(View v) {
            HttpHelper helper = new HttpHelper();
            final LoadingDialog dialog = new LoadingDialog(CluberInfoActivity.this);
            dialog.show();
            helper.setCallBack(new HttpCallBack() {
                @Override
                public void success(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            // Success only when the body equals PubUtil.SUCCESS exactly; any other
                            // text, including an error body, shows the failure toast and keeps the
                            // screen open.
                            if(PubUtil.SUCCESS.equals(result)) {
                                // 成功后，保存当前的会所
                                PrefUtil.putString("cid", cid, CluberInfoActivity.this);
                                PubUtil.show(CluberInfoActivity.this, "设置成功");
                                Intent intent = new Intent();
                                intent.putExtra("result", "success");
                                // Returns result code 200 with extra result=success to the caller,
                                // then closes this screen.
                                setResult(200, intent);
                                finish();
                            } else {
                                PubUtil.show(CluberInfoActivity.this, "设置失败");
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
                            // Network errors are split by whether a connection exists, so the user
                            // sees either a data error or a no-network message.
                            if(XPushReceiver.hasNetwork(CluberInfoActivity.this)) {
                                PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
                            } else {
                                PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
            String uid = LoginUtil.getUid(CluberInfoActivity.this);
            String skey = LoginUtil.getSkey(CluberInfoActivity.this);
            // Form body built by plain concatenation of uid, cid and cname; skey is sent as the
            // separate third argument of post.
            String params = "uid=" + uid
                    + "&cid=" + cid
                    + "&cname=" + cname;
            helper.post(ApiUrl.BASE_URL + "/client/user/cluber/set", params, "skey=" + skey);
        }
    };

    // 进入“特色介绍”界面
    private View.OnClickListener tvIntroListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Intro, team, service and rose pages all reuse CluberHtmlActivity, differing only in
            // title and the URL path segment ahead of cid.
            Intent intent = new Intent(CluberInfoActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "特色介绍");
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/intro/" + cid);
            startActivity(intent);
        }
    };

    // 进入“团队介绍”界面
    private View.OnClickListener tvTeamListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberInfoActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "团队介绍");
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/team/" + cid);
            startActivity(intent);
        }
    };

    // 进入“服务内容”界面
    private View.OnClickListener tvServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberInfoActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "服务内容");
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/service/" + cid);
            startActivity(intent);
        }
    };

    // 进入“玫瑰女人”界面
    private View.OnClickListener tvRoseWomanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberInfoActivity.this, CluberHtmlActivity.class);
            intent.putExtra("title", "玫瑰女人");
            // Unlike the other HTML pages, this one also passes cid, cname and button=true to the
            // HTML screen.
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            intent.putExtra("button",true);
            intent.putExtra("url", ApiUrl.BASE_URL + "/client/cluber/rose/" + cid);
            startActivity(intent);
        }
    };

    // 进入“护理服务”界面
    private View.OnClickListener tvNurseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nurse services and shop viewing each get cid and cname so the next screen can load
            // data for this club.
            Intent intent = new Intent(CluberInfoActivity.this, NurseServiceActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            startActivity(intent);
        }
    };

    // 进入看店界面
    private View.OnClickListener tvSeeShopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CluberInfoActivity.this, SeeShopActivity.class);
            intent.putExtra("cid", cid);
            intent.putExtra("cname", cname);
            startActivity(intent);
        }
    };

    // 这是“专家咨询”按钮的监听事件
    private View.OnClickListener tvContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the ask flag read from the Intent; with 0 it only shows a toast and no screen
            // opens.
            if(ask == 0) {
                PubUtil.show(CluberInfoActivity.this, "该会所专家咨询功能已关闭");
            } else {
                Intent intent = new Intent(CluberInfoActivity.this, AdviceActivity.class);
                intent.putExtra("cid", cid);
                intent.putExtra("cname", cname);
                startActivity(intent);
            }
        }
    };

    // 这是“产后修复”按钮的监听事件
    private View.OnClickListener tvChanHouListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loads categories for the postpartum group first and opens ProductActivity only once
            // they arrive. An error shows a category or network toast instead.
            CategoryUtil.loadCategory2(CluberInfoActivity.this, "产后修复", new ICateCallBack() {
                @Override
                public void onSuccess(final String[] cates) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CluberInfoActivity.this, ProductActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("title", "产后修复");
                            intent.putExtra("group", "产后修复");
                            // Passes the fetched category array as an extra together with the same
                            // group name used for the lookup.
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
                            if(XPushReceiver.hasNetwork(CluberInfoActivity.this)) {
                                PubUtil.show(CluberInfoActivity.this, "获取产品分类信息失败");
                            } else {
                                PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
        }
    };

    // 这是“拨打电话”按钮的监听事件
    private View.OnClickListener tvPhoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Asks for CALL_PHONE with request code 200 when it is missing; the call is then
                // placed from onRequestPermissionsResult instead of here.
                if (!PermissionUtil.hasPermiss(CluberInfoActivity.this, "android.permission.CALL_PHONE")) {
                    // Android 6.0会用到
                    ActivityCompat.requestPermissions(CluberInfoActivity.this, new String[]{"android.permission.CALL_PHONE"}, 200);
                } else {
                    // Dials only when permission is already held; any exception from the check or
                    // the call shows a failure toast.
                    PubUtil.showCall(CluberInfoActivity.this, phone);
                }
            } catch (Exception e) {
                PubUtil.show(CluberInfoActivity.this, "拨打失败");
                e.printStackTrace();
            }
        }
    };

    // 显示月子餐的监听事件
    private View.OnClickListener tvMonthMeatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 显示月子餐信息
            LoginUtil.loadUserInfo(CluberInfoActivity.this, new IUserCallBack() {
                @Override
                public void onSuccess(final User user) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens the meal screen after the user profile loads; the user's tizhi
                            // value is always passed as "tizhi".
                            Intent intent = new Intent(CluberInfoActivity.this, MonthMealActivity.class);
                            intent.putExtra("cid", cid);
                            intent.putExtra("tizhi", user.getTizhi());
                            // 设置标签
                            if(PubUtil.isNone(user.getTizhi())) {
                                // Adds the same value as "cateLabel" only when PubUtil.isNone
                                // returns true for it.
                                intent.putExtra("cateLabel", user.getTizhi());
                            }
                            // Uses the fixed TiZhiUtil.TIZHI_ARRAY as the category list, so this
                            // screen needs no category request.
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
                            if(XPushReceiver.hasNetwork(CluberInfoActivity.this)) {
                                PubUtil.show(CluberInfoActivity.this, "获取用户体质信息失败");
                            } else {
                                PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                            }
                        }
                    });
                }
            });
        }
    };

    // 返回Button
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // 点击当前显示的活动，进入活动详情
    private View.OnClickListener tvActiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before loadActive succeeds, or with an empty list, do nothing.
            if (activeList == null || activeList.size() == 0) {
                return;
            }
            // Clamps a stale index back to 0 before reading, so activeList.get cannot go out of
            // range.
            if (current > (activeList.size() - 1)) {
                current = 0;
            }
            final Active active = activeList.get(current);
            if (active != null) {
                // 请求服务器
                HttpHelper helper = new HttpHelper();
                // The dialog is shown only after the request is issued, at the end of this block.
                // Both callbacks dismiss it through runOnUiThread.
                final LoadingDialog dialog = new LoadingDialog(CluberInfoActivity.this);
                helper.setCallBack(new HttpCallBack() {
                    @Override
                    public void success(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                try {
                                    // Expects a JSON object whose "type" is "Active" and whose
                                    // "value" object has a "content" HTML string. Any other type,
                                    // a missing key or bad JSON falls through to the data-error
                                    // toast.
                                    JSONObject object = new JSONObject(result);
                                    String type = object.getString("type");
                                    if ("Active".equals(type)) {
                                        JSONObject value = object.getJSONObject("value");
                                        if (value != null) {
                                            String html = value.getString("content");
                                            Intent intent = new Intent(CluberInfoActivity.this, HtmlCodeActivity.class);
                                            // The title comes from the locally held Active and the
                                            // body from the server response.
                                            intent.putExtra("title", active.getSubject());
                                            intent.putExtra("html", html);
                                            startActivity(intent);
                                        } else {
                                            PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
                                        }
                                    } else {
                                        PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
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
                                if (XPushReceiver.hasNetwork(CluberInfoActivity.this)) {
                                    PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
                                } else {
                                    PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                                }
                            }
                        });
                    }
                });
                String uid = LoginUtil.getUid(CluberInfoActivity.this);
                String skey = LoginUtil.getSkey(CluberInfoActivity.this);
                // Both uid and the activity id go into the URL path rather than the query.
                String url = ApiUrl.BASE_URL + "/client/active/info/" + uid + "/" + active.getId();
                helper.get(url, "skey="
                        + skey);
                dialog.show();
            }
        }
    };

    /**
     * Fetches this club's activities by posting uid and cid, and only starts the headline rotation
     * on a non-empty result.
     */
    private void loadActive() {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ErrUtil.hasError decides whether the body is an error; only non-error
                        // bodies are parsed into the list.
                        if (!ErrUtil.hasError(result)) {
                            activeList = EntityUtil.toActiveList(result);
                            // The isFinishing check keeps the rotation from being scheduled once
                            // the screen is closing.
                            if (activeList != null && activeList.size() > 0 && !isFinishing()) {
                                tvActive.setText(activeList.get(0).getSubject());
                                // First rotation fires SHOW_TIMER ms after the first subject is
                                // shown, so index 0 stays visible for a full interval.
                                handler.postDelayed(runnable, SHOW_TIMER);
                            }
                        } else {
                            PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(CluberInfoActivity.this)) {
                            PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(CluberInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        String uid = LoginUtil.getUid(CluberInfoActivity.this);
        String skey = LoginUtil.getSkey(CluberInfoActivity.this);
        String param = "uid=" + uid + "&cid=" + cid;
        helper.post(ApiUrl.BASE_URL + "/client/active/cluber/list", param, "skey=" + skey);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 200 matches the one used in tvPhoneListener; the check only runs on API 23
        // and above, where runtime permissions apply.
        if (requestCode == 200) {  // 拨打电话
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    return;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // When the system will no longer show the prompt, the settings dialog is
                    // offered; otherwise this screen finishes.
                    boolean shouldShow = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!shouldShow) {
                        showToAppSettting();
                    } else {
                        finish();
                    }
                } else {
                    if (phone != null) {
                        // Places the call the user first asked for, now that permission has just
                        // been granted.
                        PubUtil.showCall(this, phone);
                    }
                }
            }
        }
    }

    // 弹出提示框，可以去应用权限管理界面设置权限
    private void showToAppSettting() {
        // Tells the user to allow the calling permission under the app's permission settings.
        String content = "请在-应用设置-权限-中\n允许贝贝乐使用打电话功能";
        ConfirmDialog dialog = new ConfirmDialog(CluberInfoActivity.this, content, new ConfirmDialog.OnOKListener() {
            @Override
            public void getDialogValue(String confirm, ConfirmDialog dialog) {
                // Opens settings only on the "confirm" value; any other value just closes the
                // dialog.
                if ("confirm".equals(confirm)) {
                    toAppSetting();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 去设置权限页面
    private void toAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI makes the details settings page open on this app's own entry.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Reuses code 200 so onActivityResult can recheck the permission when the user comes back.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Rechecks CALL_PHONE after returning from settings; if it is still denied, the
                // dialog reappears, and the cycle repeats until the permission is granted or the
                // user declines.
                int permissionState = ContextCompat.checkSelfPermission(CluberInfoActivity.this, "android.permission.CALL_PHONE");
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    showToAppSettting();
                } else {
                    PubUtil.show(this, "获取权限成功");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume and pause to the analytics SDK.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting runnable and any queued SHOW_ACTIVE message. Otherwise the
        // ticker would keep updating tvActive after the activity is destroyed.
        handler.removeCallbacks(runnable);
        handler.removeMessages(SHOW_ACTIVE);
        super.onDestroy();
    }
}
