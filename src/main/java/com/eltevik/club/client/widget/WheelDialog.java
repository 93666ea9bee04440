/*
 * Shows a bottom sheet with a wheel picker over a list of strings, a title, and done and cancel
 * actions. The constructor places the window at the bottom edge at full width, and onCreate fills
 * the wheel and wires the actions. On done, the wheel's current item is read and passed to the
 * listener, and then the dialog closes. Cancel closes the dialog without reporting anything.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eltevik.club.client.R;

import java.util.List;

/**
 * 轮子对话框
 * 
 * 
 */
public class WheelDialog extends Dialog {

	private List<String> datas; // 轮子选项值集合
	private WheelView wvWidget; // 轮子
	private String title;
	/**
	 * Holds the last item reported by the wheel. The done action overwrites it with the wheel's
	 * current item before using it.
	 */
	private String value;
	private TextView tvTitle; // 标题
	private TextView tvSure;
	private TextView tvCancel;
	private OnOKListener mOKListener; // 按钮点击接口

	/**
	 * 轮子对话框
	 * 
	 * @param context
	 *            上下文
	 * @param titleStr
	 *            标题
	 * @param list
	 *            轮子选项值集合
	 * @param OnOKListener
	 *            按钮点击接口
	 */
	public WheelDialog(Context context, String titleStr, List<String> list, OnOKListener OnOKListener) {
		super(context, R.style.BottomDialog);
		title = titleStr;
		datas = list;
		mOKListener = OnOKListener;
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// With bottom gravity, y is an offset from the bottom edge, so the sheet is lifted by 10
		// px.
		lp.y = 10; // 新位置Y坐标
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The attributes object is changed in place and then written back, which applies the
		// width, height and offset together.
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 轮子对话框
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            轮子选项值集合
	 * @param OnOKListener
	 *            按钮点击接口
	 */
	public WheelDialog(Context context, List<String> list, OnOKListener OnOKListener) {
		// Uses the preset prompt as the title and otherwise behaves like the four-argument
		// constructor.
		this(context, "请选择", list, OnOKListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wheel);
		// 轮子
		wvWidget = (WheelView) findViewById(R.id.wv_widget);
		wvWidget.setOffset(1); // 上下两个
		wvWidget.setSeletion(1); // 默认选中
		wvWidget.setItems(datas); // 填充数据
		// 轮子监听
		wvWidget.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Tracks scrolling only; the value reported on done is taken fresh from the wheel.
				value = item;
			}
		});
		// 设置轮子对话框的控件监听
		tvTitle = (TextView) findViewById(R.id.tv_title); // 标题
		tvTitle.setText(title);
		tvSure = (TextView) findViewById(R.id.tv_sure); // 完成
		tvCancel = (TextView) findViewById(R.id.tv_cancel); // 取消
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading the wheel directly means the reported value does not depend on whether
				// onSelected has fired.
				value = wvWidget.getSeletedItem();
				mOKListener.getDialogValue(value, WheelDialog.this);
				// Unlike the confirm dialogs, done closes this dialog itself after the listener
				// returns. The listener must not be null.
				dismiss();
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 自定义按钮点击接口
	 * 
	 * 
	 */
	public interface OnOKListener {
		public void getDialogValue(String str, WheelDialog dialog);
	}

}
