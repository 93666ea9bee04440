/*
 * Shows a doctor's profile from the launching intent's extras and pages through that doctor's
 * comments below it. Comment loads post the user id, the doctor id and a ctime cursor, then update
 * a comment-count label and pass the items to DataHandler with the flag and the cursor used. The
 * contact button opens AskDoctorActivity with the doctor's id and name under request code 200. A
 * "success" result from that screen closes this one. A shared isOk flag keeps refresh and
 * load-more from overlapping, and the time field carries the paging cursor between loads.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.CommentItemAdapter;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Comment;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class DoctorActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView lvDataWidget = null;
    private CommentItemAdapter dataAdapter;
    private ImageButton btnReturn;
    private ImageView ivStarOne;
    private ImageView ivStarTwo;
    private ImageView ivStarThree;
    private ImageView ivStarFour;
    private ImageView ivStarFive;
    private ImageView ivHeader;
    private Button btnContact;
    private TextView tvName;
    private TextView tvCluber;
    private TextView tvTitle;
    private TextView tvAdept;
    private TextView tvComment;

    /**
     * Doctor id and name from the launching intent; both are forwarded to AskDoctorActivity, and
     * did is also sent with every comment request.
     */
    private String did;
    private String name;
    /**
     * Rating value from the intent, defaulting to 0; showStar turns it into up to five visible
     * star images.
     */
    private int star;

    /**
     * True while no comment request is pending; both HTTP callbacks restore it.
     */
    private boolean isOk = true;
    // ctime of the last loaded item, used as the paging cursor (0 = first page)
    private long time = 0;

    private View.OnClickListener btnContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(DoctorActivity.this, AskDoctorActivity.class);

            // Request code 200 is the one onActivityResult checks before closing this screen.
            intent.putExtra("did", did);
            intent.putExtra("name", name);
            startActivityForResult(intent, 200);
        }
    };

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);

        Intent intent = getIntent();
        String headImg;
        String cname;
        String title;
        String adept;

        did = intent.getStringExtra("did");
        name = intent.getStringExtra("name");
        // The avatar URL is built from the doctor id, so it depends on did being present in the
        // intent.
        headImg = ApiUrl.PRE_USER_HEADER + "/" + did;
        star = intent.getIntExtra("star", 0);
        cname = intent.getStringExtra("cname");
        title = intent.getStringExtra("title");
        adept = intent.getStringExtra("adept");

        ivStarOne = (ImageView) findViewById(R.id.iv_star_one);
        ivStarTwo = (ImageView) findViewById(R.id.iv_star_two);
        ivStarThree = (ImageView) findViewById(R.id.iv_star_three);
        ivStarFour = (ImageView) findViewById(R.id.iv_star_four);
        ivStarFive = (ImageView) findViewById(R.id.iv_star_five);

        // Runs after all five star views are looked up, since showStar changes their visibility.
        showStar(star);

        ivHeader = (ImageView) findViewById(R.id.iv_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCluber = (TextView) findViewById(R.id.tv_cluber);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvAdept = (TextView) findViewById(R.id.tv_adept);
        btnContact = (Button) findViewById(R.id.btn_contact);

        // Loads the avatar asynchronously with the doctor image display options from Config.
        ImageLoader.getInstance().displayImage(headImg, ivHeader, Config.DOCTOR_IMG_OPTION);
        tvName.setText(name);
        tvCluber.setText(cname);
        tvTitle.setText(title);
        tvAdept.setText(adept);

        btnContact.setOnClickListener(btnContactListener);

        tvComment = (TextView) findViewById(R.id.tv_comment);
        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        dataAdapter = new CommentItemAdapter(this, new ArrayList<Comment>(0), lvDataWidget);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        // The first load runs with the cursor at 0, so it fetches the first page of comments.
        loadData("more");

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        showStatusBar();
    }

    /**
     * Each star becomes visible as the value passes its threshold, and none is ever hidden here.
     * For example, 30 shows three stars, 45 shows four because the fifth needs more than 45, and 0
     * or less shows none.
     */
    private void showStar(int star) {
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

    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    private void loadData(final String flag) {
        String uid = LoginUtil.getUid(this);
        String skey = LoginUtil.getSkey(this);
        String uri = ApiUrl.BASE_URL + "/client/comment/doctor/list";

        // The body carries both ids, for example "uid=7&did=3", before the ctime part is appended.
        String data = "uid=" + uid + "&did=" + did;
        HttpHelper httpHelper = new HttpHelper();

        httpHelper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The total count and the list are both parsed from the same response
                        // string.
                        String count = EntityUtil.toCount(result);
                        List<Comment> commentList = EntityUtil.toCommentList(result);

                        // The label shows the count in parentheses, for example "(12)" when the
                        // response count is 12.
                        tvComment.setText("评价(" + count + ")");

                        // This runs before time advances, so DataHandler receives the cursor this
                        // request was sent with.
                        DataHandler.handle(dataAdapter, lvDataWidget, commentList, DoctorActivity.this, flag, time);

                        // The cursor only moves when the page has items, and unlike the list
                        // screens no empty-state view is shown here.
                        if (commentList.size() > 0) {
                            time = commentList.get(commentList.size() - 1).getCtime();
                        }

                        stopLoad();
                        isOk = true;
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a data error or a no-network message depending on connectivity,
                        // then releases the load guard.
                        if (XPushReceiver.hasNetwork(DoctorActivity.this)) {
                            PubUtil.show(DoctorActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(DoctorActivity.this, PubUtil.ERR_NO_NETWORK);
                        }

                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });

        // With a zero cursor the list is cleared, load-more is re-enabled and ctime is sent blank,
        // giving "uid=7&did=3&ctime=". Otherwise the last comment's ctime is appended.
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            data += "&ctime=";
        } else {
            data += "&ctime=" + time;
        }

        // The session key goes as a separate argument from the form body.
        httpHelper.post(uri, data, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        if (isOk) {
            isOk = false;
            // Zeroing the cursor makes loadData clear the list and start again from the first
            // page.
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if (isOk) {
            // Keeps the current cursor so the next page follows the last comment shown.
            isOk = false;
            loadData("more");
        }
    }

    /**
     * Stops both indicators because either pull gesture may have started the request.
     */
    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && data != null) {
            // The result is read as a string, and only the exact value "success" closes the
            // profile.
            String result = data.getStringExtra("result");

            if ("success".equals(result)) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, matched by the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
