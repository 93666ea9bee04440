/*
 * Shows a loading-style upload dialog that cannot be closed by touching outside it, with an
 * optional message line. The layout is set in the constructor. onCreate only decides whether the
 * message shows, by reading the text stored by setText, so setText must be called before the
 * dialog is first created.
 */
package com.eltevik.club.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eltevik.club.client.R;
import com.eltevik.club.client.utils.PubUtil;

/**
 * 上传对话框
 * 
 * 
 */
public class UploadDialog extends Dialog {

	private String mText; // 文本
	private Context mContext; // 上下文
	private TextView tvMessage; // 文本信息控件
	    
	/**
	 * 设置文本，文本为NULL或空则不显示
	 * 
	 * @param text
	 *            文本
	 */
	public void setText(String text) {
		mText = text;
	}

	/**
	 * 上传对话框构造函数
	 * 
	 * @param ctx
	 *            上下文
	 */
	public UploadDialog(Context ctx) {
		super(ctx, R.style.LoadingDialog); // 自定义styles.xml样式
		mContext = ctx;
		setCanceledOnTouchOutside(false); // 点击其他地方不关闭对话框
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_upload, null);
		setContentView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view is looked up only once the content has been set in the constructor, so it is
		// found here.
		tvMessage = (TextView) findViewById(R.id.tv_message);
		// 控件存在且文本不为空，则显示内容
		if (tvMessage != null) {
			// 上传对话框的状态
			if (PubUtil.isNotEmpty(mText)) {
				tvMessage.setText(mText);
				tvMessage.setVisibility(View.VISIBLE); // 显示
			} else {
				// A null or empty text hides the message view with GONE, so it takes no space.
				tvMessage.setVisibility(View.GONE); // 隐藏
			}
		}
	}

}
