/*
 * Search entry screen for Baike: a keyword field with a keyboard search action, nine recent-search
 * slots filled from HotWordDao, and nine hot-word slots loaded from the server. search trims the
 * input, stores a new word in history, and opens BaikeListActivity with the word in the "word"
 * extra. Tapping a history word refills the field and goes through search; tapping a hot word
 * opens results directly without touching history. initViewList must run before initHistory and
 * loadHotWords because both index the slot arrays it fills.
 */
package com.eltevik.club.client.activity;

import com.eltevik.club.client.cons.ApiUrl;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltevik.club.client.R;
import com.eltevik.club.client.dao.HotWordDao;
import com.eltevik.club.client.request.HttpCallBack;
import com.eltevik.club.client.request.HttpHelper;
import com.eltevik.club.client.utils.ErrUtil;
import com.eltevik.club.client.utils.PubUtil;
import com.eltevik.club.client.widget.ConfirmDialog;
import com.eltevik.club.client.xpush.receiver.XPushReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeSearchActivity extends BaseActivity {
	
	private EditText edtWord;
	private ImageButton btnReturn;
	private ImageView ivRemove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike_search);
        
        ivRemove = (ImageView)findViewById(R.id.iv_remove);
        ivRemove.setOnClickListener(ivRemoveListener);
        
        btnReturn = (ImageButton)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(btnReturnListener);
        
        edtWord = (EditText)findViewById(R.id.edt_word);
        edtWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is handled; returning false for other actions leaves them
				// to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before leaving the screen for the results.
					if (imm.isActive())
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					search();
					handled = true;
				}
				return handled;
			}
		});
        
        initViewList();
        initHistory();
        loadHotWords();
        
        showStatusBar();
	}
	
	private OnClickListener ivRemoveListener = new OnClickListener() {
		public void onClick(View v) {
			ConfirmDialog dialog = new ConfirmDialog(BaikeSearchActivity.this, "确认清空搜索记录？", new ConfirmDialog.OnOKListener() {
				public void getDialogValue(String value, ConfirmDialog dialog) {
					dialog.dismiss();
					// The dialog is always dismissed; only the "confirm" value deletes history and
					// redraws the slots.
					if ("confirm".equals(value)) {
						HotWordDao.delHotWord(BaikeSearchActivity.this);
						initHistory();
					}
				}
			});
			dialog.show();
		}
	};
	
	private OnClickListener btnReturnListener = new OnClickListener() {
		public void onClick(View v) {
			BaikeSearchActivity.this.finish();
		}
	};
	
	private void initHistory() {
		List<String> words = HotWordDao.queryWords(BaikeSearchActivity.this);
		if (words != null && words.size() > 0) {
			for (int i = 0; i < words.size(); i++) {
				// Only the first nine words fit the slots; any beyond that are skipped.
				if (i<9) {
					TextView tvHis = tvHisList[i];
					tvHis.setVisibility(View.VISIBLE);
					tvHis.setText(words.get(i));
				}
			}
		} else {
			// With no stored words, all nine history slots are hidden.
			for (int i = 0; i < 9; i++)
				tvHisList[i].setVisibility(View.GONE);
		}
	}
	
	private void addHistory(String word) {
		if (PubUtil.isNotEmpty(word)) {
			String s = word.trim();
			if (s.length() > 0) {
				// A word already in history is not added again and the slots are not redrawn.
				if (!HotWordDao.existHotWord(BaikeSearchActivity.this, s)) {
					HotWordDao.addHotWord(BaikeSearchActivity.this, s);
					initHistory();
				}
			}
		}
	}
	
	/**
	 * Null until initViewList runs.
	 */
	private TextView tvHisList[];
	private TextView tvHotList[];
	
	private void initViewList() {
		tvHisList = new TextView[]{
			(TextView)findViewById(R.id.tv_word1), 
			(TextView)findViewById(R.id.tv_word2), 
			(TextView)findViewById(R.id.tv_word3), 
			(TextView)findViewById(R.id.tv_word4), 
			(TextView)findViewById(R.id.tv_word5), 
			(TextView)findViewById(R.id.tv_word6), 
			(TextView)findViewById(R.id.tv_word7), 
			(TextView)findViewById(R.id.tv_word8), 
			(TextView)findViewById(R.id.tv_word9)
		};
		
		tvHotList = new TextView[]{
			(TextView)findViewById(R.id.tv_hot1), 
			(TextView)findViewById(R.id.tv_hot2), 
			(TextView)findViewById(R.id.tv_hot3), 
			(TextView)findViewById(R.id.tv_hot4), 
			(TextView)findViewById(R.id.tv_hot5), 
			(TextView)findViewById(R.id.tv_hot6), 
			(TextView)findViewById(R.id.tv_hot7), 
			(TextView)findViewById(R.id.tv_hot8), 
			(TextView)findViewById(R.id.tv_hot9)
		};
	}
	
	/**
	 * The word goes into the field and runs through search, so it is also checked against history.
	 */
	public void hisWordClick(View v) {
		TextView tv = (TextView)v;
		if (tv != null) {
			String word = tv.getText().toString();
			if (PubUtil.isNotEmpty(word)) {
				edtWord.setText(word);
				search();
			}
		}
	}
	
	public void hotWordClick(View v) {
		TextView tv = (TextView)v;
		if (tv != null) {
			String word = tv.getText().toString();
			if (PubUtil.isNotEmpty(word)) {
				// Hot words open results directly and are not added to history.
				Intent intent = new Intent(this, BaikeListActivity.class);
				intent.putExtra("word", word);
				startActivity(intent);
			}
		}
	}
	
	private void search() {
		String word = edtWord.getText().toString().trim();
		// The input is trimmed first, so "  abc " is stored and sent as "abc", and whitespace-only
		// input gets the prompt.
		if(!"".equals(word)) {
			addHistory(word);
			Intent intent = new Intent(this, BaikeListActivity.class);
			intent.putExtra("word", word);
			startActivity(intent);
		} else {
			PubUtil.show(this, "请输入要搜索的关键词");
		}
	}
	
	// 加载热搜列表
	private void loadHotWords() {
		HttpHelper helper = new HttpHelper();
		helper.setCallBack(new HttpCallBack() {
			public void success(final String result) {
				BaikeSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Error replies go to ErrUtil.handleError; otherwise only a BaikeHotWords
						// reply fills slots.
						if (!ErrUtil.hasError(result)) {
							try {
								JSONObject object = new JSONObject(result);
								if("BaikeHotWords".equals(object.getString("type"))){
									JSONArray array = object.getJSONArray("value");    	
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											// At most the first nine hot words are shown; slots
											// past the array length are left unchanged.
											if (i<9) {
												TextView tvHot = tvHotList[i];
												tvHot.setVisibility(View.VISIBLE);
												tvHot.setText(array.get(i).toString());
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							ErrUtil.handleError(result, BaikeSearchActivity.this);
						}
					}
				});
			}
			
			public void error(String error) {
				BaikeSearchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (XPushReceiver.hasNetwork(BaikeSearchActivity.this))
							PubUtil.show(BaikeSearchActivity.this, PubUtil.ERR_GET_DATA);
						else
							PubUtil.show(BaikeSearchActivity.this, PubUtil.ERR_NO_NETWORK);
					}
				});
			}
		});

		helper.get(ApiUrl.BASE_URL + "/client/baike/hotwords");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
