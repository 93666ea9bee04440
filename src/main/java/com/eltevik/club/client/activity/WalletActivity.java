/*
 * Shows the logged-in user's wallet: an avatar, nickname, level and balance header, plus a paged
 * list of one of three record categories (consume, cashback, brokerage) sharing a single
 * XListView. Tab clicks, pull-to-refresh and load-more all go through loadData, which attaches the
 * adapter for `current` and calls that category's loader. Each loader posts the `time` cursor, and
 * its UI-thread callback hands the page to DataHandler, moves `time` to the last item's ctime and
 * re-opens the `isOk` gate. The header is fetched on create and again on every resume.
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
import com.eltevik.club.client.adapter.BrokerageItemAdapter;
import com.eltevik.club.client.adapter.CashBackItemAdapter;
import com.eltevik.club.client.adapter.ConsumeItemAdapter;
import com.eltevik.club.client.config.Config;
import com.eltevik.club.client.entity.Brokerage;
import com.eltevik.club.client.entity.CashBack;
import com.eltevik.club.client.entity.Consume;
import com.eltevik.club.client.entity.Wallet;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.DataHandler;
import com.eltevik.club.client.utils.DecimalUtil;
import com.eltevik.club.client.utils.EntityUtil;
import com.eltevik.club.client.utils.LoginUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.XListView;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own XListView listener, so onRefresh and onLoadMore below are driven by the list's
 * pull gestures.
 */
public class WalletActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageButton btnReturn;
	private Button btnTakeCash;

	private XListView lvDataWidget = null;
	private ConsumeItemAdapter consumeDataAdapter;
	private CashBackItemAdapter cashbackDataAdapter;
	private BrokerageItemAdapter brokerageDataAdapter;

	private TextView tvEmptyData;

	private ImageView ivHeader;
	private TextView tvNick;
	private TextView tvLevel;
	private TextView tvBalance;

	private TextView tvConsume;
	private TextView tvCashback;
	private TextView tvBrokerage;

	private TextView tvRule;

	/**
	 * Gate for pull gestures: onRefresh and onLoadMore run only while true, and every loader
	 * callback (success or error) sets it back to true.
	 */
	private boolean isOk = true;
	/**
	 * Paging cursor shared by all three categories: 0 means start from the first page, otherwise
	 * it is the ctime of the last item already shown.
	 */
	private long time = 0;
	/**
	 * Selected category, one of CONSUME, CASHBACK or BROKERAGE; loadData and the reply checks in
	 * each loader branch on it.
	 */
	private int current = 0;
	private final int CONSUME = 0;
	private final int CASHBACK = 1;
	private final int BROKERAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(btnReturnListener);
		btnTakeCash = (Button) findViewById(R.id.btn_take_cash);
		btnTakeCash.setOnClickListener(btnTakeCashListener);

		lvDataWidget = (XListView) findViewById(R.id.lv_data_widget);
		tvEmptyData = (TextView) findViewById(R.id.tv_empty_data);

		ivHeader = (ImageView) findViewById(R.id.iv_header);
		tvNick = (TextView) findViewById(R.id.tv_nick);
		tvLevel = (TextView) findViewById(R.id.tv_level);
		tvBalance = (TextView) findViewById(R.id.tv_balance);

		tvConsume = (TextView) findViewById(R.id.tv_consume);
		tvCashback = (TextView) findViewById(R.id.tv_cashback);
		tvBrokerage = (TextView) findViewById(R.id.tv_brokerage);
		tvConsume.setOnClickListener(tvCateListener);
		tvCashback.setOnClickListener(tvCateListener);
		tvBrokerage.setOnClickListener(tvCateListener);

		tvRule = (TextView) findViewById(R.id.tv_rule);
		tvRule.setOnClickListener(tvRuleListener);

		consumeDataAdapter = new ConsumeItemAdapter(this, new ArrayList<Consume>(0), lvDataWidget);
		cashbackDataAdapter = new CashBackItemAdapter(this, new ArrayList<CashBack>(0), lvDataWidget);
		brokerageDataAdapter = new BrokerageItemAdapter(this, new ArrayList<Brokerage>(0), lvDataWidget);
		// Consume is the starting category because `current` begins at CONSUME.
		lvDataWidget.setAdapter(consumeDataAdapter);

		initListView();
		loadWallet();
		// Closed before the first load so a pull during the initial request is ignored until its
		// callback reopens the gate.
		isOk = false;
		loadData("more");

		showStatusBar();
	}

	private View.OnClickListener btnReturnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener btnTakeCashListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WalletActivity.this, TakeCashActivity.class);
			startActivity(intent);
		}
	};

	private View.OnClickListener tvRuleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WalletActivity.this, BrowserActivity.class);
			intent.putExtra("title", "规则");
			// The rules page is shown in BrowserActivity, built from the same BASE_URL the data
			// requests use.
			intent.putExtra("url", ApiUrl.BASE_URL + "/static/rule/index.html");
			startActivity(intent);
		}
	};

	private View.OnClickListener tvCateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cursor is shared, so switching tabs resets it to 0 and the chosen adapter is
			// emptied; the new category then starts from its first page.
			time = 0;
			if (v.getId() == tvConsume.getId()) {
				current = CONSUME;
				consumeDataAdapter.clear();
			} else if (v.getId() == tvCashback.getId()) {
				current = CASHBACK;
				cashbackDataAdapter.clear();
			} else if (v.getId() == tvBrokerage.getId()) {
				current = BROKERAGE;
				brokerageDataAdapter.clear();
			}
			setTextColor();
			loadData("more");
		}
	};

	// highlights the selected category tab
	private void setTextColor() {
		// Each tab gets the first color when it is the current one and the second otherwise, so
		// exactly one tab is highlighted.
		if (current == CONSUME) {
			tvConsume.setTextColor(0xFFF264AB);
		} else {
			tvConsume.setTextColor(0xFF666666);
		}
		if (current == CASHBACK) {
			tvCashback.setTextColor(0xFFF264AB);
		} else {
			tvCashback.setTextColor(0xFF666666);
		}
		if (current == BROKERAGE) {
			tvBrokerage.setTextColor(0xFFF264AB);
		} else {
			tvBrokerage.setTextColor(0xFF666666);
		}
	}

	/**
	 * The flag is passed through to DataHandler: onRefresh sends "refresh", while the first load,
	 * tab switches and load-more send "more".
	 */
	private void loadData(String flag) {
		if (current == CONSUME) {
			// The adapter is attached again on every call, so the list always shows the data set
			// that the reply handlers for `current` will fill.
			lvDataWidget.setAdapter(consumeDataAdapter);
			loadConsumeData(flag);
		} else if (current == CASHBACK) {
			lvDataWidget.setAdapter(cashbackDataAdapter);
			loadCashbackData(flag);
		} else if (current == BROKERAGE) {
			lvDataWidget.setAdapter(brokerageDataAdapter);
			loadBrokerageData(flag);
		}
	}

	private void initListView() {
		lvDataWidget.setPullRefreshEnable(true);
		lvDataWidget.setPullLoadEnable(true);
		lvDataWidget.setAutoLoadEnable(true);
		lvDataWidget.setXListViewListener(this);
	}

	/**
	 * Fills the header; unlike the list loaders it does not read or change `time` or `isOk`.
	 */
	private void loadWallet() {
		final String uid = LoginUtil.getUid(this);
		final String skey = LoginUtil.getSkey(this);

		// load header image
		String headerUrl = ApiUrl.PRE_USER_HEADER + "/" + uid + "?_t=" + PubUtil.getRandom(this);
		ImageLoader.getInstance().displayImage(headerUrl, ivHeader, Config.HEADER_IMG_OPTION);

		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				// UI work is wrapped in runOnUiThread so views are touched on the main thread
				// whichever thread HttpHelper calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Wallet wallet = EntityUtil.toWallet(result);
						if (wallet != null) {
							if (PubUtil.isEmpty(wallet.getNick())) {
								tvNick.setText("未设置昵称");
							} else {
								tvNick.setText(wallet.getNick());
							}
							tvLevel.setText(PubUtil.fmtLevel(wallet.getLevel()));
							// The balance is passed through DecimalUtil.div with 100 and the
							// quotient is shown after a ¥ sign.
							tvBalance.setText("¥" + DecimalUtil.div(wallet.getBalance(), 100D));
							return;
						}
						// Reached only when EntityUtil.toWallet returns null, meaning the reply
						// could not be turned into a Wallet.
						PubUtil.show(WalletActivity.this, PubUtil.ERR_GET_DATA);
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The error message depends on whether a network is available at the time
						// the callback runs.
						if (XPushReceiver.hasNetwork(WalletActivity.this)) {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_NO_NETWORK);
						}
					}
				});
			}
		});
		helper.get(ApiUrl.BASE_URL + "/client/user/wallet/" + uid, "skey=" + skey);
	}

	/**
	 * Unlike the cashback and brokerage loaders, this one sends uid as a form parameter rather
	 * than as part of the URL path.
	 */
	private void loadConsumeData(final String flag) {
		final String uid = LoginUtil.getUid(this);
		final String skey = LoginUtil.getSkey(this);

		HttpHelper helper = new HttpHelper();
		// The empty-data text is hidden while a request is running and may be shown again only by
		// the reply.
		tvEmptyData.setVisibility(View.GONE);
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a reply for a category the user has left would move the new category's cursor
						if (current != CONSUME) {
							return;
						}
						List<Consume> datas = EntityUtil.toConsumeList(result);
						// DataHandler receives `time` as it was before this page, so it can tell a
						// first page (0) from a following one.
						DataHandler.handle(consumeDataAdapter, lvDataWidget, datas, WalletActivity.this, flag, time);
						if (datas.size() > 0) {
							// Advances the cursor: if a page ends with an item whose ctime is 800,
							// the next load-more sends ctime=800.
							time = datas.get(datas.size() - 1).getCtime();
						} else {
							// An empty first page (cursor still 0) shows the empty-data text; an
							// empty later page only means there is nothing more, so the text stays
							// hidden.
							if (time == 0) {
								tvEmptyData.setVisibility(View.VISIBLE);
							} else {
								tvEmptyData.setVisibility(View.GONE);
							}
						}
						// The list's loading indicators are stopped and the gate reopened on both
						// success and error, so another pull can start a new request.
						stopLoad();
						isOk = true;
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(WalletActivity.this)) {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}
				});
			}
		});

		String params = "uid=" + uid;
		if (time == 0) {
			// Load-more is switched on again for each fresh listing (cursor 0), whatever earlier
			// pages left it as.
			lvDataWidget.setPullLoadEnable(true);
			// With no cursor the ctime parameter is sent with an empty value.
			params += "&ctime=";
		} else {
			params += "&ctime=" + time;
		}
		helper.post(ApiUrl.BASE_URL + "/client/consume/list", params, "skey=" + skey);
	}

	private void loadCashbackData(final String flag) {
		final String uid = LoginUtil.getUid(this);
		final String skey = LoginUtil.getSkey(this);

		tvEmptyData.setVisibility(View.GONE);

		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A reply that arrives after the user has moved to another tab is dropped
						// without updating the shared cursor. In that case this callback does not
						// reopen the gate.
						if (current != CASHBACK) {
							return;
						}
						List<CashBack> datas = EntityUtil.toCashBackList(result);
						DataHandler.handle(cashbackDataAdapter, lvDataWidget, datas, WalletActivity.this, flag, time);
						if (datas.size() > 0) {
							time = datas.get(datas.size() - 1).getCtime();
						} else {
							if (time == 0) {
								tvEmptyData.setVisibility(View.VISIBLE);
							} else {
								tvEmptyData.setVisibility(View.GONE);
							}
						}
						stopLoad();
						isOk = true;
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(WalletActivity.this)) {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}
				});
			}
		});
		String params;
		if (time == 0) {
			lvDataWidget.setPullLoadEnable(true);
			params = "ctime=";
		} else {
			params = "ctime=" + time;
		}
		// Here uid goes in the URL path and only the cursor is posted.
		helper.post(ApiUrl.BASE_URL + "/client/cashback/list/" + uid, params, "skey=" + skey);
	}

	private void loadBrokerageData(final String flag) {
		final String uid = LoginUtil.getUid(this);
		final String skey = LoginUtil.getSkey(this);

		HttpHelper helper = new HttpHelper();
		tvEmptyData.setVisibility(View.GONE);
		helper.setCallBack(new HttpCallBack() {
			@Override
			public void success(final String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (current != BROKERAGE) {
							return;
						}
						List<Brokerage> datas = EntityUtil.toBrokerageList(result);
						// Same cursor rules as the consume list: the pre-update `time` goes to
						// DataHandler, then the last item's ctime becomes the new cursor.
						DataHandler.handle(brokerageDataAdapter, lvDataWidget, datas, WalletActivity.this, flag, time);
						if (datas.size() > 0) {
							time = datas.get(datas.size() - 1).getCtime();
						} else {
							if (time == 0) {
								tvEmptyData.setVisibility(View.VISIBLE);
							} else {
								tvEmptyData.setVisibility(View.GONE);
							}
						}
						stopLoad();
						isOk = true;
					}
				});
			}

			@Override
			public void error(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(WalletActivity.this)) {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_GET_DATA);
						} else {
							PubUtil.show(WalletActivity.this, PubUtil.ERR_NO_NETWORK);
						}
						stopLoad();
						isOk = true;
					}
				});
			}
		});
		String params;
		if (time == 0) {
			// Same reset as the other loaders: a cursor of 0 re-enables load-more and sends an
			// empty ctime.
			lvDataWidget.setPullLoadEnable(true);
			params = "ctime=";
		} else {
			params = "ctime=" + time;
		}
		helper.post(ApiUrl.BASE_URL + "/client/brokerage/list/" + uid, params, "skey=" + skey);
	}

	@Override
	public void onRefresh() {
		// Ignored while a request started here or by the first load is still pending.
		if (isOk) {
			isOk = false;
			time = 0;// 刷新重置
			loadData("refresh");
		}
	}

	@Override
	public void onLoadMore() {
		if (isOk) {
			// The cursor is kept, so the request continues after the last item already shown.
			isOk = false;
			loadData("more");
		}
	}

	// 停止刷新
	private void stopLoad() {
		// Both indicators are stopped because the same handlers serve refresh and load-more
		// replies.
		lvDataWidget.stopRefresh();
		lvDataWidget.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header is reloaded on every resume. Because onResume also follows onCreate, the
		// first showing makes two wallet requests.
		loadWallet();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
