/*
 * Exercises the berth and weight forms opened from a waybill's bar in ship dynamics. It checks
 * both the server's waybill record and what the redrawn bar shows. waybillBar goes from the main
 * screen to the order row, expands its ship list and waits for the bar. reopened looks the bar up
 * again after a change, because the list is redrawn and the earlier bar instance is not read
 * again. The berth test sets a load berth and time, edits them, then picks and deletes entries
 * from the berth history; the weight test walks through the weight validation before setting the
 * loaded and unloaded weights.
 */
package com.lanvenix.org.jht_app_android.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.bowei.SetBoWeiActivity_;
import com.lanvenix.org.jht_app_android.activity.bowei.SetDunShuActivity;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.view.OrderShipListView;
import com.lanvenix.org.jht_app_android.view.ShipAddLogView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

/** Berth and berthing time, and loaded/unloaded weight, from ship dynamics. */
public class BerthWeightTest extends WaybillBase {

	/** Ship dynamics → the order's waybill row expanded → its berth/weight bar. */
	private ShipAddLogView waybillBar(MainJhtActivity_ main) throws Exception {
		// The order row is read at position 1, so the wait asks for more than one item before
		// reading it.
		final Activity list = dynamics(main);
		final ListView inner = ((PullToRefreshListView) list.findViewById(R.id.orderlist_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return inner.getAdapter() != null && inner.getAdapter().getCount() > 1;
			}
		});
		View order = row(inner, 1);
		OrderShipListView ship = find(order.findViewById(R.id.shipList), OrderShipListView.class);
		// Tapping bidRelative expands the ship's table; the bar appears in it later, hence the
		// wait.
		ship.findViewById(R.id.bidRelative).performClick();
		final View table = ship.findViewById(R.id.shipTable);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(table, ShipAddLogView.class) != null;
			}
		});
		// find is called again rather than reusing a value from inside the Callable, which can
		// only return a Boolean.
		return find(table, ShipAddLogView.class);
	}

	@Test
	public void setTheLoadBerthAndTimeThenPickAndDeleteFromHistory() throws Exception {
		Award w = award("13970000001", "13970000002");
		MainJhtActivity_ main = loginFromHome("13970000002", "secret2");
		ShipAddLogView bar = waybillBar(main);
		bar.findViewById(R.id.zhuangzaibowei).performClick();
		final Activity set = next(main);
		assertTrue(set instanceof SetBoWeiActivity_);
		// With both fields empty, the time message comes first, so time is checked before berth.
		click(set, R.id.operation);
		assertEquals("时间不能为空", ShadowToast.getTextOfLatestToast());
		click(set, R.id.selectboweiDate);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the picker's default writes a date into selectboweiDate; that text is kept to
		// compare with the bar later.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String picked = text(set, R.id.selectboweiDate);
		click(set, R.id.operation);
		assertEquals("泊位不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) set.findViewById(R.id.setbowei)).setText("三号泊位");
		click(set, R.id.operation);
		waitToast("泊位设置成功");
		assertTrue(set.isFinishing());
		assertEquals("三号泊位", waybill(w.waybillId).getString("load_berth"));
		// The form shows the time as "yyyy-M-dd H:mm" and the bar as "yyyy-MM-dd HH:mm". Reparsing
		// pads a one-digit month or hour, so month 3 and hour 7 become 03 and 07.
		String shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-M-dd H:mm").parse(picked));
		// Back in ship dynamics, the waybill's bar shows the berth and its time.
		final ShipAddLogView again = reopened(bar);
		assertEquals("三号泊位", text(again, R.id.qishi_bowei));
		assertEquals(shown, text(again, R.id.qishi_shijian));
		// Once a load berth is set, ll_load_btn is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.ll_load_btn).getVisibility());

		// Again: the form holds the berth and time; a berth picked from the history is saved.
		again.findViewById(R.id.ll_bowei_qishi).performClick();
		final Activity edit = next(main);
		final GridView history = (GridView) edit.findViewById(R.id.boweilishi);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter() != null && history.getAdapter().getCount() == 1;
			}
		});
		assertEquals("三号泊位", text(edit, R.id.setbowei));
		assertEquals(shown, text(edit, R.id.selectboweiDate));
		((TextView) edit.findViewById(R.id.setbowei)).setText("五号泊位");
		ShadowToast.reset();
		click(edit, R.id.operation);
		waitToast("泊位设置成功");
		assertEquals("五号泊位", waybill(w.waybillId).getString("load_berth"));
		// After the second save the history holds both berths in the order they were saved, "三号泊位"
		// at 0 and "五号泊位" at 1.
		reopened(again).findViewById(R.id.zhuangzaibowei).performClick();
		final Activity pick = next(main);
		final GridView chips = (GridView) pick.findViewById(R.id.boweilishi);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chips.getAdapter() != null && chips.getAdapter().getCount() == 2;
			}
		});
		// Tapping a chip copies its name into the berth field.
		chips.performItemClick(null, 0, 0);
		assertEquals("三号泊位", text(pick, R.id.setbowei));
		// Deleting a berth from the history.
		View chip = chips.getAdapter().getView(1, null, chips);
		assertEquals("五号泊位", ((TextView) chip.findViewById(R.id.name)).getText().toString());
		chip.findViewById(R.id.del).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return chips.getAdapter().getCount() == 1;
			}
		});
		// Deleting removes the berth record from the server for the ship owner, leaving only the
		// first berth.
		assertEquals(1, server().store.find("berth", "userid", w.shipOwner).size());
		assertEquals("三号泊位", server().store.find("berth", "userid", w.shipOwner).get(0).getString("name"));
	}

	/** The bar of the same waybill once ship dynamics has redrawn it after a change. */
	private ShipAddLogView reopened(final ShipAddLogView before) throws Exception {
		// Idling first lets the redraw queued by the change run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The bar's context is the ship dynamics activity, so its list can be found again from
		// there.
		final Activity list = (Activity) before.getContext();
		final ListView inner = ((PullToRefreshListView) list.findViewById(R.id.orderlist_view)).getRefreshableView();
		final OrderShipListView ship = find(row(inner, 1).findViewById(R.id.shipList), OrderShipListView.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(ship.findViewById(R.id.shipTable), ShipAddLogView.class) != null;
			}
		});
		return find(ship.findViewById(R.id.shipTable), ShipAddLogView.class);
	}

	@Test
	public void setTheLoadedAndUnloadedWeight() throws Exception {
		Award w = award("13970000011", "13970000012");
		MainJhtActivity_ main = loginFromHome("13970000012", "secret2");
		ShipAddLogView bar = waybillBar(main);
		bar.findViewById(R.id.zhuangzaidunwei).performClick();
		Activity set = next(main);
		assertTrue(set instanceof SetDunShuActivity);
		// The weight field opens empty while no load weight has been set.
		assertEquals("", text(set, R.id.dunshu));
		click(set, R.id.queding);
		assertEquals("请填写有效信息", ShadowToast.getTextOfLatestToast());
		// The decimal field takes a lone ".", which is no number.
		((TextView) set.findViewById(R.id.dunshu)).setText(".");
		ShadowToast.reset();
		click(set, R.id.queding);
		assertEquals("请填写有效信息", ShadowToast.getTextOfLatestToast());
		((TextView) set.findViewById(R.id.dunshu)).setText("499.9");
		click(set, R.id.queding);
		assertEquals("不能低于500吨", ShadowToast.getTextOfLatestToast());
		assertEquals("", waybill(w.waybillId).getString("load_weight"));
		((TextView) set.findViewById(R.id.dunshu)).setText("1750.5");
		click(set, R.id.queding);
		waitToast("设置成功");
		assertTrue(set.isFinishing());
		// The weight is stored as the text typed, "1750.5".
		assertEquals("1750.5", waybill(w.waybillId).getString("load_weight"));
		// Ship dynamics shows the loaded weight in place of the goods weight.
		shadowOf(Looper.getMainLooper()).idle();
		ListView inner = ((PullToRefreshListView) ((Activity) bar.getContext()).findViewById(R.id.orderlist_view))
				.getRefreshableView();
		OrderShipListView ship = find(row(inner, 1).findViewById(R.id.shipList), OrderShipListView.class);
		// Once a loaded weight exists, the row's label and goods weight switch to it, shown with
		// the 吨 suffix.
		assertEquals("实装:", ((TextView) ship.findViewById(R.id.bidTxtrt2)).getText().toString());
		assertEquals("1750.5吨", ((TextView) ship.findViewById(R.id.good_hwzl)).getText().toString());

		// The unloaded weight; the form opens with the weight set so far.
		ShipAddLogView again = reopened(bar);
		assertEquals("1750.5吨", text(again, R.id.zhuangzaidunwei));
		again.findViewById(R.id.zhuangzaidunwei).performClick();
		// The loaded-weight form opens filled with 1750.5 and is left unsubmitted; the unload icon
		// then opens a separate form.
		assertEquals("1750.5", text(next(main), R.id.dunshu));
		again.findViewById(R.id.xiezaiico).performClick();
		Activity unload = next(main);
		((TextView) unload.findViewById(R.id.dunshu)).setText("1748");
		ShadowToast.reset();
		click(unload, R.id.queding);
		waitToast("设置成功");
		// Saving the unloaded weight writes only unload_weight; load_weight keeps 1750.5.
		assertEquals("1748", waybill(w.waybillId).getString("unload_weight"));
		assertEquals("1750.5", waybill(w.waybillId).getString("load_weight"));
	}
}
