/*
 * A lighter selectable row with only name and phone, working like OrderAddUserItemView. Taps on
 * checkLayout or checkBox go to one listener with this row, and the subclass OrderTextItemView_
 * binds the view fields.
 */
package com.lanvenix.org.jht_app_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.order_text_item_view)
public class OrderTextItemView extends RelativeLayout {
	@ViewById
	TextView txt_name, txt_phone;
	@ViewById
	RelativeLayout checkLayout;
	@ViewById
	CheckBox checkBox;
	public boolean checked = false;
	public OnClickListener clickListener;

	public OrderTextItemView(Context context) {
		super(context);
	}

	public OrderTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public OrderTextItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Click({ R.id.checkLayout, R.id.checkBox })
	void click(View v) {
		switch (v.getId()) {
		case R.id.checkLayout:
		case R.id.checkBox:
			// Nothing toggles checked here; the listener decides and calls setChecked.
			if (clickListener != null) {
				clickListener.onClick(this);
			}
			break;

		default:
			break;
		}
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

		// Unlike OrderAddUserItemView, no phone link mask is applied for any length.
		this.txt_phone.setText(txt_phone);

	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		checkBox.setChecked(this.checked);
	}

	/**
	 * Reports the field set by setChecked, which can differ from the box after a direct tap.
	 */
	public boolean getChecked() {
		return checked;
	}

	/**
	 * 添加点击回调函数
	 * */
	public void setClickCallBack(OnClickListener listener) {
		// Replaces any previous listener; passing null makes taps do nothing.
		this.clickListener = listener;
	}

}
