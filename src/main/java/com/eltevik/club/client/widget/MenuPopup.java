/*
 * Builds a general drop-down popup, 110 dp wide and sized to its content, from the menu_popup
 * layout with up to ten text slots. Each slot n covered by tabs gets the label tabs[n-1] as both
 * text and tag and sends its clicks here. The click handler passes the tag to the optional
 * OnItemClickListener before the popup closes. showLocation displays the popup under a view of the
 * owning activity.
 */
package com.eltevik.club.client.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltevik.club.client.R;

/**
* @Title: MenuPopup.java
* @Package com.eltevik.club.client.widget
* @Description: 常规下拉菜单显示
*/
public class MenuPopup extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	/**
	 * Entries after the tenth are ignored, and the first label goes to tv_item1.
	 */
	private String[] tabs;
	private View popView;
	private View v_item1;
	private View v_item2;
	private View v_item3;
	private View v_item4;
	private View v_item5;
	private View v_item6;
	private View v_item7;
	private View v_item8;
	private View v_item9;
	private View v_item10;

	public MenuPopup(Activity activity, String[] tabs) {
		super(activity);
		this.activity = activity;
		this.tabs = tabs;
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.menu_popup, null);
		setContentView(popView);
		// 设置宽度
		setWidth(dip2px(activity, 110f));
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		// Focusable routes key events such as back to the popup rather than to the activity.
		setOutsideTouchable(true);
		// 背景不可为空，否则点击弹出窗口外侧，窗口不消失
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);

		// 注册监听
		for (int i = 1; i < tabs.length+1; i++) {
			switch (i) {
				case 1:
					v_item1 = popView.findViewById(R.id.tv_item1);
					v_item1.setOnClickListener(this);
					// The label stored as the tag is what onClick later hands to the listener.
					v_item1.setTag(tabs[i-1]);

					TextView tv_item1 = (TextView)v_item1;
					if (tv_item1 != null) {
						tv_item1.setText(tabs[i-1]);
					}
					break;
				case 2:
					v_item2 = popView.findViewById(R.id.tv_item2);
					// Only slots 2 to 10 get an explicit VISIBLE; slot 1 keeps the visibility from
					// the layout.
					v_item2.setVisibility(View.VISIBLE);
					v_item2.setOnClickListener(this);
					v_item2.setTag(tabs[i-1]);
					
					TextView tv_item2 = (TextView)v_item2;
					if (tv_item2 != null) {
						tv_item2.setText(tabs[i-1]);
					}
					break;
				case 3:
					v_item3 = popView.findViewById(R.id.tv_item3);
					v_item3.setVisibility(View.VISIBLE);
					v_item3.setOnClickListener(this);
					v_item3.setTag(tabs[i-1]);
					
					TextView tv_item3 = (TextView)v_item3;
					if (tv_item3 != null) {
						tv_item3.setText(tabs[i-1]);
					}
					break;
				case 4:
					v_item4 = popView.findViewById(R.id.tv_item4);
					v_item4.setVisibility(View.VISIBLE);
					v_item4.setOnClickListener(this);
					v_item4.setTag(tabs[i-1]);
					
					TextView tv_item4 = (TextView)v_item4;
					if (tv_item4 != null) {
						tv_item4.setText(tabs[i-1]);
					}
					break;
				case 5:
					v_item5 = popView.findViewById(R.id.tv_item5);
					v_item5.setVisibility(View.VISIBLE);
					v_item5.setOnClickListener(this);
					v_item5.setTag(tabs[i-1]);
					
					TextView tv_item5 = (TextView)v_item5;
					if (tv_item5 != null) {
						tv_item5.setText(tabs[i-1]);
					}
					break;
				case 6:
					v_item6 = popView.findViewById(R.id.tv_item6);
					v_item6.setVisibility(View.VISIBLE);
					v_item6.setOnClickListener(this);
					v_item6.setTag(tabs[i-1]);
					
					TextView tv_item6 = (TextView)v_item6;
					if (tv_item6 != null) {
						tv_item6.setText(tabs[i-1]);
					}
					break;
				case 7:
					v_item7 = popView.findViewById(R.id.tv_item7);
					v_item7.setVisibility(View.VISIBLE);
					v_item7.setOnClickListener(this);
					v_item7.setTag(tabs[i-1]);
					
					TextView tv_item7 = (TextView)v_item7;
					if (tv_item7 != null) {
						tv_item7.setText(tabs[i-1]);
					}
					break;
				case 8:
					v_item8 = popView.findViewById(R.id.tv_item8);
					v_item8.setVisibility(View.VISIBLE);
					v_item8.setOnClickListener(this);
					v_item8.setTag(tabs[i-1]);
					
					TextView tv_item8 = (TextView)v_item8;
					if (tv_item8 != null) {
						tv_item8.setText(tabs[i-1]);
					}
					break;
				case 9:
					v_item9 = popView.findViewById(R.id.tv_item9);
					v_item9.setVisibility(View.VISIBLE);
					v_item9.setOnClickListener(this);
					v_item9.setTag(tabs[i-1]);
					
					TextView tv_item9 = (TextView)v_item9;
					if (tv_item9 != null) {
						tv_item9.setText(tabs[i-1]);
					}
					break;
				case 10:
					v_item10 = popView.findViewById(R.id.tv_item10);
					v_item10.setVisibility(View.VISIBLE);
					v_item10.setOnClickListener(this);
					v_item10.setTag(tabs[i-1]);
					
					TextView tv_item10 = (TextView)v_item10;
					if (tv_item10 != null) {
						tv_item10.setText(tabs[i-1]);
					}
					break;
			}
		}

	}

	// 定义菜单ID
	public enum MENUITEM {
		ITEM1, ITEM2, ITEM3, ITEM4, ITEM5, ITEM6, ITEM7, ITEM8, ITEM9, ITEM10
	}

	// 菜单点击事件监听
	public interface OnItemClickListener {
		public void onClick(String value);
	}
	/**
	 * Optional; it is set through setOnItemClickListener, at any time before a click.
	 */
	private OnItemClickListener onItemClickListener;
	
	// 显示起始位置
	public void showLocation(int resourId) {
		// The anchor id is looked up in the activity, so it must belong to a view in its content;
		// zero offsets place the popup's top-left at the anchor's bottom-left.
		showAsDropDown(activity.findViewById(resourId), dip2px(activity, 0),
				dip2px(activity, 0));
	}

	@Override
	public void onClick(View v) {
		// Slot views wired in the constructor carry their tabs label as tag, so this is the label
		// shown on the clicked item.
		String value = v.getTag().toString();

		if (onItemClickListener != null) {
			onItemClickListener.onClick(value);
		}
		// This runs whether or not a listener is set, after the listener returns.
		dismiss();
	}
	
	public int dip2px(Context context, float dipValue) {
		// Multiplies dp by the density scale and adds 0.5 so that the int cast rounds to the
		// nearest pixel: 10 dp at density 1.75 is 17.5, plus 0.5 gives 18.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
