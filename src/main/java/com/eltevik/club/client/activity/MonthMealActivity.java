/*
 * Lists products of one fixed group page by page, filtered by the tizhi value as tags and by cate,
 * with a header line for the tizhi test result. onCreate reads cid, tizhi, cates and cateLabel
 * from the intent, sets the header texts and the optional category popup, then loads the first
 * page. Refresh, load-more, a popup choice and a return from TiZhiActivity all go through
 * loadData, which POSTs the filters and a ctime cursor and passes the parsed products to
 * DataHandler on the UI thread. The fields time, isOk, tizhi and loadNo are shared by these paths.
 * Tapping either half of a row opens ProductInfoActivity for the product tagged on that half.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.ProductItemAdapter;
import com.eltevik.club.client.entity.Product;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PrefUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.MenuPopup;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class MonthMealActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView lvDataWidget = null;
    private TextView tvTitle;
    private TextView tvCate;
    private TextView tvTiZhi;

    private ProductItemAdapter dataAdapter;
    /**
     * group is fixed in onCreate and cate starts equal to it; both are sent with every list
     * request.
     */
    private String group;
    private String cate;
    /**
     * From the intent, or "" when absent; sent as cid.
     */
    private String cid;
    private String[] cates;
    /**
     * Current tags filter; "" when the intent has none, and replaced by a popup choice or the
     * stored test result.
     */
    private String tizhi;

    private MenuPopup pmCate;
    private String cateLabel;
    /**
     * True when no gesture-driven load is pending; both network callbacks of the newest request
     * set it back.
     */
    private boolean isOk = true;
    /**
     * ctime of the last product received, or 0 to ask for the first page and clear the list.
     */
    private long time = 0;
    // 最新一次列表请求的序号，较早请求（换了体质，或被其替换的下一页）的返回丢弃
    private int loadNo = 0;
    private TextView tvEmptyData;
    /**
     * Opens TiZhiActivity with code 200, answered in onActivityResult. It is attached only when no
     * tizhi came with the intent.
     */
    private View.OnClickListener tvTiZhiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(MonthMealActivity.this, TiZhiActivity.class);
            startActivityForResult(i, 200);
        }
    };

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row holds two products. The left one is read from the tag of the left title
            // view, and a half with no tag does nothing. The extras carry id, title, price, image
            // and sphone.
            TextView tvLeft = (TextView) v.findViewById(R.id.tv_left_title);
            Product product = (Product) tvLeft.getTag();
            if (product != null) {
                Intent i = new Intent(MonthMealActivity.this, ProductInfoActivity.class);
                i.putExtra("pid", product.getId());
                i.putExtra("title", product.getTitle());
                i.putExtra("price", product.getPrice());
                i.putExtra("image", product.getImage());
                i.putExtra("sphone", product.getSphone());
                startActivity(i);
            }
        }
    };
    /**
     * Same as the left half, read from the right title view's tag.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvRight = (TextView) v.findViewById(R.id.tv_right_title);
            Product product = (Product) tvRight.getTag();
            if (product != null) {
                Intent i = new Intent(MonthMealActivity.this, ProductInfoActivity.class);
                i.putExtra("pid", product.getId());
                i.putExtra("title", product.getTitle());
                i.putExtra("price", product.getPrice());
                i.putExtra("image", product.getImage());
                i.putExtra("sphone", product.getSphone());
                startActivity(i);
            }
        }
    };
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
        setContentView(R.layout.activity_month_meal);
        // Title and group are fixed. cate is set to group, so the null check below never changes
        // it. Missing extras become "" for cid and tizhi, and cateLabel falls back to the
        // all-tizhi label.
        String title = "月子餐";
        this.group = "月子餐";
        this.cate = this.group;
        this.cid = getIntent().getStringExtra("cid");
        this.cid = this.cid == null ? "" : this.cid;
        this.tizhi = getIntent().getStringExtra("tizhi");
        this.tizhi = this.tizhi == null ? "" : this.tizhi;
        this.cate = cate == null ? "" : cate;
        this.cates = getIntent().getStringArrayExtra("cates");
        this.cateLabel = getIntent().getStringExtra("cateLabel");
        this.cateLabel = this.cateLabel == null ? "全部体质" : this.cateLabel;


        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);

        //体质自测结果
        tvTiZhi = (TextView) findViewById(R.id.tv_tizhi);
        // With no tizhi the text invites the test and becomes clickable. With one, tizhi also
        // becomes cateLabel, so tvCate shows the active filter.
        if (PubUtil.isEmpty(tizhi)) {
            tvTiZhi.setText("您的体质：暂无数据，点击测试");
            tvTiZhi.setOnClickListener(tvTiZhiListener);
        } else {
            this.cateLabel = this.tizhi;
            tvTiZhi.setText("您的体质：" + tizhi);
        }

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        //月子餐分类
        tvCate = (TextView) findViewById(R.id.tv_cate);
        // The popup is created only when cates is non-empty, and tvCate is hidden otherwise;
        // showMenu depends on pmCate existing.
        if (cates != null && cates.length > 0) {
            pmCate = new MenuPopup(this, cates);
            tvCate.setVisibility(View.VISIBLE);
            tvCate.setText(cateLabel);
        } else {
            tvCate.setVisibility(View.GONE);
        }

        lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
        tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

        dataAdapter = new ProductItemAdapter(this, new ArrayList<Product>(0), lvDataWidget);
        dataAdapter.setLeftClickListener(leftClickListener);
        dataAdapter.setRightClickListener(rightClickListener);
        lvDataWidget.setAdapter(dataAdapter);

        initListView();
        loadData("more");
        showStatusBar();
    }


    /**
     * A chosen value replaces tizhi, so it is sent as tags, and it is shown on tvCate. Resetting
     * time makes loadData clear the adapter and fetch the first page. The item listener is
     * registered again each time the menu opens.
     */
    public void showMenu(View v) {
        pmCate.showLocation(R.id.tv_cate);
        pmCate.setOnItemClickListener(new MenuPopup.OnItemClickListener() {
            @Override
            public void onClick(String value) {
                tizhi = value;
                tvCate.setText(value);
                time = 0;
                loadData("more");
            }
        });
    }
    private void initListView() {
        lvDataWidget.setPullRefreshEnable(true);
        lvDataWidget.setPullLoadEnable(true);
        lvDataWidget.setAutoLoadEnable(true);
        lvDataWidget.setXListViewListener(this);
    }

    /**
     * The empty text is hidden before each request, so it comes back only if this request returns
     * an empty first page.
     */
    private void loadData(final String flag) {
        final String uid = LoginUtil.getUid(this);
        final String skey = LoginUtil.getSkey(this);
        tvEmptyData.setVisibility(View.GONE);
        // Each request keeps its own number in no, so its callbacks can tell whether a newer
        // request has started since.
        final int no = ++loadNo;
        HttpHelper helper = new HttpHelper();
        helper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale response returns before touching the list, cursor, spinners or
                        // isOk; the newer request resets them itself.
                        if (no != loadNo) {
                            return;
                        }
                        List<Product> datas = EntityUtil.toProductList(result);
                        DataHandler.handle(dataAdapter, lvDataWidget, datas, MonthMealActivity.this, flag, time);
                        // The cursor moves to the last product's ctime: if that is 1500, the next
                        // body ends with "&ctime=1500".
                        if (datas.size() > 0) {
                            time = datas.get(datas.size() - 1).getCtime();
                        } else if (time == 0) {
                            tvEmptyData.setVisibility(View.VISIBLE);
                        } else {
                            tvEmptyData.setVisibility(View.GONE);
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
                        if (no != loadNo) {
                            return;
                        }
                        if (XPushReceiver.hasNetwork(MonthMealActivity.this)) {
                            PubUtil.show(MonthMealActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(MonthMealActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        stopLoad();
                        isOk = true;
                    }
                });
            }
        });
        // Both "all" labels are sent as empty filters. cate "全部商品" is stored back as "", and tizhi
        // "全部体质" becomes tags with no value. With uid u1, cid "" and time 0 the body is
        // "uid=u1&cid=&group=<group>&cate=<cate>&tags=&ctime=".
        this.cate = "全部商品".equals(this.cate) ? "" : this.cate;
        String tz = "全部体质".equals(tizhi) ? "" : tizhi;
        String params = "uid=" + uid + "&cid=" + cid + "&group=" + group + "&cate=" + cate + "&tags=" + tz;
        // For a first page, load-more is switched back on and the adapter is cleared before
        // sending, so rows from an old filter never mix with the new ones.
        if (time == 0) {
            lvDataWidget.setPullLoadEnable(true);
            dataAdapter.clear();
            params += "&ctime=";
        } else {
            params += "&ctime=" + time;
        }
        helper.post(ApiUrl.BASE_URL + "/client/product/list", params, "skey=" + skey);
    }

    @Override
    public void onRefresh() {
        // Refresh resets the cursor so the list is rebuilt from the first page.
        if (isOk) {
            isOk = false;
            time = 0;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more keeps the cursor and continues after the last product received.
        if (isOk) {
            isOk = false;
            loadData("more");
        }
    }

    private void stopLoad() {
        lvDataWidget.stopRefresh();
        lvDataWidget.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Code 200 comes back from TiZhiActivity. tizhi is read again from preferences whatever
        // the answer, and the list restarts with that filter only when the returned intent has
        // result=true; resultCode is not consulted.
        if (requestCode == 200) {
            loadTiZhi();
            if (data != null) {
                Boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    time = 0;
                    tvCate.setText(tizhi);
                    loadData("more");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Reads the stored "tizhi" preference, keeping the current value as default, and rewrites the
     * header with it or with a no-data text when it is empty.
     */
    public void loadTiZhi() { //加载体质测试结果
        tizhi = PrefUtil.getString("tizhi", tizhi, this);
        tvTiZhi.setText("体质自测(测试结果：" + (PubUtil.isEmpty(tizhi) ? "暂无数据" : tizhi) + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
