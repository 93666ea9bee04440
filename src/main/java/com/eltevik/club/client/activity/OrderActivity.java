/*
 * Lists the user's orders in a pull-to-refresh, auto-loading XListView and handles the per-order
 * actions that the adapter reports back: cancel, pay, confirm receipt, open details and comment.
 * Each server call uses a new HttpHelper, puts the user id in the body or path, and sends the
 * session key as "skey=...". Callbacks switch to the UI thread before touching views. The field
 * time is a paging cursor: 0 restarts from the first page and clears the adapter, any other value
 * is sent as ctime to fetch the next page. Successful actions and child-screen results reset it to
 * 0 and reload.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.adapter.OrderItemAdapter;
import com.eltevik.club.client.callback.IOrderCallBack;
import com.eltevik.club.client.callback.IOrderCommentBack;
import com.eltevik.club.client.callback.IOrderConfirmBack;
import com.eltevik.club.client.callback.IOrderItemBack;
import com.eltevik.club.client.entity.Order;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.widget.LoadingDialog;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements XListView.IXListViewListener {

    private ImageButton btnReturn;

    private XListView lvOrders = null;
    /**
     * Created empty in onCreate; loadData fills it through DataHandler and clears it whenever the
     * cursor is 0.
     */
    private OrderItemAdapter dataAdapter;

    private ImageView ivEmptyImage;

    /**
     * True while no refresh or load-more request is running. It is set false before such a request
     * and back to true in both the success and error callbacks. Reloads started by actions do not
     * touch it.
     */
    private boolean isOk = true;
    /**
     * Holds the ctime of the last order received, or 0 before the first page. For example, a page
     * whose last order has ctime 1500 makes the next request post "&ctime=1500".
     */
    private long time = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        lvOrders = (XListView) findViewById(R.id.lv_orders);

        ivEmptyImage = (ImageView) findViewById(R.id.iv_empty_image);

        btnReturn = (ImageButton) findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);

        // The four callbacks are set before the list is attached so that buttons inside item views
        // can reach this screen.
        dataAdapter = new OrderItemAdapter(this, new ArrayList<Order>(0), lvOrders);
        dataAdapter.setOrderCallBack(orderCallBack);
        dataAdapter.setOrderConfirmBack(orderConfirmBack);
        dataAdapter.setOrderItemBack(orderItemBack);
        dataAdapter.setOrderCommentBack(orderCommentBack);
        lvOrders.setAdapter(dataAdapter);

        initListView();

        // The cursor is still 0 here, so this clears the adapter and requests the first page.
        loadData("more");

        showStatusBar();
    }

    private void initListView() {
        lvOrders.setPullRefreshEnable(true);
        lvOrders.setPullLoadEnable(true);
        lvOrders.setAutoLoadEnable(true);   //自动加载
        lvOrders.setXListViewListener(this);
    }

    /**
     * The flag chooses the action: for "cancel" the value is an order id, for "pay" it is a
     * transaction id. Other flags, and empty values, are ignored with no message.
     */
    private IOrderCallBack orderCallBack = new IOrderCallBack() {
        @Override
        public void onItemClick(String flag, String value) {

            if ("cancel".equals(flag)) {
                final String oid = value;
                if (!PubUtil.isEmpty(oid)) {
                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply counts as success only if it equals
                                    // PubUtil.SUCCESS exactly. On success the cursor is reset so
                                    // that the whole list reloads and shows the order's new state.
                                    if (PubUtil.SUCCESS.equals(result)) {
                                        PubUtil.show(OrderActivity.this, "取消成功");
                                        time = 0l;
                                        loadData("more");
                                    }
                                    else {
                                        PubUtil.show(OrderActivity.this, "取消失败");
                                    }
                                }
                            });

                        }

                        @Override
                        public void error(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The error text depends on whether any network connection
                                    // exists: a data error when online, a no-network message when
                                    // offline. The same choice is repeated in every error callback
                                    // in this file.
                                    if (XPushReceiver.hasNetwork(OrderActivity.this)) {
                                        PubUtil.show(OrderActivity.this, PubUtil.ERR_GET_DATA);
                                    } else {
                                        PubUtil.show(OrderActivity.this, PubUtil.ERR_NO_NETWORK);
                                    }
                                }
                            });

                        }
                    });
                    String uid = LoginUtil.getUid(OrderActivity.this);
                    String key = LoginUtil.getSkey(OrderActivity.this);
                    String postData = "uid=" + uid + "&oid=" + oid;
                    httpHelper.post(ApiUrl.BASE_URL + "/client/order/cancel", postData, "skey=" + key);
                }
            }
            else if ("pay".equals(flag)) {
                final String txid = value;
                if (!PubUtil.isEmpty(txid)) {

                    HttpHelper httpHelper = new HttpHelper();
                    httpHelper.setCallBack(new HttpCallBack() {
                        @Override
                        public void success(final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An error payload is handled by ErrUtil. Otherwise
                                    // EntityUtil.toCharge extracts the charge passed to
                                    // Pingpp.createPayment, and the payment outcome returns
                                    // through onActivityResult with Pingpp.REQUEST_CODE_PAYMENT.
                                    if (ErrUtil.hasError(result)) {
                                        ErrUtil.handleError(result, OrderActivity.this);
                                    } else {
                                        // 开始付款
                                        String charge = EntityUtil.toCharge(result);
                                        Pingpp.createPayment(OrderActivity.this, charge);
                                    }
                                }
                            });

                        }

                        @Override
                        public void error(String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (XPushReceiver.hasNetwork(OrderActivity.this)) {
                                        PubUtil.show(OrderActivity.this, PubUtil.ERR_GET_DATA);
                                    } else {
                                        PubUtil.show(OrderActivity.this, PubUtil.ERR_NO_NETWORK);
                                    }
                                }
                            });

                        }
                    });
                    String uid = LoginUtil.getUid(OrderActivity.this);
                    String key = LoginUtil.getSkey(OrderActivity.this);
                    // Unlike the other calls, this is a GET with uid and txid as path segments,
                    // giving /client/order/charge/{uid}/{txid}.
                    String url = ApiUrl.BASE_URL + "/client/order/charge"+"/"+uid+"/"+txid;
                    httpHelper.get(url, "skey=" + key);
                }
            }
        }
    };

    private IOrderConfirmBack orderConfirmBack = new IOrderConfirmBack() {
        @Override
        public void onConfirm(final Order order) {
            // The confirmation dialog is built inside runOnUiThread, so the view work runs on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(OrderActivity.this, "是否确认收货？", new ConfirmDialog.OnOKListener() {
                        @Override
                        public void getDialogValue(String val, ConfirmDialog dialog) {
                            // The dialog closes first for any choice, and only "confirm" goes on
                            // to post the request.
                            dialog.dismiss();
                            if ("confirm".equals(val)) {
                                HttpHelper httpHelper = new HttpHelper();
                                // The loading dialog is shown once the post has been issued and is
                                // dismissed in both the success and the error callback.
                                final LoadingDialog loadingDialog = new LoadingDialog(OrderActivity.this);
                                httpHelper.setCallBack(new HttpCallBack() {
                                    @Override
                                    public void success(final String result) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                if (PubUtil.SUCCESS.equals(result)) {
                                                    PubUtil.show(OrderActivity.this, "操作成功");
                                                    time = 0l;
                                                    loadData("more");
                                                } else {
                                                    PubUtil.show(OrderActivity.this, "操作失败");
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void error(String error) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                if (XPushReceiver.hasNetwork(OrderActivity.this)) {
                                                    PubUtil.show(OrderActivity.this, PubUtil.ERR_GET_DATA);
                                                } else {
                                                    PubUtil.show(OrderActivity.this, PubUtil.ERR_NO_NETWORK);
                                                }
                                            }
                                        });

                                    }
                                });
                                String uid = LoginUtil.getUid(OrderActivity.this);
                                String key = LoginUtil.getSkey(OrderActivity.this);
                                // The order is identified by its id, like the cancel request, and
                                // posted to the confirm endpoint.
                                String postData = "uid=" + uid + "&oid=" + order.getId();
                                httpHelper.post(ApiUrl.BASE_URL + "/client/order/confirm", postData, "skey=" + key);

                                loadingDialog.show();
                            }
                        }
                    });
                    confirmDialog.show();
                }
            });

        }
    };
    /**
     * Copies the order's fields into extras for OrderInfoActivity; note the keys "subject" for the
     * title and "total" for the amount. Code 300 lets a true "result" extra coming back trigger a
     * full reload.
     */
    private IOrderItemBack orderItemBack = new IOrderItemBack() {
        @Override
        public void onItem(Order order) {
            Intent intent = new Intent(OrderActivity.this, OrderInfoActivity.class);
            intent.putExtra("oid", order.getId());
            intent.putExtra("txid", order.getTxid());
            intent.putExtra("subject", order.getTitle());
            intent.putExtra("price", order.getPrice());
            intent.putExtra("num", order.getNum());
            intent.putExtra("freight", order.getFreight());
            intent.putExtra("golds", order.getGolds());
            intent.putExtra("balance", order.getBalance());
            intent.putExtra("cmoney", order.getCmoney());
            intent.putExtra("total", order.getAmount());
            intent.putExtra("image", order.getImage());
            intent.putExtra("seller", order.getSeller());
            intent.putExtra("uname", order.getUname());
            intent.putExtra("uphone", order.getUphone());
            intent.putExtra("uaddr", order.getUaddr());
            intent.putExtra("express", order.getExpress());
            intent.putExtra("exno", order.getExno());
            intent.putExtra("ctime", order.getCtime());
            intent.putExtra("state", order.getState());
            startActivityForResult(intent, 300);
        }
    };
    /**
     * The comment screen receives the order as the item being commented on ("zid" with type
     * "order") and its product as a second target ("jid" with jtype "product"). Code 200 reloads
     * the list when the screen returns result "success".
     */
    private IOrderCommentBack orderCommentBack = new IOrderCommentBack() {
        @Override
        public void onComment(Order order) {
            Intent intent = new Intent(OrderActivity.this, CommentActivity.class);
            intent.putExtra("zid", order.getId());
            intent.putExtra("type", "order");
            intent.putExtra("title", order.getTitle());

            intent.putExtra("jid", order.getPid());
            intent.putExtra("jtype", "product");
            intent.putExtra("jname", order.getTitle());

            startActivityForResult(intent, 200);
        }
    };

    /**
     * The flag is passed through to DataHandler.handle. "refresh" comes only from the pull
     * gesture; every other caller uses "more".
     */
    private void loadData(final String flag) {

        // The empty-state image is hidden at the start of each load and shown again only when the
        // first page comes back empty.
        ivEmptyImage.setVisibility(View.GONE);

        HttpHelper httpHelper = new HttpHelper();
        httpHelper.setCallBack(new HttpCallBack() {
            @Override
            public void success(final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // json to List
                        List<Order> datas = EntityUtil.toOrderList(result);
                        // DataHandler receives the cursor as it was before this page, because the
                        // cursor is updated only afterwards.
                        DataHandler.handle(dataAdapter, lvOrders, datas, OrderActivity.this, flag, time);

                        // For example, three orders whose last ctime is 1700 set the cursor to
                        // 1700. An empty reply while the cursor is 0 means there are no orders at
                        // all, so the image is shown. An empty reply on a later page keeps it
                        // hidden.
                        if (datas.size() > 0) {
                            time = datas.get(datas.size() - 1).getCtime();
                        } else if (time == 0) {
                            ivEmptyImage.setVisibility(View.VISIBLE);
                        } else {
                            ivEmptyImage.setVisibility(View.GONE);
                        }

                        // Both indicators are stopped, whichever gesture started the load.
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
                        if (XPushReceiver.hasNetwork(OrderActivity.this)) {
                            PubUtil.show(OrderActivity.this, PubUtil.ERR_GET_DATA);
                        } else {
                            PubUtil.show(OrderActivity.this, PubUtil.ERR_NO_NETWORK);
                        }
                        // Errors also stop the indicators and release isOk, so the user can pull
                        // again to retry.
                        stopLoad();

                        isOk = true;
                    }
                });

            }
        });
        String uid = LoginUtil.getUid(this);
        String key = LoginUtil.getSkey(this);
        String postData = "uid=" + uid;
        // A zero cursor turns pull-load back on, empties the adapter before the request goes out,
        // and sends ctime with an empty value.
        if (time == 0) {
            lvOrders.setPullLoadEnable(true);
            dataAdapter.clear();
            postData += "&ctime=";
        } else {
            postData += "&ctime=" + time;
        }
        httpHelper.post(ApiUrl.BASE_URL + "/client/order/list", postData, "skey=" + key);
    }

    @Override
    public void onRefresh() {
        // Gestures made while a list request is running are ignored.
        if (isOk) {
            isOk = false;

            // Resetting the cursor makes the refresh restart from the first page.
            time = 0l;
            loadData("refresh");
        }
    }

    @Override
    public void onLoadMore() {
        if (isOk) {
            isOk = false;

            // The cursor is kept, so the next page after the last loaded order is requested.
            loadData("more");
        }
    }

    private void stopLoad() {
        lvOrders.stopRefresh();
        lvOrders.stopLoadMore();
    }

    private View.OnClickListener btnReturnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The payment library reports a pay_result string. Five known values are mapped to
        // messages and any other value shows nothing. A payment result does not reload the list.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equals(result)) {
                PubUtil.show(this, "支付成功");
            }
            else if ("fail".equals(result)) {
                PubUtil.show(this, "支付失败");
            }
            else if ("cancel".equals(result)) {
                PubUtil.show(this, "您取消了支付");
            }
            else if ("invalid".equals(result)) {
                PubUtil.show(this, "支付客户端未安装");
            }
            else if ("unknown".equals(result)) {
                PubUtil.show(this, "未知错误");
            }
        }
        else if (requestCode == 300 && data != null && data.getBooleanExtra("result", false)) {
            time = 0l;
            loadData("more");
        }
        else if (requestCode == 200) {
            // Only the string "success" from the comment screen reloads the list; a null intent is
            // ignored.
            if (data != null && "success".equals(data.getStringExtra("result"))) {
                time = 0l;
                loadData("more");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics library can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
