/*
 * Builds news message rows with a view holder, reusing recycled rows. Each row shows a title, a
 * time and an unread marker inside a horizontal scroll view that also holds a delete control. Both
 * clicks go to the OnClickInterface callback with the row view and position, told apart by the
 * last argument. The first inflation measures the display once and stores shared layout params
 * that make each row's text block as wide as the screen.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;

import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class MyNewsAdapter extends BaseAdapter {

	private Context mcontext;
	private int mresource;
	private List<? extends Map<String, ?>> mDataList;
	/**
	 * This field is static, so all instances share one inflater, and each constructor call
	 * replaces it.
	 */
	private static LayoutInflater mInflater = null;
	private OnClickInterface callBack;
	ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	Point mpoint = new Point();
	LinearLayout.LayoutParams mlayoutParams;

	public MyNewsAdapter(Context _context,
			List<? extends Map<String, ?>> _data, int _resource,
			OnClickInterface clickInterface) {
		mInflater = (LayoutInflater) _context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.mcontext = _context;
		this.mresource = _resource;
		this.mDataList = _data;
		this.callBack = clickInterface;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Map<String, Object> json = (Map<String, Object>) getItem(position);
		ViewHolder mholder = null;
		if (vi == null) {
			// Computed once per adapter and then reused. The cast means the context must be an
			// Activity, because the display size is read through it.
			if (mlayoutParams == null) {
				((Activity) mcontext).getWindowManager().getDefaultDisplay()
						.getSize(mpoint);
				mlayoutParams = new LinearLayout.LayoutParams(mpoint.x,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			vi = mInflater.inflate(mresource, null);// mResouce指定为上面的list
													// item布局文件
			mholder = new ViewHolder();
			mholder.horScroll = (HorizontalScrollView) vi
					.findViewById(R.id.horScroll);
			mholder.txtLinear = (LinearLayout) vi.findViewById(R.id.txtLinear);
			mholder.txtLinear.setLayoutParams(mlayoutParams);
			mholder.loadImg = (GifImageView) vi.findViewById(R.id.loadImg);
			mholder.title = (TextView) vi.findViewById(R.id.title);
			mholder.txtTime = (TextView) vi.findViewById(R.id.txtTime);
			mholder.txtDelete = (TextView) vi.findViewById(R.id.txtDelete);
			vi.setTag(mholder);
			vi.setHorizontalScrollBarEnabled(false);
		} else {
			mholder = (ViewHolder) vi.getTag();
			// A reused row may still be scrolled from its earlier item, so it is snapped back to
			// the left edge before it shows this one.
			if (mholder.horScroll != null) {
				mholder.horScroll.fullScroll(View.FOCUS_LEFT);
			}
		}
		// is_read "0" shows the GIF marker. Read rows use INVISIBLE rather than GONE, so the
		// marker's space is kept and the text does not shift.
		if (json.get("is_read").equals("0")) {
			mholder.loadImg.setVisibility(View.VISIBLE);
		} else {
			mholder.loadImg.setVisibility(View.INVISIBLE);
		}

		mholder.title.setText(json.get("title").toString());
		mholder.txtTime.setText(json.get("add_time").toString());
		final View finalVi = vi;// 本来复制内部类基本不带this，但如果局部变量改变会报错，因要一直使用这，所以在添加关键字final
		mholder.txtDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 marks a delete tap, while the text block passes R.id.txtLinear, so the
				// callback tells the two actions apart by the fourth argument.
				callBack.onClick(v, finalVi, position, -1);
			}
		});
		mholder.txtLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callBack.onClick(v, finalVi, position, R.id.txtLinear);
			}
		});

		return vi;
	}

	/**
	 * Stored in the row's tag on inflation, so later binds of the same row skip findViewById.
	 */
	public class ViewHolder {
		HorizontalScrollView horScroll;
		GifImageView loadImg;
		TextView title;
		TextView txtTime;
		TextView txtDelete;
		LinearLayout txtLinear;

		
	}

}
