/*
 * Shows the details of one gold-coin order using only values passed in the launching Intent, with
 * no network request. onCreate reads every extra into fields, binds the views and then fills them.
 * The numeric order state decides whether carrier and tracking number are shown, and it is also
 * turned into display text by OrderUtil. The product image loads asynchronously through Universal
 * Image Loader.
 */
package com.eltevik.club.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.utils.DateUtil;
import com.eltevik.club.client.utils.OrderUtil;

/**
 * 文 件 名:  GoldsOrderInfoActivity
 * 描    述:  [淘货记录详情]
 */
public class GoldsOrderInfoActivity extends BaseActivity {

    private ImageView ivImage;
    private TextView tvSubject;
    private TextView tvPrice;
    private TextView tvNum;
    private TextView tvTotal;
    private TextView tvSeller;
    
    private TextView tvUName;
    private TextView tvUPhone;
    private TextView tvUAddr;
    private TextView tvOrderNo;
    private TextView tvExpress;
    private TextView tvExpressNo;
    private TextView tvState;
    private TextView tvCtime;
    

    private ImageButton btnReturn;

    private String oid;
    private String image;
    private String subject;
    private int price;
    private int num;
    private String seller;
    private long ctime;
    /**
     * Numeric order state; it selects the shipping display and the state text.
     */
    private int state;
    /**
     * Order total in gold coins, taken from the "total" extra.
     */
    private int total;
    
    private String uname;
    private String uphone;
    private String uaddr;
    private String exno;
    private String express;

    /**
     * 返回按钮监听
     */
    private View.OnClickListener btnReturnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golds_order_info);

        // 读取数据
        oid = getIntent().getStringExtra("oid");
        image = getIntent().getStringExtra("image");
        subject = getIntent().getStringExtra("subject");
        price = getIntent().getIntExtra("price", 0);
        // Quantity defaults to 1 and price to 0 when their extras are absent.
        num = getIntent().getIntExtra("num", 1);
        state = getIntent().getIntExtra("state", 0);
        // The default here is the field's current value, which is still 0 because int fields start
        // at 0.
        total = getIntent().getIntExtra("total", total);
        seller = getIntent().getStringExtra("seller");
        uname = getIntent().getStringExtra("uname");
        uphone = getIntent().getStringExtra("uphone");
        uaddr = getIntent().getStringExtra("uaddr");
        exno = getIntent().getStringExtra("exno");
        express = getIntent().getStringExtra("express");
        // Creation time defaults to 0 if the extra is missing; it is formatted by DateUtil below.
        ctime = getIntent().getLongExtra("ctime", 0);

        // 初始化控件
        ivImage = (ImageView) findViewById(R.id.iv_image);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvSeller = (TextView) findViewById(R.id.tv_seller);
        tvUName = (TextView)findViewById(R.id.tv_addr_name);
        tvUPhone = (TextView)findViewById(R.id.tv_addr_phone);
        tvUAddr = (TextView)findViewById(R.id.tv_addr_detail);
        tvOrderNo = (TextView)findViewById(R.id.tv_order_no);
        tvExpress = (TextView)findViewById(R.id.tv_express);
        tvExpressNo = (TextView)findViewById(R.id.tv_express_no);
        tvCtime = (TextView)findViewById(R.id.tv_ctime);
        tvState = (TextView)findViewById(R.id.tv_state);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        // 设置数据
        tvSubject.setText(subject);
        // Amounts are shown as the integer followed by the gold-coin suffix; for example, price
        // 120 becomes "120金币".
        tvPrice.setText(price + "金币");
        tvNum.setText("x"+num);
        tvSeller.setText(seller);
        tvTotal.setText(total+"金币");
        tvUName.setText(uname);
        tvUPhone.setText(uphone);
        tvUAddr.setText(uaddr);
        
        // States below 4 show the "暂无" (none yet) placeholder for both shipping fields; state 4
        // and above shows the passed carrier and tracking number.
        if(state < 4){
            tvExpress.setText("暂无");
            tvExpressNo.setText("暂无");
        }else{
            tvExpressNo.setText(exno);
            tvExpress.setText(express);
        }
        
        // Only the first ten characters of the order id are shown as the order number.
        tvOrderNo.setText(oid.substring(0, 10));
        tvState.setText(OrderUtil.fmtState(state));
        tvCtime.setText("下单时间："+DateUtil.fmtYMDHMS(ctime));

        // The image is fetched asynchronously with the app's shared display options.
        ImageLoader.getInstance().displayImage(image, ivImage, Config.NORMAL_IMG_OPTION);

        // 状态栏变色
        showStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
