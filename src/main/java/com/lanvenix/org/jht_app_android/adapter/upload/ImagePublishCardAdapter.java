/*
 * Backs an upload grid for a company licence image. It has the same count and position rules as
 * the general image adapter: the chosen images are followed by one add cell until imageSize is
 * reached. All images load from local thumbnail or source paths through ImageDisplayer, and the
 * add cell uses the tjtp icon.
 */
package com.lanvenix.org.jht_app_android.adapter.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.upload.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImagePublishCardAdapter extends BaseAdapter {

	private Context mContext;

	private int imageSize;// 最多图片数量

	private List<ImageItem> mDataList = new ArrayList<ImageItem>();// 图片集合
	private int mViewXml = R.layout.item_publish;

	public ImagePublishCardAdapter(Context context, List<ImageItem> dataList,
			int imageSize) {
		mContext = context;
		// Stores the caller's list, so the caller's later additions are shown when the grid asks
		// again.
		mDataList = dataList;
		this.imageSize = imageSize;
	}

	public ImagePublishCardAdapter(Context context, List<ImageItem> dataList,
			int imageSize, int viewXml) {
		mContext = context;
		mDataList = dataList;
		this.imageSize = imageSize;
		mViewXml = viewXml;
	}

	@Override
	public int getCount() {
		// A null list yields a single add cell, since isShowAddItem counts a null list as size 0.
		if (mDataList == null) {
			return 1;
		}

		// A full list hides the add cell. With imageSize 1 and one item, the count is 1; with no
		// items, it is 1 add cell.
		if (mDataList.size() == imageSize) {
			return imageSize;
		}

		return mDataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (mDataList != null && mDataList.size() == imageSize) {
			return mDataList.get(position);
		} else if (mDataList != null && position - 1 >= 0
				&& position <= mDataList.size()) {
			return mDataList.get(position - 1);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row without reusing convertView.
		View view = View.inflate(mContext, mViewXml, null);

		ImageView imageIv = (ImageView) view
				.findViewById(R.id.item_grid_image);

		// 判断是否显示添加图片
		if (isShowAddItem(position)) {
			TextView txtHint = (TextView) view.findViewById(R.id.txtHint);
			// The licence hint is written only when the add cell is the first cell. At other
			// positions the layout's own hint text remains.
			if (position == 0) {
				txtHint.setText("添加公司营业执照");
			}			
			imageIv.setImageResource(R.mipmap.tjtp);
			imageIv.setBackgroundResource(R.color.bg_gray);
		} else {
			ImageItem item = mDataList.get(position);
			ImageDisplayer.getInstance(mContext).displayBmp(imageIv,
					item.thumbnailPath, item.sourcePath);
		}

		return view;
	}

	/**
	 * 判断是否显示添加图片按钮
	 */
	private boolean isShowAddItem(int position) {

		// The add cell index equals the current list size, so it always follows the last image.
		int size = mDataList == null ? 0 : mDataList.size();

		return position == size;
	}
}
