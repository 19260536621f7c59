/*
 * Robolectric tests of the home screen, run against the in-process backend that `HomeBase` reaches
 * through `server()`. Each test seeds the store for its own mobile number, opens home with
 * `home()`, taps views, and compares the Intent a tap starts (via `target`) with the expected
 * screen class, or reads the dialog it shows. The tests share the store settings and the static
 * `StaticValues.isUpdate` flag. `homeWithVersion` puts `latest_version` back to "1" and `must`
 * back to "0" afterwards, so other tests start with no update pending.
 */
package com.lanvenix.org.jht_app_android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.GoodsOrShipActivity_;
import com.lanvenix.org.jht_app_android.activity.MyMenuActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.ReleaseGoodsActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainTianqActivity_;
import com.lanvenix.org.jht_app_android.activity.main.ZiXunActivity_;
import com.lanvenix.org.jht_app_android.activity.main.ZiXunInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyBidActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyMessageActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity_;
import com.lanvenix.org.jht_app_android.activity.order.MyShipOrderListActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipownerActivity_;
import com.lanvenix.org.jht_app_android.utils.StaticValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.GoodsApi;

/** The home hub, the update check, port weather and the info lists. */
public class HomeTest extends HomeBase {

	/**
	 * Grid cells are addressed by tag. Tags 0 to 4 sit on the first grid, tag 5 swaps in the
	 * second grid, and tags 6 to 11 sit on the second grid. The user gets a ship before home
	 * opens.
	 */
	@Test
	public void homeHubOpensItsScreens() throws Exception {
		ship(verified("13960000001"), "皖货001");
		MainJhtActivity_ main = home("13960000001");
		Class<?>[] grid1 = { MyCJOrderActivity_.class, MyBidActivity_.class, MyGoodsListActivity_.class,
				MyShipListActivity_.class, MyMessageActivity_.class };
		// The loop index is the tag, so the order of `grid1` must follow tags 0 to 4.
		for (int tag = 0; tag < grid1.length; tag++) {
			assertEquals(grid1[tag].getName(), target(tap(grid(main, tag))));
		}
		// 百宝箱 swaps the grids; the last cell swaps them back once the slide is over.
		grid(main, 5).performClick();
		// The swap on tag 5 is checked at once. The swap back on tag 11 needs `waitFor`, because
		// it only completes after the slide.
		assertEquals(View.GONE, main.findViewById(R.id.tableMain).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tableMain2).getVisibility());
		assertEquals(MainTianqActivity_.class.getName(), target(tap(grid(main, 6))));
		assertEquals(ZiXunActivity_.class.getName(), target(tap(grid(main, 7))));
		grid(main, 11).performClick();
		waitFor(() -> main.findViewById(R.id.tableMain).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.tableMain2).getVisibility());
		Intent goods = tap(main.findViewById(R.id.zhaoh));
		assertEquals(GoodsOrShipActivity_.class.getName(), target(goods));
		// The default of -1 makes a missing `tab` extra fail. Goods open tab 0 and ships open tab
		// 1.
		assertEquals(0, goods.getIntExtra("tab", -1));
		assertEquals(1, tap(main.findViewById(R.id.zhaoc)).getIntExtra("tab", -1));
		assertEquals(MyShipOrderListActivity_.class.getName(), target(tap(main.findViewById(R.id.imgTxtBl))));
		assertEquals(MyMenuActivity_.class.getName(), target(tap(main.findViewById(R.id.imgTxtBr))));
		// The centre button, with its word, opens the publish panel; its buttons open the publish screens.
		assertEquals("发布", ((TextView) ((ViewGroup) main.findViewById(R.id.imgViewBc).getParent()).getChildAt(1)).getText().toString());
		main.findViewById(R.id.imgViewBc).performClick();
		// Idling the main looper for a second runs the panel's delayed steps before the visibility
		// checks read them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainRelative).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imgViewBc).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tyTxt).getVisibility());
		assertEquals(ReleaseGoodsActivity_.class.getName(), target(tap(main.findViewById(R.id.mainFh))));
		assertEquals(ReleaseShipActivity_.class.getName(), target(tap(main.findViewById(R.id.mainFc))));
		main.findViewById(R.id.mainBak).performClick();
		// Closing the panel also needs the looper run on, before the panel is gone and the centre
		// button is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, main.findViewById(R.id.mainRelative).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgViewBc).getVisibility());
	}

	/** Taps the view and returns the text of the dialog it brings up. */
	private static String dialogOf(View v) throws Exception {
		// The count is taken before the click, so the wait detects a new dialog even when earlier
		// ones are still in the shown list.
		int shown = ShadowDialog.getShownDialogs().size();
		v.performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = (TextView) d.findViewById(R.id.dialogtext);
		// Two dialog layouts are handled. The text is read from `dialogtext` if present, otherwise
		// from `messageView`.
		return (t != null ? t : (TextView) d.findViewById(R.id.messageView)).getText().toString();
	}

	@Test
	public void publishPanelAsksForWhatTheUserLacks() throws Exception {
		// The same home activity is reused for the whole test, so each tap must read the user's
		// current state. The states run: unverified, verification pending, approved but without a
		// ship.
		String id = newUser("13960000002", "secret1").getString("id");
		MainJhtActivity_ main = home("13960000002");
		assertEquals("使用此功能需要实名认证，您需要认证吗", dialogOf(main.findViewById(R.id.mainFh)));
		// The confirm button of the newest dialog leads to the verification screen.
		assertEquals(AtteGoodsOwnerActivity_.class.getName(), target(tap(ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn))));
		// Verification is submitted through the API, with the two uploaded image paths joined by
		// "|".
		api("person_auth", id, "name", "张三", "mobile", "13960000002", "card", "320101198001010002", "cardimg",
				img("id1") + "|" + img("id2"));
		assertEquals("您的实名认证正在审核中...请耐心等待..", dialogOf(main.findViewById(R.id.mainFh)));
		// Approval is made directly in the store, with no screen involved.
		GoodsApi.approveAuth(server().store, id);
		assertEquals("使用此功能需要添加船舶，您需要添加吗", dialogOf(main.findViewById(R.id.mainFc)));
		assertEquals(ReleaseShipownerActivity_.class.getName(), target(tap(ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn))));
	}

	/** Starts home in a new process, with the server's latest version set so for the start. */
	private static ActivityController<MainJhtActivity_> homeWithVersion(String latest, String must) throws Exception {
		// The flag is raised before setup. The wait after setup returns once it reads true, which
		// also covers a start that clears it while the check runs.
		StaticValues.isUpdate = true;
		try {
			server().store.setSetting("latest_version", latest);
			server().store.setSetting("must", must);
			ActivityController<MainJhtActivity_> home = Robolectric.buildActivity(MainJhtActivity_.class).setup();
			waitFor(() -> StaticValues.isUpdate);
			return home;
		} finally {
			server().store.setSetting("latest_version", "1");
			server().store.setSetting("must", "0");
		}
	}

	@Test
	public void updateCheckOffersANewerVersionOnly() throws Exception {
		// The saved file becomes the download `url` for the offer.
		String apk = server().store.saveFile("jht.apk", "PK-apk".getBytes("UTF-8"));
		server().store.setSetting("url", apk);
		// An equal version ("1") must show no dialog. The null check relies on no dialog having
		// been shown earlier in this test.
		homeWithVersion("1", "0");
		assertNull(ShadowDialog.getLatestDialog());
		homeWithVersion("2", "0");
		server().store.setSetting("url", "");
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		// The dialog reports a size of 0.
		assertEquals("有新版本可以更新，大小：0", shadowOf(offer).getMessage().toString());
		assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		drain();
		// The positive button begins the download and install.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array holds the intent, because the lambda can only assign into an
		// effectively final holder.
		Intent[] install = new Intent[1];
		// The wait polls the started activities until one appears, which is the installer's view
		// intent for the APK MIME type.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	@Test
	public void aRequiredUpdateCannotBePutOff() throws Exception {
		// With `must` "1" the message gains a closing clause, the dialog cannot be cancelled, and
		// the put-off button is not shown.
		homeWithVersion("3", "1");
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本可以更新，大小：0。此版本必须更新后才能继续使用", shadowOf(offer).getMessage().toString());
		assertFalse(shadowOf(offer).isCancelable());
		// Checking "not VISIBLE" accepts both INVISIBLE and GONE.
		assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
	}

	/** Waits for n weather rows; returns the list. */
	private static ListView weather(Activity tianq, int n) throws Exception {
		ListView list = (ListView) tianq.findViewById(R.id.listView);
		// The wait is for exactly n rows. `populateItems` then lays the rows out so that
		// `getChildAt` returns row views.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		shadowOf(list).populateItems();
		return list;
	}

	private static String cell(ListView list, int row, int id) {
		// This only works after `weather` has populated the list, since `getChildAt` is otherwise
		// empty.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void portWeatherForAllPortsThenOnePickedPort() throws Exception {
		// Weather is tag 6 on the second grid. It first lists one row per port in the `port`
		// table, with 南京 first.
		MainJhtActivity_ main = home("13960000003");
		grid(main, 5).performClick();
		Activity tianq = open(tap(grid(main, 6)));
		int n = server().store.table("port").size();
		assertEquals("南京", cell(weather(tianq, n), 0, R.id.txtPort));
		// The port field opens the picker, and its result is later handed back to the weather
		// screen.
		Intent pick = tap(tianq.findViewById(R.id.txtEdit));
		Activity harbor = open(pick);
		ListView ports = ((PullToRefreshListView) harbor.findViewById(R.id.harbor_list_view)).getRefreshableView();
		// The row whose `gk` is 武汉 is tapped, which must close the picker.
		tapRow(ports, find(ports, "gk", "武汉"));
		assertTrue(harbor.isFinishing());
		// Delivers the picker's result to the weather screen, which then narrows the list to that
		// port.
		result(tianq, pick, harbor);
		assertEquals("武汉", text(tianq, R.id.txtEdit));
		ListView list = weather(tianq, 1);
		// The weather record with port id "2" supplies the expected cells for 武汉.
		JSONObject w = server().store.findOne("weather", "port_id", "2");
		assertEquals("武汉", cell(list, 0, R.id.txtPort));
		assertEquals(w.getString("weather"), cell(list, 0, R.id.txtWeather));
		assertEquals(w.getString("temperature"), cell(list, 0, R.id.txtTemp));
		assertEquals(w.getString("wind"), cell(list, 0, R.id.txtWind));
		// 清空 brings every port back.
		click(tianq, R.id.btn_changyong);
		assertEquals("", text(tianq, R.id.txtEdit));
		// After clearing, the list goes back to all n ports.
		weather(tianq, n);
	}

	@Test
	public void infoListsPageOnAndOpenAnItem() throws Exception {
		MainJhtActivity_ main = home("13960000005");
		grid(main, 5).performClick();
		// 水位, 安全预警 and 航线 show their articles.
		int[] tags = { 7, 8, 10 };
		// Tag i maps to box type i+2. Tag 7 shows type "2", tag 8 shows "3" and tag 10 shows "4".
		// The row count must equal the store's count for that type.
		for (int i = 0; i < tags.length; i++) {
			PullToRefreshListView z = (PullToRefreshListView) open(tap(grid(main, tags[i]))).findViewById(R.id.listView);
			rows(z, server().store.find("box", "types", "" + (i + 2)).size());
			// The first row's id is looked up in the store, proving the list holds that type only.
			assertEquals("" + (i + 2), server().store.get("box", row(z, 0).get("id").toString()).getString("types"));
		}
		// Tag 9 is the news list, which shows box type "1".
		Activity news = open(tap(grid(main, 9)));
		PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.listView);
		Set<String> all = new HashSet<String>();
		for (JSONObject a : server().store.find("box", "types", "1")) {
			all.add(a.getString("id"));
		}
		// More than 10 items are needed, so that a second page exists.
		assertTrue(all.size() > 10);
		// The first page holds 10 rows. A pull up must then load the rest, with every id appearing
		// once.
		rows(list, 10);
		pullUp(list);
		rows(list, all.size());
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < all.size(); i++) {
			shown.add(row(list, i).get("id").toString());
		}
		assertEquals(all, shown);
		// A pull down refreshes the list back to its first page of 10.
		pullDownAndScroll(list);
		rows(list, 10);
		Map<String, Object> third = row(list, 2);
		// Stale started activities are drained first, so the intent read after the tap is the one
		// this row starts.
		drain();
		tapRow(list, 2);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ZiXunInfoActivity_.class.getName(), target(intent));
		assertEquals("资讯详情", intent.getStringExtra("title"));
		Activity item = open(intent);
		JSONObject a = server().store.get("box", third.get("id").toString());
		// The screen is loaded once its title matches the article. The contents go into the
		// WebView through `loadDataWithBaseURL`.
		waitFor(() -> a.getString("title").equals(text(item, R.id.titleView)));
		assertEquals(a.getString("contents"), shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
	}
}
