/*
 * Walks the three-step wizard that records an order made outside bidding, either as carrier (承运)
 * or as shipper (托运), from the order list's "+" menu to the order saved in the test server.
 * Robolectric starts no further activity, so the helpers answer the port picker, the goods type
 * dialog and the camera by hand. create chains add, stepOne, a contact choice for step two and the
 * prefilled step three. Each finished order reopens the order list, so create returns the new list
 * and callers must go on with that instance. Assertions read the order back through latestOrder.
 */
package com.lanvenix.org.jht_app_android.mytwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.HarborActivity_;
import com.lanvenix.org.jht_app_android.activity.dialog.DialogActivity;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.order.MyCorderOne_;
import com.lanvenix.org.jht_app_android.activity.my.order.MyCorderThree_;
import com.lanvenix.org.jht_app_android.activity.my.order.MyCorderTwo_;
import com.lanvenix.org.jht_app_android.activity.my.tyorder.MyTorderOne_;
import com.lanvenix.org.jht_app_android.activity.my.tyorder.MyTorderThree_;
import com.lanvenix.org.jht_app_android.activity.my.tyorder.MyTorderTwo_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.view.OrderTextItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.function.Consumer;

/** Orders outside bidding, 承运 and 托运, in three steps. */
public class FreeOrderTest extends RecordsBase {

	/**
	 * The screens of steps one to three for each kind of order, in order: add opens index 0, and
	 * create steps through 1 and 2.
	 */
	static final Class<?>[] CARRIER = {MyCorderOne_.class, MyCorderTwo_.class, MyCorderThree_.class};
	static final Class<?>[] SHIPPER = {MyTorderOne_.class, MyTorderTwo_.class, MyTorderThree_.class};

	/** A verified user with a ship, allowed to make orders outside bidding; logged in, my orders open. */
	MyCJOrderActivity_ myOrders(String mobile) throws Exception {
		String a = verified(mobile, PWD);
		ship(a, "戊轮", "ship_zzl", "1000");
		// is_free is set in the stored user config before login, so the config the app takes at
		// login already allows orders outside bidding.
		server().store.get("user", a).getJSONObject("user_config").put("is_free", "1");
		final MainJhtActivity_ main = loginFromHome(mobile, PWD);
		// Login caches user_config and sport in the local database asynchronously. The wait makes
		// sure both are stored before the order screens open.
		waitFor(() -> DBHelper.getInstance(main).getModekeyList("user_config").size() > 0
				&& DBHelper.getInstance(main).getModekeyList("sport").size() > 0);
		grid(main, 0);
		return started(MyCJOrderActivity_.class).get();
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void refused(Activity a, int id, String message) {
		// Resetting first makes the assertion see only a toast raised by this click. Otherwise an
		// equal toast left over from an earlier step would let a silent click pass.
		ShadowToast.reset();
		click(a, id);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T step(Class<?> c) throws Exception {
		// The cast is unchecked, so a caller whose expected type does not match the class gets a
		// ClassCastException at its own assignment.
		return (T) started((Class<Activity>) c).get();
	}

	/** The list's "+", then 承运 (0) or 托运 (1): step one. */
	static Activity add(Activity list, int item, Class<?>[] steps) throws Exception {
		// item picks the menu row, 0 for 承运 and 1 for 托运, and steps must be the matching class
		// array.
		click(list, R.id.operation);
		DialogActivity menu = started(DialogActivity.class).get();
		((LinearLayout) menu.findViewById(R.id.main_dialog_layout)).getChildAt(item).performClick();
		return step(steps[0]);
	}

	/**
	 * Tomorrow, written as the field's date picker writes it ("yyyy-M-d"). The picker can't be
	 * opened here: with the app's theme (Theme.Light) it is the spinner DatePicker whose legacy
	 * CalendarView throws on setMinDate(now), since today's midnight precedes now.
	 */
	static void date(Activity one) {
		// Calendar.MONTH counts from 0, hence the +1 below. Nothing is zero-padded, so the fifth
		// of March is written as year-3-5.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		set(one, R.id.goods_load_date, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE));
	}

	/** Picks a port in the port list opened from the field, as its result comes back. */
	static void port(Activity one, int id, String name) {
		click(one, id);
		// The port list is started for a result, which Robolectric only records. So the list is
		// built here from the recorded intent, and its result is handed back by hand.
		ShadowActivity.IntentForResult started = shadowOf(one).getNextStartedActivityForResult();
		Activity harbor = Robolectric.buildActivity(HarborActivity_.class, started.intent).setup().get();
		ListView list = ((PullToRefreshListView) harbor.findViewById(R.id.harbor_list_view)).getRefreshableView();
		// Position 0 is the pull list's header. Rows with an empty uid are passed over even when
		// the name matches, and the first real match is clicked with its own built view. If
		// nothing matches, no row is clicked and the port list's result goes back as it stands.
		for (int p = 1; p < list.getCount(); p++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(p);
			if (row != null && name.equals(row.get("name")) && !"".equals(row.get("uid"))) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
				break;
			}
		}
		shadowOf(one).callOnActivityResult(started.requestCode, shadowOf(harbor).getResultCode(),
				shadowOf(harbor).getResultIntent());
	}

	static void goodsType(Activity one) {
		click(one, R.id.goodsType);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 0, 0);
	}

	/** A photo taken with the camera from the image grid's add cell. */
	static void photo(Activity one) throws Exception {
		GridView grid = (GridView) one.findViewById(R.id.gridview);
		// The add cell is the grid's last item. It opens a popup whose camera entry starts the
		// capture for a result.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(one).getNextStartedActivityForResult();
		// The app names the output file in EXTRA_OUTPUT. Writing bytes to that path makes the file
		// exist before the result arrives, and that result carries no data, so the image must come
		// from the file.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream f = new FileOutputStream(new File(out.getPath()))) {
			f.write("photo".getBytes("UTF-8"));
		}
		shadowOf(one).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
	}

	static void stepOne(Activity one) throws Exception {
		// Fills every required field of step one with valid values: 800 t, the 南京 to 武汉 route, and
		// a price of 60 that the server stores as 6000. Step one also needs a photo.
		date(one);
		set(one, R.id.load_date_float, "2");
		set(one, R.id.goodsWeight, "800");
		port(one, R.id.goodsStartPort, "南京");
		port(one, R.id.goodsEndtPort, "武汉");
		goodsType(one);
		set(one, R.id.goodsRequirement, "60");
		set(one, R.id.goodsValidityPeriod, "3");
		set(one, R.id.goodsInfo, "钢材");
		photo(one);
	}

	/** A new contact entered in step two. */
	static Consumer<Activity> newContact(final String name, final String mobile) {
		return two -> {
			// btn_other opens the form for someone not yet in the contact history. finish adds
			// that person only if the phone number passes its check.
			click(two, R.id.btn_other);
			set(two, R.id.add_txt_name, name);
			set(two, R.id.add_txt_phone, mobile);
			click(two, R.id.finish_btn);
		};
	}

	/** Steps one to three with my details as the bidder; the order list opened after. */
	static MyCJOrderActivity_ create(Activity list, int item, Class<?>[] steps, Consumer<Activity> contact)
			throws Exception {
		// Each step's operation button moves on to the next screen. Step three is prefilled with
		// my details, and its edit_phone is filled asynchronously, hence the wait before
		// submitting.
		Activity one = add(list, item, steps);
		stepOne(one);
		click(one, R.id.operation);
		Activity two = step(steps[1]);
		contact.accept(two);
		click(two, R.id.operation);
		final Activity three = step(steps[2]);
		waitFor(() -> text(three, R.id.edit_phone).length() > 0);
		click(three, R.id.operation);
		waitToast("添加订单成功");
		return started(MyCJOrderActivity_.class).get();
	}

	static JSONObject latestOrder() {
		// Takes the last row of the table as the newest order. On an empty table, get(-1) throws.
		java.util.List<JSONObject> all = server().store.table("order");
		return all.get(all.size() - 1);
	}

	/** The list shows the order in its first row (each order lands on the tab of my side). */
	static void shows(MyCJOrderActivity_ list, final JSONObject order) throws Exception {
		final ListView rows = list(list, R.id.orderlist_view);
		// Only the end of takeTxtId is compared with format_id, so any text the row puts before
		// the number is ignored.
		waitFor(() -> rows(rows) > 0
				&& text(row(rows, 0), R.id.takeTxtId).endsWith(order.getString("format_id")));
	}

	@Test
	public void carrierAndShipperOrdersInThreeStepsLandOnMySideOfTheList() throws Exception {
		// The other side is registered before the order is made. So the contact's mobile matches
		// that user, who becomes uid_a of the carrier order and uid_b of the shipper order.
		String b = newUser(mobile(6, 2), PWD).getString("id");
		MyCJOrderActivity_ list = myOrders(mobile(6, 1));
		String me = server().store.userByMobile(mobile(6, 1)).getString("id");
		list = create(list, 0, CARRIER, newContact("李四", mobile(6, 2)));
		JSONObject carrier = latestOrder();
		// A carrier order has free_type "2" and puts me in uid_b; a shipper order has free_type
		// "1" and swaps the sides. The photo is uploaded, so goods_img holds a URL.
		assertEquals("2", carrier.getString("free_type"));
		assertEquals(me, carrier.getString("uid_b"));
		assertEquals(b, carrier.getString("uid_a"));
		assertEquals("李四", carrier.getJSONObject("uid_a_info").getString("bidder_name"));
		assertEquals("800", carrier.getString("goods_hwzl"));
		assertEquals("6000", carrier.getString("goods_price"));
		assertTrue(carrier.getString("goods_img").startsWith("http"));
		assertFalse(carrier.getString("goods_img_list").isEmpty());
		shows(list, carrier);
		list = create(list, 1, SHIPPER, newContact("李四", mobile(6, 2)));
		JSONObject shipper = latestOrder();
		assertEquals("1", shipper.getString("free_type"));
		assertEquals(me, shipper.getString("uid_a"));
		assertEquals(b, shipper.getString("uid_b"));
		shows(list, shipper);
	}

	@Test
	public void eachStepRefusesWhatIsMissingAndTakesMyselfOrAContactFromHistory() throws Exception {
		MyCJOrderActivity_ list = myOrders(mobile(7, 1));
		String me = server().store.userByMobile(mobile(7, 1)).getString("id");
		Activity one = add(list, 0, CARRIER);
		// empty[i] is the message shown while field i is still blank, and fill[i] fills that
		// field. Each loop pass checks one refusal and then fills one field, so step one's
		// validation order must match these arrays.
		String[] empty = {"受载日期", "受载日期浮动时间", "重量(吨)", "装载港", "卸载港", "货种", "单价", "两港时间"};
		Runnable[] fill = {() -> date(one), () -> set(one, R.id.load_date_float, "1"),
				() -> set(one, R.id.goodsWeight, "499"), () -> port(one, R.id.goodsStartPort, "南京"),
				() -> port(one, R.id.goodsEndtPort, "武汉"), () -> goodsType(one),
				() -> set(one, R.id.goodsRequirement, "201"), () -> set(one, R.id.goodsValidityPeriod, "2")};
		for (int i = 0; i < empty.length; i++) {
			refused(one, R.id.operation, empty[i] + "不能为空！");
			fill[i].run();
		}
		// 499 and 201 sit just past the limits of 500 t and 200, and the boundary values 500 and
		// 200 are accepted.
		refused(one, R.id.operation, "货物重量不能小于500吨！");
		set(one, R.id.goodsWeight, "500");
		refused(one, R.id.operation, "单价不能大于200元！");
		set(one, R.id.goodsRequirement, "200");
		refused(one, R.id.operation, "请添加货物图片！");
		photo(one);
		click(one, R.id.operation);
		Activity two = step(MyCorderTwo_.class);
		refused(two, R.id.operation, "请选择联系人！");
		// A five-digit number fails the phone check, so no contact is added and the valid contact
		// below is still needed.
		newContact("王五", "12345").accept(two);
		assertEquals("手机号验证未通过！", ShadowToast.getTextOfLatestToast());
		newContact("王五", mobile(7, 2)).accept(two);
		click(two, R.id.operation);
		final Activity three = step(MyCorderThree_.class);
		waitFor(() -> text(three, R.id.edit_phone).length() > 0);
		// Step three is prefilled with my details. Each required field is emptied in turn to see
		// its refusal, and then put back.
		String phone = text(three, R.id.edit_phone);
		set(three, R.id.edit_name, "");
		refused(three, R.id.operation, "姓名不能为空！");
		set(three, R.id.edit_name, "张三");
		set(three, R.id.edit_phone, "");
		refused(three, R.id.operation, "手机号不能为空！");
		set(three, R.id.edit_phone, phone);
		set(three, R.id.edit_tel, "12");
		// A bad landline is refused, but an empty one is allowed, since the order goes through
		// with edit_tel blank.
		refused(three, R.id.operation, "电话号码验证失败");
		set(three, R.id.edit_tel, "");
		click(three, R.id.operation);
		waitToast("添加订单成功");
		list = started(MyCJOrderActivity_.class).get();
		// The contact entered is now in the history of the next order.
		list = create(list, 0, CARRIER, two2 -> {
			LinearLayout history = (LinearLayout) two2.findViewById(R.id.lishiItems);
			OrderTextItemView row = (OrderTextItemView) history.getChildAt(0);
			// The history's first row is the contact entered in the order just made.
			assertEquals(mobile(7, 2), row.getTxt_phone());
			row.findViewById(R.id.checkLayout).performClick();
		});
		assertEquals("王五", latestOrder().getJSONObject("uid_a_info").getString("bidder_name"));
		// Myself as the other side: I am both sides.
		create(list, 0, CARRIER, two3 -> two3.findViewById(R.id.myInfo).findViewById(R.id.checkLayout).performClick());
		assertEquals(me, latestOrder().getString("uid_a"));
		assertEquals(me, latestOrder().getString("uid_b"));
	}
}
