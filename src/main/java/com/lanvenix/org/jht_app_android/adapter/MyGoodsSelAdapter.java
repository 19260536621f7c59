/*
 * Binds bid candidate rows for a goods listing. The base SimpleAdapter fills the text, then
 * getView loads the head image, sets the action button from isSel and the row status, and builds a
 * contact text shown in a dialog on tap. Tapping an enabled award button opens the order
 * confirmation screen for that row's id.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.ConfirmOrderActivity_;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.util.List;
import java.util.Map;

/**
 * 货盘选标
 * 
 * 
 */
public class MyGoodsSelAdapter extends SimpleAdapter {

	Context con;
	/**
	 * Set once at construction. When true, the award button is shown for selectable rows; when
	 * false, it is hidden unless the row has already won.
	 */
	boolean isSel;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public MyGoodsSelAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, boolean isSel) {
		super(context, data, resource, from, to);
		con = context;
		this.isSel = isSel;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		final String id = map.get("id").toString();
		ImageView imag = (ImageView) view.findViewById(R.id.imageView4);
		imageLoader.displayImage(ParamUtils.jsonToString(map, "head_img"),
				imag, ImageUtils.initImgOptions());

		Button btnSel = (Button) view.findViewById(R.id.btnGodSel);
		btnSel.setTag(id);
		// With isSel on, status 1 gets the green award button with a listener. Any other status
		// gets a disabled button with no listener.
		if (isSel) {
			btnSel.setVisibility(View.VISIBLE);
			if (ParamUtils.jsonToString(map, "status").equals("1")) {
				btnSel.setText("中标");
				ParamUtils.btn_green(btnSel);
				btnSel.setOnClickListener(new onclik());
			} else {
				btnSel.setOnClickListener(null);
				ParamUtils.no_btn(btnSel);
			}
		} else {
			// Without isSel the button stays GONE, except for status 2, which shows a disabled
			// "won" label.
			btnSel.setVisibility(View.GONE);
			if (ParamUtils.jsonToString(map, "status").equals("2")) {
				btnSel.setText("已中标");
				btnSel.setOnClickListener(null);
				ParamUtils.no_btn(btnSel);
				btnSel.setVisibility(View.VISIBLE);
			}
		}
		TextView txtLianXi = (TextView) view.findViewById(R.id.txtLianXi);
		StringBuilder strLxfs = new StringBuilder("联系方式加载中...");
		// setLength(0) discards the initial text, so the builder ends up holding only the name,
		// mobile and landline lines. A missing map key is appended as the text null.
		strLxfs.setLength(0);
		strLxfs.append("姓名:");
		strLxfs.append(map.get("bidder_name"));
		strLxfs.append("\n");
		strLxfs.append("手机:" + map.get("bidder_mobile"));
		strLxfs.append("\n");
		strLxfs.append("座机:" + map.get("bidder_tel"));
		txtLianXi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog only opens when LoginUtils.isLogin reports a logged-in user for this
				// context.
				if (LoginUtils.isLogin(con)) {
					BaseDialog.DialogMessage(con, "联系方式", strLxfs.toString());
				}
			}
		});
		return view;
	}

	public class onclik implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.btnGodSel:
				ConfirmOrderActivity_.intent(con)
						.extra("id", view.getTag().toString())
						.flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
				break;
			}
		}

	}

}
