/*
 * Drives the two-step offer form, fields first and then contact, against the server. newOffer
 * opens the form from the home button, and contact submits step one and waits for the contact
 * phone to be prefilled. edit opens an existing offer from a list row's edit button and waits for
 * its ports to load. The tests save a draft and later publish it, and have a publish refused
 * because the offer was published elsewhere in between. They also check that a fresh form keeps no
 * ship from an earlier "publish this ship" form.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipContactActivity_;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Publish an empty-ship offer, a draft, edit and publish it. */
public class ShipOfferTest extends ShipBase {

	/** Home "发船" for a user with a bound ship: the new-offer form. */
	private static Activity newOffer(Activity main) throws Exception {
		main.findViewById(R.id.mainFc).performClick();
		Activity form = started(main);
		assertTrue(form instanceof ReleaseShipActivity_);
		return form;
	}

	/** Step 1 done: the contact step, once the contact is filled in. */
	private static Activity contact(Activity f) throws Exception {
		click(f, R.id.operation);
		Activity c = next(f);
		assertTrue(c instanceof ReleaseShipContactActivity_);
		waitFor(() -> text(c, R.id.shipPhone).length() > 0);
		return c;
	}

	/** The list's edit button of the offer: the edit form, loaded. */
	private static Activity edit(Activity list, String offer) throws Exception {
		rowView(list, R.id.list_view, "id", offer).findViewById(R.id.btnGodSel).performClick();
		Activity f = next(list);
		waitFor(() -> text(f, R.id.shipKCX).length() > 0);
		return f;
	}

	@Test
	public void publishADraftThenEditAndPublishIt() throws Exception {
		String me = verified("13950060001");
		String first = ship(me, "长江601");
		String second = ship(me, "长江602");
		Activity f = newOffer(home("13950060001"));
		port(f, R.id.shipKCX, "芜湖");
		port(f, R.id.shipYXMD, "九江");
		date(f, R.id.shipKcsj, 3);
		date(f, R.id.shipXYDATE, 2);
		choice(f, R.id.goodsType, 0);
		type(f, R.id.ship_min_price, "120");
		type(f, R.id.ship_max_price, "150");
		type(f, R.id.shipHYCB, "可装钢材");
		click(f, R.id.selectship);
		// The request is peeked, not consumed, before next(f) takes the started selector. That
		// lets answer() hand the selector's result back to the form under that same request.
		Intent request = shadowOf(f).peekNextStartedActivityForResult().intent;
		Activity select = next(f);
		ListView ships = rows(select, R.id.shipmanagerlistview, 2);
		rowView(ships, 1).findViewById(R.id.imageButton).performClick();
		rowView(ships, 0).findViewById(R.id.imageButton).performClick();
		click(select, R.id.querenpaichuan);
		answer(f, request, select);
		assertEquals("长江601,长江602", text(f, R.id.selectship));
		Activity c = contact(f);
		assertEquals("13950060001", text(c, R.id.shipPhone));
		type(c, R.id.shipContact, "张船东");
		click(c, R.id.zancun);
		waitFor(() -> c.isFinishing());
		assertEquals("保存成功", lastToast());
		JSONObject offer = server().store.findOne("ship_offer", "userid", me);
		// Typed prices are stored times 100, so 120 becomes 12000 and 150 becomes 15000. ship_list
		// holds the two ship ids joined by a comma, first then second.
		assertEquals("5 " + first + "," + second + " 4 5 12000 15000 10 " + day(3) + " " + day(2) + " 张船东",
				fields(offer, "status", "ship_list", "ship_kcgk", "ship_yxmdgk", "ship_min_price", "ship_max_price",
						"ship_hwlx", "ship_kcsj", "ship_validtime", "name"));
		assertEquals(2, offer.getString("ship_img_list").split("\\|").length);

		Activity drafts = next(c);
		assertTrue(drafts instanceof MyShipListActivity_);
		// The page after saving is the drafts list, whose type extra carries the same value 5 that
		// the saved draft carries as its status.
		assertEquals("5", drafts.getIntent().getStringExtra("type"));
		Activity e = edit(drafts, offer.getString("id"));
		assertEquals("长江601,长江602 九江 120", texts(e, R.id.selectship, R.id.shipYXMD,
				R.id.ship_min_price));
		type(e, R.id.ship_min_price, "130");
		Activity c2 = contact(e);
		assertEquals("张船东", text(c2, R.id.shipContact));
		click(c2, R.id.fabu_bottm);
		toast("发布成功");
		// Publishing moves the status to 1 and stores the edited minimum of 130 as 13000, using
		// the same factor of 100.
		assertEquals("1 13000", fields(offer, "status", "ship_min_price"));
		assertTrue(next(c2) instanceof MyShipListActivity_);
	}

	@Test
	public void aRefusedPublishShowsWhy() throws Exception {
		String me = verified("13950060002");
		// A draft saved from the user's other phone.
		String offer = api("publish_ship", me, "draft", "1", "ship_kcgk", "1", "ship_kcsj", day(3), "ship_validtime",
				day(2), "ship_img_list", img("o"), "ship_min_price", "10000", "ship_list", ship(me, "长江603"), "name",
				"张船东", "mobile", "13950060002").getString("id");
		Activity list = menuRow(home("13950060002"), 1);
		choice(list, R.id.txtShipSel, 5);
		Activity c = contact(edit(list, offer));
		// Meanwhile the other phone publishes the draft.
		api("set_bid_publish", me, "stype", "2", "id", offer);
		click(c, R.id.fabu_bottm);
		toast("只能修改未发布的船盘");
		assertFalse(c.isFinishing());
	}

	@Test
	public void aNewOfferStartsWithNoShipFromAnEarlierOne() throws Exception {
		String me = verified("13950060003");
		Activity main = home("13950060003");
		Activity profile = ShipProfileTest.profile(main, shipOffer(me, ship(me, "长江604"), "12000"));
		// Here the viewer owns the ship, so the profile's publish button opens a form with it
		// preselected, unlike the stranger's profile in ShipProfileTest.
		click(profile, R.id.goodstoubiao);
		ActivityController<Activity> publishThis = nextController(profile);
		assertEquals("长江604", text(publishThis.get().getWindow().getDecorView(), R.id.selectship));
		// The earlier form is taken through its whole teardown first, so any ship it leaves behind
		// would show in the new form below.
		publishThis.pause().stop().destroy();
		Activity f = newOffer(main);
		assertEquals("", text(f, R.id.selectship));
		click(f, R.id.operation);
		assertEquals("承运船舶不能为空", lastToast());
	}
}
