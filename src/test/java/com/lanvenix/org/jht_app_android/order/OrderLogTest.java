/*
 * Robolectric tests of an order's work log. The first test adds entries from the detail's add-log
 * bar, each through the add screen, and checks both the refreshed list and the log rows in the
 * server's store. The second opens the older detail and its standalone log screen, and checks that
 * no entry appears twice, on first load or after a resume. Results from the add screen reach the
 * detail only through write, which hands them over by hand.
 */
package com.lanvenix.org.jht_app_android.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.order.OrderInfo;
import com.lanvenix.org.jht_app_android.activity.order.OrderLogActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddLogActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipLogDetailActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** An order's work log: listed, opened, and text, photo and document entries added. */
public class OrderLogTest extends OrderTestBase {

	/** Taps the detail's add-log bar open, then its action icon. */
	private static void addLogIcon(Activity info, int icon) {
		// The add-log bar is the first child of the detail's linear list.
		ViewGroup bar = (ViewGroup) ((ViewGroup) info.findViewById(R.id.linearListView)).getChildAt(0);
		ViewGroup icons = (ViewGroup) bar.findViewById(R.id.imgsLayout);
		// The icons show only once the bar is opened, so imgD is tapped only when they are missing
		// or hidden, and a bar already open is left as it is.
		if (icons.getChildCount() == 0 || !icons.isShown()) {
			tap(bar.findViewById(R.id.imgD));
		}
		tap(icons.getChildAt(icon));
	}

	/** Writes the entry on the add-log screen, sends it and hands its result back to the detail. */
	private static void write(Activity info, Activity add, String text) throws Exception {
		((TextView) add.findViewById(R.id.txtContext)).setText(text);
		// Clearing old toasts means the wait below can only be met by this send.
		ShadowToast.reset();
		tap(add.findViewById(R.id.operation));
		waitForToast("添加成功");
		// The add screen's result code goes to the detail together with the intent that started
		// add. receiveResult uses that intent to find the request code for the detail's
		// onActivityResult.
		shadowOf(info).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		idle();
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Before the first load the adapter may still be null, which counts as not there
				// yet.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}

	@Test
	public void addTextPhotoAndDocumentEntriesThenOpenOne() throws Exception {
		String goodsOwner = verified("13970020001", PWD);
		verified("13970020002", PWD);
		String orderId = order(goodsOwner, "13970020002");
		Activity info = openFirstOrder(loginFromHome("13970020002", PWD), false);
		ListView log = (ListView) info.findViewById(R.id.listView);
		// Zero rows with an adapter set means the first, empty load has finished.
		waitFor(rows(log, 0));

		addLogIcon(info, 0);
		Activity add = next(info);
		assertTrue(add instanceof ShipAddLogActivity_);
		write(info, add, "已联系装货港");
		waitFor(rows(log, 1));

		addLogIcon(info, 1);
		// The second icon opens a popup window rather than a screen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(popup.getContentView().findViewById(R.id.item_popupwindows_camera));
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path is the file the app asked the camera to write to.
		String photo = ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// No camera runs, so a black 16 by 16 JPEG is written to that file before the result says
		// OK.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// After the photo, the detail opens the add screen, where the entry is written as the text
		// one was.
		write(info, next(info), "装货现场照片");
		waitFor(rows(log, 2));

		addLogIcon(info, 2);
		add = next(info);
		// The third icon opens the same add screen with 2 as its type extra.
		assertEquals(2, add.getIntent().getIntExtra("type", -1));
		write(info, add, "提单一份");
		waitFor(rows(log, 3));

		// The store keeps the entries in the order they were added: text, photo, document, with
		// target types 1, 2 and 4.
		List<JSONObject> entries = server().store.find("log", "order_id", orderId);
		assertEquals(3, entries.size());
		assertEquals("1", entries.get(0).getString("target_type"));
		assertEquals("2", entries.get(1).getString("target_type"));
		// The photo was uploaded, so its list holds a link into the test server's files.
		assertTrue(entries.get(1).getString("img_list").startsWith("http://127.0.0.1:8765/files/"));
		assertEquals("4", entries.get(2).getString("target_type"));
		// Newest first; an entry opens its detail.
		assertEquals("提单一份", ((TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.txtTitle)).getText());
		// The list shows newest first, so position 2 is the oldest entry, entries.get(0). The
		// clicked view may be null here.
		log.performItemClick(null, 2, 2);
		Intent detail = shadowOf(info).getNextStartedActivity();
		assertEquals(ShipLogDetailActivity_.class.getName(), detail.getComponent().getClassName());
		assertEquals(entries.get(0).getString("id"), detail.getStringExtra("log_id"));
	}

	@Test
	public void theStandaloneLogListsEachEntryOnceAlsoAfterComingBack() throws Exception {
		verified("13970020011", PWD);
		String shipOwner = verified("13970020012", PWD);
		String orderId = carrierOrder(shipOwner, "13970020011");
		api("add_voyage_log", shipOwner, "order_id", orderId, "log_type", "text_log", "content", "船已备妥");
		api("add_voyage_log", shipOwner, "order_id", orderId, "log_type", "text_log", "content", "请按时备货");
		Activity main = loginFromHome("13970020011", PWD);
		// The older detail is started only through its own toIntent.
		OrderInfo.toIntent(main, orderId);
		final Activity older = next(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The order code beginning with DD marks the detail as loaded.
				return text(older, R.id.orderCode).startsWith("DD");
			}
		});
		tap(older.findViewById(R.id.operation));
		Activity logs = next(older);
		assertTrue(logs instanceof OrderLogActivity_);
		assertEquals("订单编号:" + order(orderId).getString("format_id"), text(logs, R.id.txtTitle));
		final ListView list = (ListView) logs.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
		// After two rows appear, a real pause and another idle give a second load time to append
		// duplicates before the count must be exactly 2.
		Thread.sleep(300);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(ShipLogDetailActivity_.class.getName(), shadowOf(logs).getNextStartedActivity().getComponent()
				.getClassName());
		// Coming back reloads the list, and the reload must replace the rows rather than add to
		// them. The same pause lets it finish.
		resume(logs);
		Thread.sleep(300);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: the second entry sent is row 0.
		assertEquals("请按时备货", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitle)).getText());
	}
}
