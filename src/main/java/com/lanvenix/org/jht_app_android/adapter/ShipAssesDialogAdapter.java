/*
 * Binds the comment rows of a ship's assessment dialog. SimpleAdapter fills the mapped texts
 * first, and getView then adds each row's star score and loads the commenter's head image.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;

import cn.trinea.android.common.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;

import java.util.List;
import java.util.Map;

/**
 * Comments on a ship (BaseDialog.showShipAssess). Besides the bound texts each row shows the
 * comment's score "asses" on a RatingBar and the commenter's head image "imageView".
 */
public class ShipAssesDialogAdapter extends SimpleAdapter {

	public ShipAssesDialogAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and binds the from/to texts, so the extra
		// widgets below are set on a row whose texts are already filled.
		View view = super.getView(position, convertView, parent);
		Map<String, Object> map = (Map<String, Object>) getItem(position);

		// A blank score shows no stars.
		RatingBar asses = (RatingBar) view.findViewById(R.id.asses);
		// String.valueOf turns a missing key into the text "null", which is why that literal is
		// tested next; "3.5" gives 3.5 stars.
		String score = String.valueOf(map.get("asses"));
		asses.setRating(StringUtils.isBlank(score) || score.equals("null") ? 0 : Float.parseFloat(score));

		ImageView head = (ImageView) view.findViewById(R.id.imageView);
		// A load is started for every row, recycled or not, so the image view is always pointed at
		// the current item's address.
		ImageLoader.getInstance().displayImage(String.valueOf(map.get("imageView")), head, ImageUtils.initImgOptions());
		return view;
	}
}
