/*
 * Shows a dialog with no title, a message and a single confirm button. Three constructors choose
 * between a listener, a custom message, or both. Without a message, the preset default text is
 * shown. The message is copied into its view in onCreate, so it must be fixed before the dialog is
 * first shown.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltevik.club.client.R;

/**
 * 成功提示对话框样式
 * 
 * 
 */
public class SuccessDialog extends Dialog implements View.OnClickListener {

	private TextView tvContent; // 内容
	/**
	 * Shown when the constructor that takes only a listener is used.
	 */
	private String content = "兑换成功";
	private OnOKListener mOKListener; // 按钮点击接口

	/**
	 * 成功提示对话框样式构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param OnOKListener
	 *            按钮点击接口
	 */
	public SuccessDialog(Context context, OnOKListener OnOKListener) {
		super(context);
		// Window features must be requested before content is set, so each constructor does this
		// before onCreate runs setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
		getWindow().setBackgroundDrawableResource(R.color.transparent); // 窗口透明
		mOKListener = OnOKListener;
	}

	public SuccessDialog(Context context, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
		getWindow().setBackgroundDrawableResource(R.color.transparent); // 窗口透明
		this.content = content;
	}

	public SuccessDialog(Context context, String content, OnOKListener OnOKListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
		getWindow().setBackgroundDrawableResource(R.color.transparent); // 窗口透明
		this.content = content;
		mOKListener = OnOKListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_success);
		// 设置成功提示对话框的控件监听
		tvContent = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		tvContent.setText(content);
	}

	/**
	 * 成功提示对话框点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm: // 确认按钮
			// With a listener, confirm passes "confirm" and this dialog and leaves closing to the
			// listener. The constructor that takes only a message leaves the listener null, so in
			// that case the dialog closes itself.
			if (mOKListener != null) {
				mOKListener.getDialogValue("confirm", SuccessDialog.this);
			} else {
				dismiss();
			}
			break;
		}
	}

	/**
	 * 自定义按钮点击接口
	 * 
	 * 
	 */
	public interface OnOKListener {
		public void getDialogValue(String str, SuccessDialog dialog);
	}

}
