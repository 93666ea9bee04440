/*
 * Shows a share panel at the bottom of the screen with five share icons and a cancel text. Each
 * icon reports a fixed number to the DialogCallBack given at construction and then closes the
 * dialog, while cancel only closes it. The two listeners are field initialisers, so they already
 * exist when onCreate attaches them to the views.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.callback.DialogCallBack;

/**
 * 分享对话框样式（底部弹出）
 * 
 * 
 */
public class ShareDialog extends Dialog {

	/**
	 * Receives the share code; it must be non-null before any icon is tapped.
	 */
	private DialogCallBack callBack; // 状态接口
	private TextView tvCancel; // 取消
	private ImageView ivWxShare; // 微信分享
	private ImageView ivQuanShare; // 朋友圈分享
	private ImageView ivQQShare; // qq分享
	private ImageView ivQZoneShare; // qq空间分享
	private ImageView ivSinaShare; // 新浪微博分享

	/**
	 * 分享对话框样式构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param callBack
	 *            状态接口
	 */
	public ShareDialog(Context context, DialogCallBack callBack) {
		super(context);
		this.callBack = callBack;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
		// Zero decor padding lets the layout reach the window edges, and bottom gravity places the
		// panel at the bottom of the screen.
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		// 分享对话框的控件监听
		tvCancel = (TextView) findViewById(R.id.tv_cancel); // 取消
		tvCancel.setOnClickListener(tvCancelListener);
		ivWxShare = (ImageView) findViewById(R.id.iv_wx_share); // 微信分享
		ivWxShare.setOnClickListener(ivShareListener);
		ivQuanShare = (ImageView) findViewById(R.id.iv_quan_share); // 朋友圈分享
		ivQuanShare.setOnClickListener(ivShareListener);
		ivQQShare = (ImageView) findViewById(R.id.iv_qq_share); // QQ分享
		ivQQShare.setOnClickListener(ivShareListener);
		ivQZoneShare = (ImageView) findViewById(R.id.iv_qzone_share); // QQ空间分享
		ivQZoneShare.setOnClickListener(ivShareListener);
		ivSinaShare = (ImageView) findViewById(R.id.iv_sina_share); // 新浪微博分享
		ivSinaShare.setOnClickListener(ivShareListener);
	}

	/**
	 * 分享对话框按钮点击监听
	 */
	private View.OnClickListener ivShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Codes run from 1 to 5 in the order of the comments on each case, and callers must
			// switch on the same numbers. For example, the third icon wired in onCreate reports 3.
			switch (v.getId()) {
			case R.id.iv_wx_share: // 微信分享
				callBack.select(1);
				break;
			case R.id.iv_quan_share: // 朋友圈分享
				callBack.select(2);
				break;
			case R.id.iv_qq_share: // qq分享
				callBack.select(3);
				break;
			case R.id.iv_qzone_share: // qq空间分享
				callBack.select(4);
				break;
			case R.id.iv_sina_share: // 新浪微博分享
				callBack.select(5);
				break;
			}
			// The dialog is dismissed after the callback for every tapped icon, and also for a
			// view id that has no case.
			dismiss();
		}
	};

	/**
	 * 取消按钮点击监听
	 */
	private View.OnClickListener tvCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

}
