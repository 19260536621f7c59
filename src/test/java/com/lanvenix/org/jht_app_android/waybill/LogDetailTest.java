/*
 * Opens a waybill's newest log entry from the follow screen and checks the detail screen in its
 * two modes. One mode is a message view with text, author, time and images; the other is a map
 * with the ship's position. newestEntry taps the first ShipTxtView in the first row. Each test
 * first creates the entry, through the log API or by adding a position, so it is the one opened.
 */
package com.lanvenix.org.jht_app_android.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity_;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import backend.MessageApi;

/** One log entry: its text, images and author, or the ship's position on a map. */
public class LogDetailTest extends WaybillBase {

	/** The order's waybills → the newest entry of the first waybill's log. */
	private static Activity newestEntry(Activity follow) {
		View row = row((ListView) follow.findViewById(R.id.list_view), 0);
		// Tapping the first log view opens the detail for that entry.
		find(row.findViewById(R.id.shipTable), ShipTxtView.class).performClick();
		Activity detail = next(follow);
		assertTrue(detail instanceof ShipLogDetailActivity_);
		return detail;
	}

	@Test
	public void anEntryWithItsTextImagesAndAuthor() throws Exception {
		Award w = award("13970000101", "13970000102");
		String img = "http://127.0.0.1:" + server().port() + "/files/hold.jpg";
		// The image log is posted directly through the API as the ship owner, with an image served
		// by the test server; the goods owner then views it.
		api("add_voyage_log", w.shipOwner, "waybill_id", w.waybillId, "log_type", "img_log", "content", "舱盖已打开",
				"img_list", img);
		final Activity detail = newestEntry(follow(loginFromHome("13970000101", "secret1"), false));
		// The content loads asynchronously, so the test polls for it before reading the other
		// fields.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.txtContext).equals("舱盖已打开");
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.logMessage).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.logMap).getVisibility());
		assertEquals("船东0102", text(detail, R.id.txt_name));
		assertEquals("13970000102", text(detail, R.id.txt_phone));
		String created = AddLogTest.lastLog(w.waybillId).getString("createtime");
		// createtime is stored in seconds and multiplied by 1000 into milliseconds before
		// formatting, so 1500000000 becomes 1500000000000.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(created) * 1000)),
				text(detail, R.id.txt_time));
		GridView images = (GridView) detail.findViewById(R.id.logImgList);
		assertEquals(1, images.getAdapter().getCount());
		images.performItemClick(null, 0, 0);
		Intent full = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImgActivity.class.getName(), full.getComponent().getClassName());
		// The full-size viewer gets the image address unchanged as imgPath.
		assertEquals(img, full.getStringExtra("imgPath"));

		// Turned, the screen is made again from its intent while the first is not finished; the
		// image shows once.
		final Activity turned = Robolectric.buildActivity(ShipLogDetailActivity_.class, detail.getIntent()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(turned, R.id.txtContext).equals("舱盖已打开");
			}
		});
		assertEquals(1, ((GridView) turned.findViewById(R.id.logImgList)).getAdapter().getCount());
	}

	@Test
	public void aPositionEntryOnTheMap() throws Exception {
		Award w = award("13970000111", "13970000112");
		// Adds a position with longitude 118.78, latitude 32.05, speed 8.5 and heading 90; it
		// becomes the waybill's newest entry.
		MessageApi.addPosition(server().store, w.shipId, "118.78", "32.05", "8.5", "90");
		final Activity detail = newestEntry(follow(loginFromHome("13970000112", "secret2"), true));
		final BaiduMap map = ((MapView) detail.findViewById(R.id.mMapView)).getMap();
		// The info window appears only after the map has loaded, so the test waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getInfoWindow() != null;
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.logMap).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.logMessage).getVisibility());
		// LatLng takes latitude first, so the marker sits at 32.05, 118.78.
		assertEquals(new LatLng(32.05, 118.78), map.getMarkers().get(0).getPosition());
		// The position time in the info window is the entry's createtime, formatted the same way
		// as in the message view.
		String created = AddLogTest.lastLog(w.waybillId).getString("createtime");
		assertEquals("船舶名称:江海0112号\n航速:8.5\n航首向:90\n位置时间:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(created) * 1000)),
				((TextView) map.getInfoWindow().getView()).getText().toString());
	}
}
