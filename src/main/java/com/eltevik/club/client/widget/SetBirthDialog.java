/*
 * Shows a dialog with no title and a transparent window, built from the birth date layout, with
 * confirm and cancel buttons. Cancel closes the dialog, and confirm hands the dialog to the
 * caller's listener.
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
 * 设置出生日期对话框样式
 * 
 * 
 */
public class SetBirthDialog extends Dialog implements View.OnClickListener {

	private TextView tvContent; // 内容
	private OnOKListener mOKListener; // 按钮点击接口

	/**
	 * 设置出生日期对话框样式构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param OnOKListener
	 *            按钮点击接口
	 */
	public SetBirthDialog(Context context, OnOKListener OnOKListener) {
		super(context);
		// Window features must be requested before any content is set, so this runs in the
		// constructor, ahead of setContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
		getWindow().setBackgroundDrawableResource(R.color.transparent); // 窗口透明
		mOKListener = OnOKListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_set_birth);
		// 设置出生日期对话框的控件监听
		tvContent = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * 设置出生日期对话框点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm: // 确认按钮
			// Confirm does not close the dialog. The listener gets the fixed string "confirm" plus
			// this dialog and must dismiss it itself. The listener is called without a null check,
			// so one must be supplied.
			mOKListener.getDialogValue("confirm", SetBirthDialog.this);
			break;
		case R.id.btn_cancel: // 取消按钮
			dismiss();
			break;
		}
	}

	/**
	 * 自定义按钮点击接口
	 * 
	 * 
	 */
	public interface OnOKListener {
		public void getDialogValue(String str, SetBirthDialog dialog);
	}

}
