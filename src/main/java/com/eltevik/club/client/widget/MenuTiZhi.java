/*
 * Shows a popup menu of up to ten text items built from a string array, and reports the text of
 * the tapped item to a listener before closing. The constructor inflates the menu layout, sizes
 * the window and sets this class as click listener on each used item view, storing the item's
 * label as its tag. onClick reads that tag back and forwards it. showLocation anchors the popup
 * below a view of the owning activity. setOnItemClickListener may be called at any time before a
 * tap, since onClick checks for null.
 */
package com.eltevik.club.client.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltevik.club.client.R;

/**
 * 自定义多个元素的菜单样式
 * 
 * 
 */
public class MenuTiZhi extends PopupWindow implements View.OnClickListener {

	// 自定义点击事件
	public interface OnItemClickListener {
		void onClick(String itemName);
	}
	/**
	 * Optional; when it is null a tap still closes the menu but reports nothing.
	 */
	private OnItemClickListener onItemClickListener;

	/** 菜单项 ****/
	public static enum MENUITEM {
		ITEM1, ITEM2, ITEM3, ITEM4, ITEM5, ITEM6, ITEM7, ITEM8, ITEM9, ITEM10;
	}

	private View popView;
	private View v_item1, v_item2, v_item3, v_item4, v_item5, v_item6, v_item7, v_item8, v_item9, v_item10;
	/**
	 * Labels in display order; the entry at index i fills the item view numbered i+1.
	 */
	private String[] tabs;
	@SuppressWarnings("unused")
	private Activity activity;

	public MenuTiZhi(Activity activity, String[] tabs) {
		super(activity);
		this.activity = activity;
		this.tabs = tabs;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.menu_popup_tizhi, null);
		setContentView(popView);
		// Width is fixed at 110 dip converted to pixels, for example 220 px at density 2.0, and
		// the height follows the content.
		setWidth(dip2px(activity, 110));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true); // 设置点击其他屏幕消失
		setTouchable(true);
		// 设置点击其他屏幕消失
		setOutsideTouchable(true);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// The background is transparent, so only the inflated layout is seen.
		this.setBackgroundDrawable(dw);
		// The loop runs i from 1 to tabs.length and maps each i to one fixed view id. Entries past
		// the tenth match no case and are ignored, and an empty array leaves every item untouched.
		// With three labels, only items 1 to 3 get a label, a tag and a listener.
		for (int i = 1; i < tabs.length + 1; i++) {
			switch (i) {
			case 1:
				// Unlike items 2 to 10, the first item is not made visible here, so it keeps the
				// visibility it has in the layout.
				v_item1 = (View) popView.findViewById(R.id.tv_item1);
				v_item1.setOnClickListener(this);
				// The tag holds the label, so onClick can report it without knowing which item was
				// tapped.
				v_item1.setTag(tabs[i - 1]);
				TextView textView1 = (TextView) v_item1;
				if (textView1 != null) {
					textView1.setText(tabs[i - 1]);
				}
				break;
			case 2:
				v_item2 = (View) popView.findViewById(R.id.tv_item2);
				v_item2.setVisibility(View.VISIBLE);
				v_item2.setOnClickListener(this);
				v_item2.setTag(tabs[i - 1]);
				TextView textView2 = (TextView) v_item2;
				if (textView2 != null) {
					textView2.setText(tabs[i - 1]);
				}
				break;
			case 3:
				v_item3 = (View) popView.findViewById(R.id.tv_item3);
				v_item3.setVisibility(View.VISIBLE);
				v_item3.setOnClickListener(this);
				v_item3.setTag(tabs[i - 1]);
				TextView textView3 = (TextView) v_item3;
				if (textView3 != null) {
					textView3.setText(tabs[i - 1]);
				}
				break;
			case 4:
				v_item4 = (View) popView.findViewById(R.id.tv_item4);
				v_item4.setVisibility(View.VISIBLE);
				v_item4.setOnClickListener(this);
				v_item4.setTag(tabs[i - 1]);
				TextView textView4 = (TextView) v_item4;
				if (textView4 != null) {
					textView4.setText(tabs[i - 1]);
				}
				break;
			case 5:
				v_item5 = (View) popView.findViewById(R.id.tv_item5);
				v_item5.setVisibility(View.VISIBLE);
				v_item5.setOnClickListener(this);
				v_item5.setTag(tabs[i - 1]);
				TextView textView5 = (TextView) v_item5;
				if (textView5 != null) {
					textView5.setText(tabs[i - 1]);
				}
				break;
			case 6:
				v_item6 = (View) popView.findViewById(R.id.tv_item6);
				v_item6.setVisibility(View.VISIBLE);
				v_item6.setOnClickListener(this);
				v_item6.setTag(tabs[i - 1]);
				TextView textView6 = (TextView) v_item6;
				if (textView6 != null) {
					textView6.setText(tabs[i - 1]);
				}
				break;
			case 7:
				v_item7 = (View) popView.findViewById(R.id.tv_item7);
				v_item7.setVisibility(View.VISIBLE);
				v_item7.setOnClickListener(this);
				v_item7.setTag(tabs[i - 1]);
				TextView textView7 = (TextView) v_item7;
				if (textView7 != null) {
					textView7.setText(tabs[i - 1]);
				}
				break;
			case 8:
				v_item8 = (View) popView.findViewById(R.id.tv_item8);
				v_item8.setVisibility(View.VISIBLE);
				v_item8.setOnClickListener(this);
				v_item8.setTag(tabs[i - 1]);
				TextView textView8 = (TextView) v_item8;
				if (textView8 != null) {
					textView8.setText(tabs[i - 1]);
				}
				break;
			case 9:
				v_item9 = (View) popView.findViewById(R.id.tv_item9);
				v_item9.setVisibility(View.VISIBLE);
				v_item9.setOnClickListener(this);
				v_item9.setTag(tabs[i - 1]);
				TextView textView9 = (TextView) v_item9;
				if (textView9 != null) {
					textView9.setText(tabs[i - 1]);
				}
				break;
			case 10:
				v_item10 = (View) popView.findViewById(R.id.tv_item10);
				v_item10.setVisibility(View.VISIBLE);
				v_item10.setOnClickListener(this);
				v_item10.setTag(tabs[i - 1]);
				TextView textView10 = (TextView) v_item10;
				if (textView10 != null) {
					textView10.setText(tabs[i - 1]);
				}
				break;
			}
		}
	}

	/***
	 * 在指定控件下方显示
	 * 
	 * @param resourId
	 */
	public void showLocation(int resourId) {
		// Both offsets convert 0 dip and so are 0, which puts the popup's top left at the anchor's
		// bottom left. The id must belong to a view in the activity's current content.
		showAsDropDown(activity.findViewById(resourId), dip2px(activity, 0), dip2px(activity, 0));
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only views that were given a tag in the constructor are wired to this listener, so the
		// tag is always the item label.
		String value = v.getTag().toString();
		if (onItemClickListener != null) {
			onItemClickListener.onClick(value);
		}
		// The menu closes after every tap, after the listener has run.
		dismiss();

	}

	public int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 110 dip at
		// density 1.5 gives 165.5, which becomes 165.
		return (int) (dipValue * scale + 0.5f);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
