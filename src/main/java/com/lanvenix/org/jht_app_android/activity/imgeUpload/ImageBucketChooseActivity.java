/*
 * Image picker with two levels on one screen. loadBuckets reads MediaStore into folder buckets,
 * the list shows them, and a tap opens a folder's grid, where taps tick pictures. The ticks live
 * in selected, which survives re-reading and folder changes. Each ImageItem's isSelected only
 * drives its check box and is rebuilt from selected on every reading. The title's operation text
 * shows the count against the limit and, when tapped, returns the ticks; back closes an open
 * folder before it leaves the screen.
 */
package com.lanvenix.org.jht_app_android.activity.imgeUpload;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.BaseActivity;
import com.lanvenix.org.jht_app_android.entity.ImageBucket;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.utils.upload.ImageDisplayer;
import com.lanvenix.org.jht_app_android.view.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album of the image picker. It lists the device's picture folders (MediaStore), opens one as
 * a grid, and lets the user tick up to "can_add_image_size" pictures across folders. "完成"
 * returns them as "image_list" (a Serializable List of ImageItem with sourcePath set) with the
 * result code of the caller's "style": "10" gives 50, "2" gives 60, "1" gives 70. The callers
 * start it for request 100 and tell their albums apart by that result code.
 */
public class ImageBucketChooseActivity extends BaseActivity {

	private static final int PERMISSION_REQUEST_CODE = 1;

	private TitleView titleView;
	private ListView bucketList;
	private GridView imageGrid;

	/**
	 * Folders in the order loadBuckets found them. Every bucket holds at least one picture,
	 * because a bucket is only created as a picture is added to it; BucketAdapter relies on this
	 * when it reads imageList.get(0).
	 */
	private final List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * The folder shown in the grid, null while the folder list is shown.
	 */
	private ImageBucket openBucket;
	/**
	 * Ticked pictures across all folders, in tick order. They are matched by sourcePath rather
	 * than by object, since each reading builds new ImageItem objects.
	 */
	private final List<ImageItem> selected = new ArrayList<ImageItem>();
	/**
	 * The tick limit, from "can_add_image_size", or 8 when the extra is missing.
	 */
	private int availableSize;
	private String style;

	private BucketAdapter bucketAdapter;
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket_choose);
		availableSize = getIntent().getIntExtra("can_add_image_size", 8);
		style = getIntent().getStringExtra("style");

		titleView = (TitleView) findViewById(R.id.titleView);
		bucketList = (ListView) findViewById(R.id.bucketList);
		imageGrid = (GridView) findViewById(R.id.imageGrid);

		bucketAdapter = new BucketAdapter();
		bucketList.setAdapter(bucketAdapter);
		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBucket(buckets.get(position));
			}
		});
		imageAdapter = new ImageAdapter();
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(openBucket.imageList.get(position));
			}
		});
		titleView.setClickOperation(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		// showBuckets runs before loadBuckets, so the title, views and done label are set even
		// when the query returns nothing. openBucket is still null here, so loadBuckets skips
		// reopening a folder.
		showBuckets();
		loadBuckets();
		// Without the read permission MediaStore lists only the app's own pictures; the list is
		// read again once the user grants it.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		// Below API 23 permissions are granted at install, so no prompt is needed.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested, so only the first result is checked. A denial keeps
		// the list from the first reading.
		if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadBuckets();
		}
	}

	/**
	 * Reads every picture of MediaStore, newest first, grouped by folder in order of their newest
	 * picture.
	 */
	private void loadBuckets() {
		// The list is cleared and rebuilt on every call, so the second reading after a permission
		// grant replaces the first instead of doubling it.
		buckets.clear();
		Map<String, ImageBucket> byName = new LinkedHashMap<String, ImageBucket>();
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Columns are read by their position in projection: 0 is the id, 1 the file
					// path and 2 the folder name.
					String path = cursor.getString(1);
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					String name = cursor.getString(2);
					// Without a folder name, the parent directory's name is used, or "" when the
					// path has no parent. Folders with the same name share one bucket.
					if (TextUtils.isEmpty(name)) {
						File parent = new File(path).getParentFile();
						name = parent == null ? "" : parent.getName();
					}
					ImageBucket bucket = byName.get(name);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = name;
						bucket.imageList = new ArrayList<ImageItem>();
						byName.put(name, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cursor.getString(0);
					item.sourcePath = path;
					item.isSelected = isSelected(path);
					bucket.imageList.add(item);
					bucket.count = bucket.imageList.size();
				}
			} finally {
				cursor.close();
			}
		}
		buckets.addAll(byName.values());
		if (openBucket != null) {
			// The open folder is shown again from the new reading.
			openBucket = byName.get(openBucket.bucketName);
			if (openBucket == null) {
				showBuckets();
			}
		}
		bucketAdapter.notifyDataSetChanged();
		imageAdapter.notifyDataSetChanged();
	}

	private boolean isSelected(String path) {
		for (ImageItem item : selected) {
			if (path.equals(item.sourcePath)) {
				return true;
			}
		}
		return false;
	}

	private void showBuckets() {
		openBucket = null;
		titleView.setTitletxt("相册");
		bucketList.setVisibility(View.VISIBLE);
		imageGrid.setVisibility(View.GONE);
		updateDone();
	}

	private void showBucket(ImageBucket bucket) {
		openBucket = bucket;
		titleView.setTitletxt(bucket.bucketName);
		imageAdapter.notifyDataSetChanged();
		bucketList.setVisibility(View.GONE);
		imageGrid.setVisibility(View.VISIBLE);
	}

	/**
	 * Ticks or unticks one picture; no more than availableSize can be ticked.
	 */
	private void toggle(ImageItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			// Removes by sourcePath, because the ticked object may come from an earlier reading
			// than the item tapped.
			for (int i = 0; i < selected.size(); i++) {
				if (selected.get(i).sourcePath.equals(item.sourcePath)) {
					selected.remove(i);
					break;
				}
			}
		} else {
			// Example with availableSize 8: a ninth tick is refused with a toast and nothing
			// changes. Unticking is always allowed.
			if (selected.size() >= availableSize) {
				Toast.makeText(this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			item.isSelected = true;
			selected.add(item);
		}
		imageAdapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		titleView.setOperationtxt("完成(" + selected.size() + "/" + availableSize + ")");
	}

	private void done() {
		if (selected.isEmpty()) {
			Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		// A copy is returned, so the result does not follow later changes to selected.
		data.putExtra("image_list", new ArrayList<ImageItem>(selected));
		setResult(resultCodeOf(style), data);
		finish();
	}

	/**
	 * The result code each caller waits for: "10" the offer and bid images, "2" the ship images
	 * and company papers, "1" licences, identity papers and log images.
	 */
	private static int resultCodeOf(String style) {
		// Example: style "10" gives 50 and "2" gives 60, while "1", any other value or a missing
		// extra gives 70.
		if ("10".equals(style)) {
			return 50;
		} else if ("2".equals(style)) {
			return 60;
		}
		return 70;
	}

	/**
	 * Back leaves an open folder for the folder list first.
	 */
	@Override
	public void onBackPressed() {
		if (openBucket != null) {
			showBuckets();
		} else {
			super.onBackPressed();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are recycled, and every field is set on each call, so a reused row shows
				// the new folder.
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.item_image_bucket, null);
			}
			ImageBucket bucket = buckets.get(position);
			ImageView bucketImg = (ImageView) convertView.findViewById(R.id.bucketImg);
			TextView bucketName = (TextView) convertView.findViewById(R.id.bucketName);
			TextView bucketCount = (TextView) convertView.findViewById(R.id.bucketCount);
			bucketName.setText(bucket.bucketName);
			bucketCount.setText(bucket.count + "张");
			// The folder's first, and so newest, picture is its cover. loadBuckets sets no
			// thumbnailPath, so ImageDisplayer gets whatever the field holds along with the source
			// path.
			ImageItem first = bucket.imageList.get(0);
			ImageDisplayer.getInstance(ImageBucketChooseActivity.this).displayBmp(bucketImg, first.thumbnailPath,
					first.sourcePath);
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero while no folder is open, so the hidden grid draws nothing.
			return openBucket == null ? 0 : openBucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return openBucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.item_image_choose, null);
			}
			ImageItem item = openBucket.imageList.get(position);
			ImageView chooseImg = (ImageView) convertView.findViewById(R.id.chooseImg);
			CheckBox chooseCheck = (CheckBox) convertView.findViewById(R.id.chooseCheck);
			ImageDisplayer.getInstance(ImageBucketChooseActivity.this).displayBmp(chooseImg, item.thumbnailPath,
					item.sourcePath);
			// Set on every bind, so a recycled cell does not keep the previous picture's tick.
			chooseCheck.setChecked(item.isSelected);
			return convertView;
		}
	}
}
