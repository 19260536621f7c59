/*
 * A selectable list row for adding a bidding person: it shows name, phone, type and content and
 * reports taps on its check area to one listener. The subclass OrderAddUserItemView_ fills the
 * view fields after it inflates the layout, so the setters and getters only work after that point.
 * The checked flag and the CheckBox display stay in step only through setChecked.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 竞价界面添加报价人员
 * 
 */
@EViewGroup(R.layout.order_adduser_item_view)
public class OrderAddUserItemView extends RelativeLayout {
	@ViewById
	TextView txt_name, txt_phone, txt_type, txt_content;
	@ViewById
	RelativeLayout checkLayout;
	@ViewById
	CheckBox checkBox;
	public boolean checked = false;
	public OnClickListener clickListener;

	public OrderAddUserItemView(Context context) {
		super(context);
	}

	public OrderAddUserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public OrderAddUserItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Click({ R.id.checkLayout, R.id.checkBox })
	void click(View v) {
		switch (v.getId()) {
		case R.id.checkLayout:
		case R.id.checkBox:
			// The listener receives this whole row, not the tapped child, and nothing here flips
			// checked; the listener has to call setChecked itself.
			if (clickListener != null) {
				clickListener.onClick(this);
			}
			break;

		default:
			break;
		}
	}

	public void ycCheck() {
		// GONE also frees the box's space, and checkLayout stays clickable.
		checkBox.setVisibility(View.GONE);
	}

	public void setTxt_name(String txt_name) {
		this.txt_name.setText(txt_name);
	}

	public String getTxt_name() {
		return txt_name.getText().toString();
	}

	public String getTxt_phone() {
		return txt_phone.getText().toString();
	}

	public void setTxt_phone(String txt_phone) {
		// Only an 11-character value, such as an 11-digit number, gets the phone link mask; null
		// or any other length is shown as plain text. Later calls do not clear the mask.
		if (txt_phone != null && txt_phone.length() == 11) {
			this.txt_phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		}
		this.txt_phone.setText(txt_phone);

	}

	public void setTxt_type(String txt_type) {

		this.txt_type.setTag(txt_type);
		this.txt_type.setText(txt_type);
	}

	public void setTxt_content(String txt_content) {
		this.txt_content.setText(txt_content);
	}

	public String getTxt_type() {
		return txt_type.getText().toString();

	}

	public String getTxt_content() {
		return txt_content.getText().toString();

	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		checkBox.setChecked(this.checked);
	}

	/**
	 * Returns the field, not the CheckBox, so a direct tap on the box that the listener ignores
	 * leaves this value unchanged.
	 */
	public boolean getChecked() {
		return checked;
	}

	/**
	 * 添加点击回调函数
	 * */
	public void setClickCallBack(OnClickListener listener) {
		this.clickListener = listener;
	}

}
