/*
 * Shows the detail screen for one taboo entry. onCreate reads title, tid and type from the
 * launching Intent and binds the views, then loadInfo fetches the record. The HTTP callbacks hop
 * back to the UI thread before touching views. On success the parsed Taboo fills four intro texts
 * and four status labels, and setTextDrawable turns each integer status into a label, a color and
 * an icon. The type field picks both the request path and the verb used in those labels; Umeng
 * analytics is told about each resume and pause.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.entity.Taboo;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

public class TabooInfoActivity extends BaseActivity {

    /**
     * The four left-hand views show the category descriptions; the four tvRight views show the
     * computed status label and icon for the same categories.
     */
    private TextView tvTitle;
    private TextView tvIntro;
    private TextView tvYunQi;
    private TextView tvBuRu;
    private TextView tvYueZi;
    private TextView tvYouEr;
    private TextView tvRightYunQi;
    private TextView tvRightBuRu;
    private TextView tvRightYueZi;
    private TextView tvRightYouEr;

    /**
     * Both come from Intent extras. type is expected to be "do" or "eat" and is read again by
     * setTextDrawable when the response arrives, so it must stay unchanged between request and
     * response.
     */
    private String tid;
    private String type;

    private ImageButton btnReturn;

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taboo_info);

        String title = getIntent().getStringExtra("title");
        tid = getIntent().getStringExtra("tid");
        type = getIntent().getStringExtra("type");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        tvIntro = (TextView) findViewById(R.id.tv_intro);
        tvYunQi = (TextView) findViewById(R.id.tv_yunqi);
        tvBuRu = (TextView) findViewById(R.id.tv_buru);
        tvYueZi = (TextView) findViewById(R.id.tv_yuezi);
        tvYouEr = (TextView) findViewById(R.id.tv_youer);

        tvRightYunQi = (TextView) findViewById(R.id.tv_right_yunqi);
        tvRightBuRu = (TextView) findViewById(R.id.tv_right_buru);
        tvRightYueZi = (TextView) findViewById(R.id.tv_right_yuezi);
        tvRightYouEr = (TextView) findViewById(R.id.tv_right_youer);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        // Views are bound before this call because the response callbacks write into them.
        loadInfo();

        showStatusBar();
    }

    private void loadInfo() {
        HttpHelper helper = new HttpHelper();
        // The dialog is dismissed on both the success and the error path.
        final LoadingDialog dialog = new LoadingDialog(this);
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                // HttpCallBack may be invoked off the main thread, and Android views may only be
                // changed on the UI thread.
                TabooInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Server-reported errors are handed to ErrUtil instead of being parsed as
                        // a Taboo.
                        if (!ErrUtil.hasError(result)) {
                            Taboo taboo = EntityUtil.toTaboo(result);
                            // A null parse result leaves every field empty and shows no message.
                            if (taboo != null) {
                                tvIntro.setText(taboo.getIntro());
                                tvYunQi.setText(taboo.getIyunqi());
                                tvBuRu.setText(taboo.getIburu());
                                tvYueZi.setText(taboo.getIyuezi());
                                tvYouEr.setText(taboo.getIyouer());
                                // Each right-hand label gets the integer status of the matching
                                // category; the order of these four calls does not matter.
                                setTextDrawable(tvRightYueZi, taboo.getYuezi());
                                setTextDrawable(tvRightYouEr, taboo.getYouer());
                                setTextDrawable(tvRightBuRu, taboo.getBuru());
                                setTextDrawable(tvRightYunQi, taboo.getYunqi());
                            }
                        } else {
                            ErrUtil.handleError(result, TabooInfoActivity.this);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                TabooInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Tells a missing connection apart from a failed request, so the user sees
                        // the matching message.
                        if (XPushReceiver.hasNetwork(TabooInfoActivity.this)) {
                            PubUtil.show(TabooInfoActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(TabooInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        // The session key is sent as a separate "skey=" argument, not in the URL path.
        String skey = LoginUtil.getSkey(this);
        // Only "do" and "eat" send a request; any other type, including null, sends nothing and
        // the detail fields stay empty.
        if ("do".equals(type)) {
            helper.get(ApiUrl.BASE_URL + "/client/taboo/do/info/" + tid, "skey=" + skey);
        } else if ("eat".equals(type)) {
            helper.get(ApiUrl.BASE_URL + "/client/taboo/eat/info/" + tid, "skey=" + skey);
        }
    }

    /**
     * 设置状态文字、颜色和图标
     */
    private void setTextDrawable(TextView tv, int value) {
        // Status 0 gives a red "cannot" label with the not icon, 1 a dark gray "can" label, and 2
        // a dark gray "be careful" label. For example, type "eat" with value 2 yields the careful
        // icon and 请慎吃. Any other value, or a type other than "do" or "eat", leaves the TextView
        // unchanged.
        if ("do".equals(type)) {
            switch (value) {
                case 0:
                    Drawable drawable1 = getResources().getDrawable(R.drawable.ic_taboo_not);
                    // setCompoundDrawables draws a drawable at its own bounds, so a 46x46 pixel
                    // square is set first; without bounds the icon would have zero size.
                    drawable1.setBounds(0, 0, 46, 46);
                    tv.setText("不能做");
                    // Opaque red is used only for the forbidden case; the other two cases use dark
                    // gray 0xFF333333.
                    tv.setTextColor(0xFFFF0000);
                    tv.setCompoundDrawables(drawable1, null, null, null);
                    break;
                case 1:
                    Drawable drawable2 = getResources().getDrawable(R.drawable.ic_taboo_can);
                    drawable2.setBounds(0, 0, 46, 46);
                    tv.setText("可以做");
                    tv.setTextColor(0xFF333333);
                    tv.setCompoundDrawables(drawable2, null, null, null);
                    break;
                case 2:
                    Drawable drawable3 = getResources().getDrawable(R.drawable.ic_taboo_shen);
                    drawable3.setBounds(0, 0, 46, 46);
                    tv.setText("请慎做");
                    tv.setTextColor(0xFF333333);
                    tv.setCompoundDrawables(drawable3, null, null, null);
                    break;
                default:
            }
        } else if ("eat".equals(type)) {
            // Same mapping as the "do" branch; only the verb in each label changes.
            switch (value) {
                case 0:
                    Drawable drawable1 = getResources().getDrawable(R.drawable.ic_taboo_not);
                    drawable1.setBounds(0, 0, 46, 46);
                    tv.setText("不能吃");
                    tv.setTextColor(0xFFFF0000);
                    tv.setCompoundDrawables(drawable1, null, null, null);
                    break;
                case 1:
                    Drawable drawable2 = getResources().getDrawable(R.drawable.ic_taboo_can);
                    drawable2.setBounds(0, 0, 46, 46);
                    tv.setText("可以吃");
                    tv.setTextColor(0xFF333333);
                    tv.setCompoundDrawables(drawable2, null, null, null);
                    break;
                case 2:
                    Drawable drawable3 = getResources().getDrawable(R.drawable.ic_taboo_shen);
                    drawable3.setBounds(0, 0, 46, 46);
                    tv.setText("请慎吃");
                    tv.setTextColor(0xFF333333);
                    tv.setCompoundDrawables(drawable3, null, null, null);
                    break;
                default:
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so Umeng can record the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
