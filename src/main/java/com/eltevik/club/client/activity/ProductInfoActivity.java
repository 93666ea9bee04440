package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PermissionUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

/**
 * 商品详情
 */
public class ProductInfoActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvFreight;
    private TextView tvSale;
    private TextView tvSeller;
    private WebView wvDetail;

    /**
     * These fields are seeded from the extras so the page renders at once. loadProduct overwrites
     * them with the reply values.
     */
    private String pid;
    private String title;
    private String group;
    /**
     * Price and freight are whole units of one hundredth and are shown divided by 100; for example
     * 1990 shows as 19.9.
     */
    private int price;
    private int freight;
    private String sphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        pid = getIntent().getStringExtra("pid");
        title = getIntent().getStringExtra("title");
        group = getIntent().getStringExtra("group");
        price = getIntent().getIntExtra("price", 0);
        freight = getIntent().getIntExtra("freight", 0);
        sphone = getIntent().getStringExtra("sphone");

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvFreight = (TextView) findViewById(R.id.tv_freight);
        tvSale = (TextView) findViewById(R.id.tv_sale);
        tvSeller = (TextView) findViewById(R.id.tv_seller);
        wvDetail = (WebView) findViewById(R.id.wv_detail);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image"),
                (ImageView) findViewById(R.id.iv_image), Config.NORMAL_IMG_OPTION);
        showProduct();

        ((ImageButton) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductInfoActivity.this, CommentProductActivity.class);
                intent.putExtra("pid", pid);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a seller phone, the call tap does nothing.
                if (PubUtil.isEmpty(sphone)) {
                    return;
                }
                if (!PermissionUtil.hasPermiss(ProductInfoActivity.this, Manifest.permission.CALL_PHONE)) {
                    // Request code 200 is matched in onRequestPermissionsResult, which places the
                    // call once permission is granted.
                    ActivityCompat.requestPermissions(ProductInfoActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 200);
                } else {
                    PubUtil.showCall(ProductInfoActivity.this, sphone);
                }
            }
        });
        findViewById(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current fields, which after a successful load are the server's values
                // rather than the extras.
                Intent intent = new Intent(ProductInfoActivity.this, OrderConfirmActivity.class);
                intent.putExtra("pid", pid);
                intent.putExtra("title", title);
                intent.putExtra("price", price);
                intent.putExtra("freight", freight);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });

        loadProduct();
        showStatusBar();
    }

    private void showProduct() {
        tvTitle.setText(title);
        tvPrice.setText("¥" + DecimalUtil.div(price, 100.0));
        // Zero freight shows the free-shipping text instead of an amount.
        tvFreight.setText(freight == 0 ? "包邮" : "运费¥" + DecimalUtil.div(freight, 100.0));
    }

    // group and freight come from the reply, as the month-meal list passes neither
    private void loadProduct() {
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error replies are handled and end here, before any parsing.
                        if (ErrUtil.hasError(result)) {
                            ErrUtil.handleError(result, ProductInfoActivity.this);
                            return;
                        }
                        Product product = EntityUtil.toProduct(result);
                        // When parsing gives null, the values from the extras stay on screen.
                        if (product != null) {
                            title = product.getTitle();
                            group = product.getGroup();
                            price = product.getPrice();
                            freight = product.getFreight();
                            sphone = product.getSphone();
                            showProduct();
                            tvSale.setText(product.getSale() + "人购买");
                            tvSeller.setText(product.getSeller());
                            // The detail is HTML, with the charset given in the MIME type so
                            // Chinese text decodes correctly.
                            wvDetail.loadData(product.getDetail(), "text/html; charset=UTF-8", null);
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (XPushReceiver.hasNetwork(ProductInfoActivity.this)) {
                            PubUtil.show(ProductInfoActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(ProductInfoActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                    }
                });
            }
        });
        helper.get(ApiUrl.CLIENT_PRODUCT_INFO + "/" + pid, "skey=" + LoginUtil.getSkey(this));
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the single requested permission is checked. A denial does nothing.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PubUtil.showCall(this, sphone);
        }
    }
}
