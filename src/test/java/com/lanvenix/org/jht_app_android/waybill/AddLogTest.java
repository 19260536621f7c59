/*
 * Tests adding logs to a waybill. After an award, the test opens the order's waybill list and uses
 * the add bar in the first row to open an add screen for each log type. The helpers type the
 * content and submit from the title. The test then checks the toast and the newest entry stored on
 * the server: its type, content and author. Another case shows that a user who is not a party to
 * the order, or a request the server drops, leaves the add screen open with its submit usable
 * again.
 */
package com.lanvenix.org.jht_app_android.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddLogActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipAddStatusLogActivity;
import com.lanvenix.org.jht_app_android.entity.ImageItem;
import com.lanvenix.org.jht_app_android.view.ShipAddLogView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Handler;
import backend.MessageApi;
import backend.Request;

/** Text, image and document logs of a waybill, from the order's waybills. */
public class AddLogTest extends WaybillBase {

	/** Opens the row's action icons and taps the one at index. */
	static void action(Activity follow, int index) {
		// Works only on the list's first row. imgD expands the bar's icons, and idling the main
		// looper runs whatever the tap posted before the caller checks for a started activity.
		ListView list = (ListView) follow.findViewById(R.id.list_view);
		ShipAddLogView bar = find(row(list, 0).findViewById(R.id.shipTable), ShipAddLogView.class);
		bar.findViewById(R.id.imgD).performClick();
		ViewGroup icons = (ViewGroup) bar.findViewById(R.id.imgsLayout);
		icons.getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the content and taps the title's submit. */
	static void submit(Activity add, String content) {
		((TextView) add.findViewById(R.id.txtContext)).setText(content);
		// Clearing old toasts means a later read can only return what this submit produced.
		ShadowToast.reset();
		click(add, R.id.operation);
	}

	static String title(Activity a) {
		View bar = a.findViewById(R.id.menuTitle);
		// The title bar's first child holds the screen's title text.
		return ((TextView) ((ViewGroup) bar).getChildAt(0)).getText().toString();
	}

	/** The newest log entry of the waybill on the server. */
	static JSONObject lastLog(String waybillId) {
		// Takes the last entry of the waybill as the newest. An empty result makes get(-1) throw.
		List<JSONObject> logs = server().store.find("log", "waybill_id", waybillId);
		return logs.get(logs.size() - 1);
	}

	static void finished(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void shipOwnerAddsTextImageAndDocumentLogs() throws Exception {
		Award w = award("13970000051", "13970000052");
		final Activity follow = follow(loginFromHome("13970000052", "secret2"), true);
		action(follow, 0);
		// peek leaves the intent queued for next(). It is kept so the add screen's RESULT_OK can
		// be delivered back to the waybill list afterwards.
		Intent started = shadowOf(follow).peekNextStartedActivity();
		Activity add = next(follow);
		assertTrue(add instanceof ShipAddLogActivity_);
		assertEquals("工作日志", title(add));
		assertEquals("提交", text(add, R.id.operation));
		// Content that is only spaces counts as empty and is refused.
		submit(add, "  ");
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		submit(add, "已到锚地待泊");
		waitToast("添加成功");
		finished(add);
		JSONObject text = lastLog(w.waybillId);
		// A text log is stored with target_type "1", an image log with "2" and a document with
		// "4".
		assertEquals("1", text.getString("target_type"));
		assertEquals("text_log", text.getString("log_type"));
		assertEquals("已到锚地待泊", text.getString("content"));
		// Back on the waybills, the new entry is the first of the row's log.
		shadowOf(follow).receiveResult(started, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View row = row((ListView) follow.findViewById(R.id.list_view), 0);
				ShipTxtView first = find(row.findViewById(R.id.shipTable), ShipTxtView.class);
				return text(first, R.id.txtTitle).equals("已到锚地待泊");
			}
		});

		// An image log: a photo picked from the album.
		action(follow, 1);
		// The image icon opens a popup. Choosing Photo starts the album, whose result is faked
		// with one 40x30 JPEG written to the cache.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(follow).getNextStartedActivity();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hold.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ImageItem item = new ImageItem();
		item.sourcePath = photo.getPath();
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		picked.add(item);
		// The album's answer comes back with result code 70 and the picked items in "image_list";
		// the image log screen opens from it.
		shadowOf(follow).receiveResult(album, 70, new Intent().putExtra("image_list", picked));
		Activity image = next(follow);
		// The grid holds one item beyond the picked photos, so one photo gives a count of 2.
		assertEquals(2, ((GridView) image.findViewById(R.id.logImgList)).getAdapter().getCount());
		submit(image, "装货前舱容");
		waitToast("添加成功");
		finished(image);
		JSONObject shot = lastLog(w.waybillId);
		assertEquals("2", shot.getString("target_type"));
		assertEquals("img_log", shot.getString("log_type"));
		// The photo was uploaded, so the stored list holds a server path containing "/files/".
		assertTrue(shot.getString("img_list").contains("/files/"));

		// A document of the waybill.
		action(follow, 3);
		Activity doc = next(follow);
		assertEquals("添加单据", title(doc));
		submit(doc, "提单已签发");
		waitToast("添加成功");
		JSONObject bill = lastLog(w.waybillId);
		assertEquals("4", bill.getString("target_type"));
		assertEquals("evidence_log", bill.getString("log_type"));

		// The status screen opened as a work log submits from its title too.
		ShipAddStatusLogActivity.toIntent(follow, w.waybillId, 0, 40);
		submit(next(follow), "过闸等待");
		waitToast("添加成功");
		assertEquals("过闸等待", lastLog(w.waybillId).getString("content"));
	}

	@Test
	public void goodsOwnerAddsDocumentsToTheOrderAndItsWaybill() throws Exception {
		Award w = award("13970000061", "13970000062");
		Activity detail = orderDetail(loginFromHome("13970000061", "secret1"), false);
		// The order's own log: its add bar offers text, image and document.
		ShipAddLogView orderBar = find(detail.findViewById(R.id.linearListView), ShipAddLogView.class);
		orderBar.findViewById(R.id.imgD).performClick();
		ViewGroup icons = (ViewGroup) orderBar.findViewById(R.id.imgsLayout);
		// The order's own bar has three icons, so the document icon there is index 2, not 3 as on
		// the ship owner's waybill row.
		assertEquals(3, icons.getChildCount());
		icons.getChildAt(2).performClick();
		Activity orderDoc = next(detail);
		assertEquals("添加单据", title(orderDoc));
		submit(orderDoc, "运输合同");
		waitToast("添加成功");
		List<JSONObject> orderLog = server().store.find("log", "order_id", w.orderId);
		JSONObject contract = orderLog.get(orderLog.size() - 1);
		// An order-level log is stored with an empty waybill_id.
		assertEquals("", contract.getString("waybill_id"));
		assertEquals("运输合同", contract.getString("content"));
		assertEquals("4", contract.getString("target_type"));

		// A waybill's document, from the order's waybills.
		Activity follow = follow(detail);
		action(follow, 2);
		Activity doc = next(follow);
		assertEquals("添加单据", title(doc));
		submit(doc, "货物交接单");
		waitToast("添加成功");
		JSONObject entry = lastLog(w.waybillId);
		// The entry is stored under the goods owner who added it.
		assertEquals(w.goodsOwner, entry.getString("userid"));
		assertEquals("4", entry.getString("target_type"));
	}

	@Test
	public void aRefusedOrFailedLogGivesTheSubmitBack() throws Exception {
		Award w = award("13970000071", "13970000072");
		// A third user related to the order (type "1") may open its waybills but is refused when
		// adding a log.
		newUser("13970000073", "secret3");
		api("add_order_relation", w.goodsOwner, "order_id", w.orderId, "user_name", "收货人", "mobile", "13970000073",
				"types", "1", "description", "");
		Activity follow = followRelated(loginFromHome("13970000073", "secret3"));
		action(follow, 0);
		final Activity add = next(follow);
		submit(add, "我也来记一笔");
		waitToast("只有订单双方可以添加日志");
		// After a refusal the screen stays open and the button reads 提交 again, so it can be
		// pressed a second time.
		assertFalse(add.isFinishing());
		assertEquals("提交", text(add, R.id.operation));
		ShadowToast.reset();
		click(add, R.id.operation);
		waitToast("只有订单双方可以添加日志");
		// Neither refused submit was stored; the count stays at 1.
		assertEquals(1, server().store.find("log", "waybill_id", w.waybillId).size());
		// No answer at all (the server's side drops the connection): the submit comes back too.
		server().on("add_voyage_log", new Handler() {
			public JSONObject handle(Request r) {
				Thread.currentThread().interrupt();
				return BackendServer.ok("");
			}
		});
		// The finally block registers the message handlers again, so the dropped-request handler
		// does not stay in place for later tests.
		try {
			submit(add, "网络断了再记");
			// The HTTP client tries a dropped request five times, 1.5 s apart, before it fails.
			long end = System.currentTimeMillis() + 20000;
			while (!"上传日志网络错误,请稍候...".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals("上传日志网络错误,请稍候...", ShadowToast.getTextOfLatestToast());
			assertEquals("提交", text(add, R.id.operation));
			assertFalse(add.isFinishing());
		} finally {
			MessageApi.register(server());
		}
	}
}
