/*
 * Backs an upload grid of chosen images, followed by one trailing "add" cell until imageSize
 * images are present. getCount reports the list size plus one, or exactly imageSize once full.
 * getView uses isShowAddItem to decide whether a position is that add cell. A URL containing
 * "http" loads through ImageLoader; any other item draws its thumbnail or source path through
 * ImageDisplayer. The static imageView keeps the first remote image view, and every constructor
 * resets it to null.
 */
package com.lanvenix.org.jht_app_android.adapter.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.upload.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImagePublishAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Static, so it is shared by all instances and across screens. It is set only when position 0
	 * shows a remote image.
	 */
	public static ImageView imageView = null;// 显示顶部图片

	/**
	 * Cap on the number of images. When the list size equals this value, the add cell disappears.
	 */
	private int imageSize;// 最多图片数量

	private List<ImageItem> mDataList = new ArrayList<ImageItem>();// 图片集合
	private int mViewXml = R.layout.item_publish;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList,
			int imageSize) {
		imageView = null;
		mContext = context;
		// Keeps the caller's list reference, so items the caller adds show up on the next getCount
		// and getView.
		mDataList = dataList;
		this.imageSize = imageSize;
	}

	public ImagePublishAdapter(Context context, List<ImageItem> dataList,
			int imageSize, int viewXml) {
		imageView = null;
		mContext = context;
		mDataList = dataList;
		this.imageSize = imageSize;
		mViewXml = viewXml;
	}

	@Override
	public int getCount() {
		// A null list shows a single cell, which isShowAddItem treats as the add cell because the
		// size counts as 0.
		if (mDataList == null) {
			return 1;
		}

		// With imageSize 9, a list of 9 gives 9 cells and no add cell, while a list of 4 gives 5
		// cells.
		if (mDataList.size() == imageSize) {
			return imageSize;
		}

		return mDataList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (mDataList == null && position == 0) {

		}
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
		// A new row is inflated on every call and convertView is never reused, which is why the
		// ViewHolder lint check is suppressed.
		View view = View.inflate(mContext, mViewXml, null);

		ImageView imageIv = (ImageView) view
				.findViewById(R.id.item_grid_image);

		// 判断是否显示添加图片
		if (isShowAddItem(position)) {
			imageIv.setImageResource(R.drawable.btn_add_pic);
			((TextView) view.findViewById(R.id.txtHint)).setText("添加图片");
			imageIv.setBackgroundResource(R.color.bg_gray);
		} else {
			ImageItem item = mDataList.get(position);
			String imgUrl = item.imgUrl;
			// Any URL containing "http" anywhere counts as remote. Null, empty or other paths fall
			// through to the local bitmap loader.
			if (imgUrl != null && !imgUrl.equals("") && imgUrl.indexOf("http") != -1) {
				ImageLoader.getInstance().displayImage(imgUrl, imageIv,
						ImageUtils.initImgOptions());
				if (position == 0) {
					ImagePublishAdapter.imageView = imageIv;
				}
			} else {
				ImageDisplayer.getInstance(mContext).displayBmp(imageIv,
						item.thumbnailPath, item.sourcePath);
			}

		}

		return view;
	}

	/**
	 * 判断是否显示添加图片按钮
	 */
	private boolean isShowAddItem(int position) {

		// The add cell sits at index size. With 3 images, positions 0 to 2 show images and
		// position 3 is the add cell.
		int size = mDataList == null ? 0 : mDataList.size();

		return position == size;
	}
}
