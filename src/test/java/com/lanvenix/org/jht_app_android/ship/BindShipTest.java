/*
 * Robolectric tests of the ship-binding form, reached from the ship manager, from the publish-ship
 * gate on home and from the dispatch screen. form clears the activity's static picture lists and
 * waits until the form is ready, and fill enters one valid set of fields. Each test then submits
 * and checks either the stored ship record or the refusal shown as a toast.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyPaiChuan_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipownerActivity;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipownerActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipManager_;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Bind a ship for review from the "add ship" entries. */
public class BindShipTest extends ShipBase {

	/** The bind form the activity started, once its real-name check has answered. */
	static Activity form(Activity from) throws Exception {
		// mDataList and YYZDataList are static, so pictures picked in an earlier test would carry
		// into this form. Clearing them before the form is built starts it empty.
		ReleaseShipownerActivity.mDataList.clear();
		ReleaseShipownerActivity.YYZDataList.clear();
		Activity form = started(from);
		assertTrue(form instanceof ReleaseShipownerActivity_);
		// The button's label is used as the readiness signal, so the form is not filled while the
		// check is pending.
		waitFor(() -> text(form, R.id.operation).equals("下一步"));
		return form;
	}

	/** The text fields, and a ship type and owner relation picked in their dropdowns. */
	static void fill(Activity f, String mmsi) {
		int[] ids = {R.id.shipName, R.id.shipEnName, R.id.goodsHh, R.id.shipMMSI, R.id.shipKCZZH, R.id.shipCCCK,
				R.id.shipWidth, R.id.shipChiShui, R.id.shipgao, R.id.shipRegion, R.id.shipContent};
		// The name is 长江 plus the MMSI from index 7, so 413950201 gives 长江01. Each test uses its
		// own MMSI so that ships don't collide in the store.
		String[] values = {"长江" + mmsi.substring(7), "CHANGJIANG", "BXYZ", mmsi, "3000", "90", "15", "4", "8", "江苏", "干散货"};
		for (int i = 0; i < ids.length; i++) {
			type(f, ids[i], values[i]);
		}
		for (int id : new int[] {R.id.shipType, R.id.shipOwnerType}) {
			AutoCompleteTextView v = (AutoCompleteTextView) f.findViewById(id);
			// Setting the text alone chooses nothing. Calling the listener with position 1 makes
			// the form record the pick, which is what gets stored (ship_type 20 and
			// ship_owner_type 2 in the first test).
			v.setText(v.getAdapter().getItem(1).toString());
			v.getOnItemClickListener().onItemClick(null, null, 1, 1);
		}
	}

	@Test
	public void bindAShipFromMyShips() throws Exception {
		String me = verified("13950020001");
		// Row 2 of my menu opens the ship manager.
		Activity manager = menuRow(home("13950020001"), 2);
		assertTrue(manager instanceof ShipManager_);
		click(manager, R.id.addShip);
		Activity f = form(manager);
		fill(f, "413950201");
		// Two ship photos and one licence. The stored lists are joined by "|", which is what the
		// split counts below check.
		album(f, R.id.shipImgList, 60, picked("ship-a"), picked("ship-b"));
		album(f, R.id.shipOprateLicence, 70, picked("licence-a"));
		click(f, R.id.operation);
		toast("保存成功,请等待后台审核..");
		assertTrue(f.isFinishing());
		JSONObject ship = server().store.findOne("ship", "ship_mmsi", "413950201");
		// fields joins the seven stored values with spaces; ship_height 8 is the shipgao value
		// typed in fill.
		assertEquals(me + " 1 长江01 20 2 江苏 8", fields(ship, "userid", "status", "ship_name", "ship_type",
				"ship_owner_type", "ship_regison", "ship_height"));
		assertEquals(2, ship.getString("ship_img_list").split("\\|").length);
		assertEquals(1, ship.getString("ship_oprate_licence").split("\\|").length);
		assertTrue(ship.getString("head_img").startsWith("http://127.0.0.1:8765/files/"));
		// After a save the static list is empty again, so the next form starts clean.
		assertTrue(ReleaseShipownerActivity.mDataList.isEmpty());
	}

	@Test
	public void theGateAndDispatchOpenTheFormAndItsRefusalsShow() throws Exception {
		verified("13950020002");
		MainJhtActivity_ main = home("13950020002");
		// Real name passed, no ship: the publish-ship gate offers to add one.
		Dialog gate = tapForDialog(main, R.id.mainFc);
		assertEquals("使用此功能需要添加船舶，您需要添加吗", dialogText(R.id.dialogtext));
		// finish_btn accepts the gate's offer, which starts the form.
		gate.findViewById(R.id.finish_btn).performClick();
		Activity f = form(main);
		fill(f, "413950202");
		// No ship photo: refused with a message instead of a crash.
		click(f, R.id.operation);
		// lastToast reads at once: this refusal is already showing right after the click, with no
		// server answer to wait for.
		assertEquals("请上传船舶图片", lastToast());
		// A ship with that MMSI is already under review: the server's refusal is shown.
		api("bind_ship", uid("13950020001"), "ship_name", "他船", "ship_ename", "OTHER", "ship_mmsi", "413950299",
				"ship_type", "20", "ship_zzl", "3000", "ship_length", "90", "ship_chishui", "4", "ship_width", "15",
				"ship_regison", "江苏", "ship_owner_type", "1", "ship_img_list", img("other"));
		// Another user has already bound this MMSI through the API. The form is switched to it and
		// given a photo, so only the server's check can refuse it.
		type(f, R.id.shipMMSI, "413950299");
		album(f, R.id.shipImgList, 60, picked("ship-c"));
		click(f, R.id.operation);
		toast("该MMSI的船舶已绑定或正在审核");
		// On refusal the form stays open and the store still holds just the other user's ship.
		assertFalse(f.isFinishing());
		assertEquals(1, server().store.find("ship", "ship_mmsi", "413950299").size());

		// Dispatching ships to an order offers "add ship" too.
		Activity paiChuan = Robolectric.buildActivity(MyPaiChuan_.class,
				new Intent(main, MyPaiChuan_.class).putExtra("orderId", "1")).setup().get();
		// The dispatch screen is built directly with order id "1". Only its add-ship button is
		// exercised.
		click(paiChuan, R.id.addShip);
		assertTrue(next(paiChuan) instanceof ReleaseShipownerActivity_);
	}
}
