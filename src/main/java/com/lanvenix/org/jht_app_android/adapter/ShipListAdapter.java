/*
 * Binds the ship market list. SimpleAdapter fills the mapped texts, and getView adds the price
 * range, the ship image, a row click that opens the ship's detail screen, and a quote button whose
 * label and action follow the row's status and bid flag. Every per-row widget is set in every
 * branch because rows are recycled. A quote click checks login, refuses the user's own offer, then
 * runs the real-name check before opening the quote screen.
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
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.CanYuShipTouBiaoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipInfoActivity_;
import com.lanvenix.org.jht_app_android.service.BaseDialog;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.LoginUtils;
import com.lanvenix.org.jht_app_android.utils.ParamUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * @Description: 船盘 adapter, the ship counterpart of GoodsListAdapter. Rows are get_new (type 2)
 * items whose prices ShipListView has already turned into yuan.
 */
public class ShipListAdapter extends SimpleAdapter {
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The adapter's context, used by the click handlers to start screens and show dialogs.
	 */
	Context con;

	public ShipListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		// zuidajiage is bound but not built by the host: it shows the price range, "min-max", or
		// just the minimum when there is no upper price.
		String min = ParamUtils.jsonToString(map, "ship_min_price");
		// With min "1200" and max "1500" the label reads "1200-1500"; with max "0.00" or "" it
		// reads "1200".
		String max = ParamUtils.jsonToString(map, "ship_max_price");
		((TextView) view.findViewById(R.id.zuidajiage)).setText(isZero(max) ? min : min + "-" + max);

		// Captured as final so the handlers below open the item that was bound to this row, not a
		// later one.
		final String shipid = map.get("id").toString();
		ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView4);
		String path = ParamUtils.jsonToString(map, "img_url");
		// Both branches set an image, so a recycled row never keeps the previous item's picture.
		if (!"".equals(path)) {
			imageLoader.displayImage(path, imageView4, ImageUtils.initImgOptions());
		} else {
			imageView4.setImageResource(R.mipmap.wu);
		}

		// A new listener replaces the old one on every bind, so a recycled row opens its current
		// ship.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(con, ShipInfoActivity_.class);
				intent.putExtra("shipid", shipid);
				con.startActivity(intent);
			}
		});

		// Same order as the ship detail screen: failed (4) and done (2) win over "already quoted";
		// any other status gets an active quote button.
		Button btnTb = (Button) view.findViewById(R.id.btnTb);
		// Status is compared as text, and any is_bided other than "0" counts as already quoted.
		String status = ParamUtils.jsonToString(map, "status");
		if (status.equals("4")) {
			setClosed(btnTb, "已流标");
		} else if (status.equals("2")) {
			setClosed(btnTb, "交易达成");
		} else if (!ParamUtils.jsonToString(map, "is_bided").equals("0")) {
			setClosed(btnTb, "已报价");
		} else {
			// The active state sets the green style and a handler; the branches above undo both
			// through setClosed.
			btnTb.setText("立即报价");
			ParamUtils.btn_green(btnTb);
			// The publisher's id, compared on click with the logged-in user's id.
			final String owner = ParamUtils.jsonToString(map, "userid");
			btnTb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click from a user who is not logged in stops here.
					if (!LoginUtils.isLogin(con)) {
						return;
					}
					// A user may not quote on an offer they published themselves, so a message
					// dialog is shown instead.
					if (owner.equals(JHTApplication.userid())) {
						BaseDialog.DialogMessage(con, "系统消息", "这是您自己发布的船盘");
						return;
					}
					// The quote screen is opened from the callback handed to isNameLogin, not
					// directly, so it waits on that check.
					LoginUtils.isNameLogin(con, new LoginUtils.LoginCallBack() {
						@Override
						public void callBack() {
							Intent intent = new Intent(con, CanYuShipTouBiaoActivity_.class);
							intent.putExtra("shipid", shipid);
							con.startActivity(intent);
						}
					});
				}
			});
		}
		return view;
	}

	/** A disabled label; the listener is cleared so a recycled row keeps no live handler. */
	private void setClosed(Button btn, String text) {
		btn.setText(text);
		ParamUtils.no_btn(btn);
		btn.setOnClickListener(null);
	}

	/** "", "0" or "0.00" mean no upper price. */
	private boolean isZero(String price) {
		try {
			// Text that BigDecimal cannot parse is treated as a real upper price, so it is shown
			// after the dash.
			return price.length() == 0 || new BigDecimal(price).signum() == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
