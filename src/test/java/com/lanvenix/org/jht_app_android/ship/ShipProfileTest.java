/*
 * Checks what a ship's profile, reached from an offer's first ship name, loads from the server,
 * and how its voyage report reaches the bundled HTML page. profile() is shared with ShipOfferTest
 * and treats the report button becoming visible as the sign that loading is done. The report side
 * works in two stages: loaded() plays the page's finish callback, and handed() pulls the JSON the
 * activity then pushes through javascript:loadData(...,true). The page's rows call back through
 * the "demo" JavaScript interface. They either open one voyage's report or, via the login screen,
 * an order's tracking.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.MyShipViewInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.OrderShipFllowActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipReportFormActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ShipReportFormActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import backend.ShipApi;

/** A ship's profile and its voyage report, from a ship offer's ship names. */
public class ShipProfileTest extends ShipBase {

	/** The profile of the offer's first ship, once loaded. */
	static Activity profile(Activity main, String offer) throws Exception {
		Activity p = tapShip(openOffer(main, offer), 0);
		assertTrue(p instanceof MyShipViewInfoActivity_);
		waitFor(() -> p.findViewById(R.id.btnHctj).getVisibility() == View.VISIBLE);
		return p;
	}

	@Test
	public void aShipsProfileShowsItsParticularsPositionRecordsAndAssessments() throws Exception {
		String owner = verified("13950040001");
		String ship = ship(owner, "长江401");
		// Longitude goes in before latitude: 118.78 and 32.05 come back as the marker's longitude
		// and latitude.
		ShipApi.locate(server().store, ship, "118.78", "32.05", "10", "90");
		// The last argument is the deal's score, which returns as the 4-star rating below. In the
		// report test a score of 5 gives the 5-point average.
		String order = deal(verified("13950040002"), owner, "13950040001", ship, "4");
		Activity p = profile(home("13950040003"), shipOffer(owner, ship, "12000"));
		assertEquals("长江401 " + server().store.get("ship", ship).getString("ship_mmsi") + " 散货船 90 15 8 3000 4",
				texts(p, R.id.ship_name, R.id.mmsi, R.id.shiptype, R.id.shiplength,
						R.id.shipwidth, R.id.shipheight, R.id.dead_weight, R.id.draught));
		assertEquals(1, ((android.widget.LinearLayout) p.findViewById(R.id.mScroll)).getChildCount());
		Marker boat = ((MapView) p.findViewById(R.id.mMapView)).getMap().getMarkers().get(0);
		assertEquals(32.05, boat.getPosition().latitude, 1e-6);
		assertEquals(118.78, boat.getPosition().longitude, 1e-6);
		TableRow record = (TableRow) ((TableLayout) p.findViewById(R.id.working_info)).getChildAt(0);
		assertEquals("订单:" + server().store.get("order", order).getString("format_id"),
				((TextView) record.getChildAt(1)).getText().toString());
		// The record's load of 500 tonnes comes from the deal, the same 500 the assessment lists.
		assertEquals("载重:500吨", ((TextView) record.getChildAt(2)).getText().toString());
		waitFor(() -> p.findViewById(R.id.pingjia).getVisibility() == View.VISIBLE);
		assertEquals(4f, ((RatingBar) p.findViewById(R.id.ratingBar)).getRating(), 0.01);

		click(p, R.id.btnMore);
		ListView all = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The dialog fills asynchronously, and its list holds two entries, of which entry 1 is the
		// one assessment.
		waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
		@SuppressWarnings("unchecked")
		Map<String, Object> assessment = (Map<String, Object>) all.getAdapter().getItem(1);
		assertEquals("船况良好 南京 武汉 500 钢铁", fields(new JSONObject(assessment), "context", "start", "end", "weight",
				"goodsType"));

		// Not the viewer's ship: publishing it and its voyage report stay shut.
		click(p, R.id.goodstoubiao);
		click(p, R.id.btnHctj);
		// Both clicks are checked together, since getNextStartedActivity would return the first
		// intent that either one had started.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** The data the report page was handed by its last javascript:loadData(...). */
	private static JSONObject handed(WebView web) throws Exception {
		// The call is awaited rather than read at once, because it follows the page-finished
		// callback asynchronously. The ",true)" tail is required so that cutting the prefix and
		// that tail leaves exactly the JSON argument; javascript:loadData({...},true) yields
		// {...}, whose content object is returned.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:loadData("));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.endsWith(",true)"));
		return JSON.parseObject(url.substring("javascript:loadData(".length(), url.length() - ",true)".length()))
				.getJSONObject("content");
	}

	/** The page finishes loading in the WebView, which asks for the data. */
	private static WebView loaded(Activity report) {
		WebView web = (WebView) report.findViewById(R.id.webView);
		assertEquals("file:///android_asset/html/data.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView shadow runs no page, so the page-finished callback is fired by
		// hand; without it handed() would never see the loadData call.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	@Test
	public void aShipsVoyageReportIsHandedToTheBundledPage() throws Exception {
		InputStream page = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("html/data.html");
		// The \A delimiter makes the Scanner read the whole asset as one token. The check ties the
		// test to the two names the report relies on: the function the activity calls and the
		// bridge method the page calls.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("function loadData(") && html.contains("demo.clickonAndroid("));

		String owner = verified("13950050001");
		String ship = ship(owner, "长江501");
		String order = deal(verified("13950050002"), owner, "13950050001", ship, "5");
		Activity p = profile(home("13950050001"), shipOffer(owner, ship, "12000"));
		click(p, R.id.btnHctj);
		Activity report = next(p);
		assertTrue(report instanceof ShipReportFormActivity_);
		WebView web = loaded(report);
		JSONObject data = handed(web);
		assertEquals("长江501 航次报表", data.getString("title"));
		JSONArray list = data.getJSONArray("list");
		// List entries are read by fixed position: 1, 3 and 4 are totals for the one deal, and 5
		// is its voyage row.
		assertEquals("累计航次 1次", fields(list.getJSONObject(1), "name", "value"));
		assertEquals("累计运量 500吨", fields(list.getJSONObject(3), "name", "value"));
		assertEquals("平均评分 5分(1条)", fields(list.getJSONObject(4), "name", "value"));

		// The page's voyage row calls back with its menuCode: that voyage's report opens.
		JSONObject voyage = list.getJSONObject(5);
		ShipReportFormActivity.DemoJavaScriptInterface demo =
				(ShipReportFormActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo");
		demo.clickonAndroid(voyage.getString("menuCode"), "", voyage.getString("name"));
		// idle() drains the main looper, so whatever the bridge call scheduled has run before
		// next() looks for the started report.
		idle();
		Activity one = next(report);
		assertEquals(voyage.getString("menuCode"), one.getIntent().getStringExtra("urlCode"));
		WebView oneWeb = loaded(one);
		JSONObject detail = handed(oneWeb);
		assertTrue(detail.getString("title").startsWith("长江501 航次 "));
		JSONArray rows = detail.getJSONArray("list");
		JSONObject track = rows.getJSONObject(rows.size() - 1);
		assertEquals("物流跟踪", track.getString("name"));

		// A row with menuParams opens what it names as a push does, through the login screen
		// (which passes a logged-in user on): the order's tracking.
		((ShipReportFormActivity.DemoJavaScriptInterface) shadowOf(oneWeb).getJavascriptInterface("demo"))
				.clickonAndroid("", track.getString("menuParams"), "物流跟踪");
		idle();
		// The tracking screen is not started from the report itself: the login screen comes first.
		// The tracking intent, carrying the order id as "id", is then read from the application.
		assertTrue(next(one) instanceof com.lanvenix.org.jht_app_android.activity.LoginActivity_);
		android.content.Intent follow = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderShipFllowActivity_.class.getName(), follow.getComponent().getClassName());
		assertEquals(order, follow.getStringExtra("id"));
	}
}
