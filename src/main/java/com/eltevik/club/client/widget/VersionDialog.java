/*
 * Shows a confirm and cancel dialog, styled for version updates, with a settable title and
 * message. When the two-argument constructor is used, the title and content fall back to preset
 * defaults. Both are copied into their views once, in onCreate, so later changes to the fields are
 * not shown.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltevik.club.client.R;

/**
 * 版本更新对话框样式
 * 
 * 
 */
public class VersionDialog extends Dialog implements View.OnClickListener {

	private TextView tvTitle; // 标题
	private TextView tvContent; // 内容
	private String title = "操作确认";
	private String content = "你确认执行此操作么？";
	private OnOKListener mOKListener; // 按钮点击接口

	/**
	 * 版本更新对话框样式构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param OnOKListener
	 *            按钮点击接口
	 */
	public VersionDialog(Context context, OnOKListener OnOKListener) {
		// No window feature or background is set here; the look comes entirely from the
		// VersionDialog style.
		super(context, R.style.VersionDialog);
		mOKListener = OnOKListener;
	}

	/**
	 * 版本更新对话框样式构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param OnOKListener
	 *            按钮点击接口
	 */
	public VersionDialog(Context context, String title, String content, OnOKListener OnOKListener) {
		super(context, R.style.VersionDialog);
		this.title = title;
		this.content = content;
		mOKListener = OnOKListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version);
		// 设置版本更新对话框的控件监听
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		tvTitle.setText(title);
		tvContent.setText(content);
	}

	/**
	 * 版本更新对话框点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm: // 确认按钮
			// Confirm passes "confirm" and this dialog to the listener without closing it, so the
			// listener decides whether to dismiss. The listener is used without a check, so it
			// must not be null.
			mOKListener.getDialogValue("confirm", VersionDialog.this);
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
		public void getDialogValue(String str, VersionDialog dialog);
	}

}
