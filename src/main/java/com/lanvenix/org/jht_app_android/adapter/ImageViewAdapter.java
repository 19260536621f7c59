/*
 * Shows a grid of ImageItem pictures and inflates a fresh item view for every position. The item's
 * imgUrl picks the loader: addresses containing "http" go through ImageLoader, and anything else
 * goes through ImageDisplayer with the local thumbnail and source paths.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.utils.upload.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 图片展示gridview adapter
 */

public class ImageViewAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private int mViewXml = R.layout.item_publish;
	
	/**
	 * Uses the default R.layout.item_publish; the other constructor lets callers pass their own
	 * layout, which must contain item_grid_image.
	 */
	public ImageViewAdapter(Context mContext, List<ImageItem> mData) { 
		super();
		this.mContext = mContext;
		this.mDataList = mData;
	}
	
	public ImageViewAdapter(Context context, List<ImageItem> dataList, int viewXml){
		mContext = context;
		mDataList = dataList;
		mViewXml = viewXml;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero items, so the grid never asks getItem or getView for a
		// position.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is inflated on each call, which is why the
		// ViewHolder lint warning is suppressed.
		convertView = View.inflate(mContext,mViewXml, null);
		ImageView imageIv = (ImageView)convertView.findViewById(R.id.item_grid_image);
		ImageItem info = mDataList.get(position);
		String url = info.imgUrl;
		// 网络图片用ImageLoader加载，本地图片用ImageDisplayer显示
		if (url == null || url.equals("") || url.indexOf("http") == -1) {
			ImageDisplayer.getInstance(mContext).displayBmp(imageIv, info.thumbnailPath,info.sourcePath);
		}else {
			ImageLoader.getInstance().displayImage(url, imageIv, ImageUtils.initImgOptions());
		}
		
		return convertView;
	}

	private boolean isShowAddItem(int position) {  
        int size = mDataList == null ? 0 : mDataList.size();  
        return position == size;  
    } 

}
