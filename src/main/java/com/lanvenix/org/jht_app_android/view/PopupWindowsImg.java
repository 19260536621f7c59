/*
 * Bottom sheet for adding images. The constructor inflates item_popupwindow, starts its
 * animations, shows it over the grid and wires the three buttons. The camera button stores the
 * output file in path before starting the capture, and the album button works out the free slots
 * from the grid's adapter and starts the album; both dismiss afterwards. Callers keep the instance
 * so that their onActivityResult can read path.
 */
package com.lanvenix.org.jht_app_android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.imgeUpload.ImageBucketChooseActivity;

import java.io.File;

/**
 * The bottom pop-up "拍照 / 从相册中选择 / 取消" of the image grids. It shows itself when created.
 * The camera is started for the request code given (0 by default) with the photo file path kept
 * in path, because the camera returns no data; the caller's onActivityResult reads path. The
 * album (ImageBucketChooseActivity) is started for request 100 with "style" = type, and answers
 * with the result code of that style and the chosen "image_list".
 */
public class PopupWindowsImg extends PopupWindow {

	/**
	 * Request code of the album; the same for every caller, which tells the albums apart by the
	 * result code.
	 */
	private static final int ALBUM_REQUEST_CODE = 100;

	/**
	 * The file the camera writes the photo to; null until the camera is chosen.
	 */
	public String path;

	public PopupWindowsImg(Activity activity, GridView parent, int maxCount, String type) {
		// Camera requests from this constructor use request code 0.
		this(activity, parent, maxCount, type, 0);
	}

	/**
	 * @param parent the image grid the pop-up is shown over
	 * @param maxCount how many images the grid may hold; 0 for a single image such as the head
	 *            image
	 * @param type the "style" handed to the album
	 * @param requestCode the request code of the camera
	 */
	public PopupWindowsImg(final Activity activity, final GridView parent, final int maxCount, final String type,
			final int requestCode) {
		View view = View.inflate(activity, R.layout.item_popupwindow, null);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in_2));
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// Focusable with outside touch, so a tap outside or the back key closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Shown before the listeners are set; no click can arrive before this constructor returns
		// on the UI thread, so the order is harmless.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button album = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// takePhoto sets path before dismiss, so it is in place before the camera's answer
				// arrives.
				takePhoto(activity, requestCode);
				dismiss();
			}
		});
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImageBucketChooseActivity.class);
				// maxCount 9 with 3 images plus the add cell (count 4) gives 6; maxCount 0 gives
				// 1.
				intent.putExtra("can_add_image_size", getAvailableSize(parent, maxCount));
				intent.putExtra("style", type);
				activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Free places of the grid. The image adapters show one cell per image plus a trailing add
	 * cell while the grid is not full, and the pop-up is opened from that cell, so at least one
	 * place is free.
	 */
	private static int getAvailableSize(GridView parent, int maxCount) {
		ListAdapter adapter = parent.getAdapter();
		// A missing or empty adapter gives 0 images, never a negative count.
		int images = adapter == null ? 0 : Math.max(0, adapter.getCount() - 1);
		return Math.max(1, maxCount - images);
	}

	/**
	 * Starts the camera with a new file under myimage/ of the external storage as its output, as
	 * the screens' own takePhoto do.
	 */
	private void takePhoto(Activity activity, int requestCode) {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The millisecond timestamp names each photo, so a new capture does not overwrite an older
		// one.
		File vFile = new File(Environment.getExternalStorageDirectory() + "/myimage/",
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		// For a new file the myimage directory is created for the camera; an existing file is
		// deleted so the camera writes a fresh one.
		if (!vFile.exists()) {
			vFile.getParentFile().mkdirs();
		} else {
			vFile.delete();
		}
		// Set before startActivityForResult, so path is ready by the time onActivityResult runs.
		path = vFile.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
		activity.startActivityForResult(openCameraIntent, requestCode);
	}
}
