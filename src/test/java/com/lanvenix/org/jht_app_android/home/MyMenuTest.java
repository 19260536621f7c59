/*
 * Robolectric tests of the 我的 screen opened from home's `imgTxtBr`, and of the screens it leads
 * to. These are the user info page with its full-screen avatar, the `DialogActivity` action list,
 * and the common-port list with its port picker. User data is changed straight in the store's
 * JSON, and the screen shows it after a load or a pull. `myMenu` must be used to open the menu,
 * since it waits until the name and verification state have loaded.
 */
package com.lanvenix.org.jht_app_android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.UpdatePwdActivity_;
import com.lanvenix.org.jht_app_android.activity.dialog.DialogActivity;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyBidActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCYGangKouActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCreditActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGLOrderActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyGoodsListActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyMessageActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyShipListActivity_;
import com.lanvenix.org.jht_app_android.activity.my.tyorder.MyTorderOne_;
import com.lanvenix.org.jht_app_android.activity.port.PortListActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ShipManager_;
import com.lanvenix.org.jht_app_android.utils.ModeId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/** 我的, common ports, the full-screen image and the action list. */
public class MyMenuTest extends HomeBase {

	/** Opens 我的 from home and waits for the user's name and verification state. */
	private static Activity myMenu(MainJhtActivity_ main, String name) throws Exception {
		Activity menu = open(tap(main.findViewById(R.id.imgTxtBr)));
		try {
			// Both the title and the verification text must have loaded before the menu is used.
			waitFor(() -> name.equals(text(menu, R.id.menuTitle)) && text(menu, R.id.textView14).length() > 0);
		} catch (AssertionError e) {
			// The assertion is rethrown with what the screen showed, rather than the wait's own
			// message.
			throw new AssertionError("我的 shows [" + text(menu, R.id.menuTitle) + "][" + text(menu, R.id.textView14) + "], not " + name);
		}
		return menu;
	}

	/**
	 * The user's pull down over the top of the screen. The spinner then runs, and the layout tells
	 * its listener when the spinner's animation has come down; Robolectric draws no animation, so
	 * that last step is the listener's call here.
	 */
	private static void pull(SwipeRefreshLayout swipe) {
		// The touch must leave the layout refreshing before the listener is called.
		touch(swipe, 100, 20, 80, 700, 700);
		assertTrue(swipe.isRefreshing());
		// The field name must match the library's private `mListener`, or `getField` fails.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// Idling runs the reload that the listener posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myCentreShowsTheUserAndOpensEachItem() throws Exception {
		String id = verified("13962000001");
		ship(id, "皖我的001");
		JSONObject user = server().store.get("user", id);
		String avatar = img("avatar");
		// The avatar is stored before home opens, so the app's user image URL must equal it.
		user.put("head_img", avatar);
		MainJhtActivity_ main = home("13962000001");
		Activity menu = myMenu(main, user.getString("name"));
		assertEquals(avatar, JHTApplication.userImgUrl());
		assertEquals("已实名认证", text(menu, R.id.textView14));
		waitFor(() -> menu.findViewById(R.id.imageView8).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.imageView7).getVisibility());
		Class<?>[] screens = { MyGoodsListActivity_.class, MyShipListActivity_.class, ShipManager_.class,
				MyCJOrderActivity_.class, MyGLOrderActivity_.class, MyBidActivity_.class, MyCreditActivity_.class,
				MyCYGangKouActivity_.class, MyMessageActivity_.class, UpdatePwdActivity_.class };
		ListView items = (ListView) menu.findViewById(R.id.menulistview);
		// The adapter has 11 rows, but only the first 10, matched to `screens`, are tapped.
		assertEquals(11, items.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Stale started activities are drained each round, so the next started activity is
			// this row's.
			drain();
			tapRow(items, i);
			assertEquals(screens[i].getName(), target(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
		}
		// The back office renames the user; a pull shows the new name.
		user.put("name", "改名的用户");
		pull((SwipeRefreshLayout) menu.findViewById(R.id.swipeId));
		waitFor(() -> "改名的用户".equals(text(menu, R.id.menuTitle)));
	}

	@Test
	public void anUnverifiedUserIsSentToVerification() throws Exception {
		newUser("13962000002", "secret1");
		MainJhtActivity_ main = home("13962000002");
		// The name is read from the store, since `newUser` sets it.
		Activity menu = myMenu(main, server().store.userByMobile("13962000002").getString("name"));
		assertEquals("未实名认证", text(menu, R.id.textView14));
		// The badge hidden here is shown for a verified user in the first test.
		assertEquals(View.GONE, menu.findViewById(R.id.imageView7).getVisibility());
		// For an unverified user, `loginRe` leads to verification. For a verified user it opens
		// the info page.
		assertEquals(AtteGoodsOwnerActivity_.class.getName(), target(tap(menu.findViewById(R.id.loginRe))));
	}

	@Test
	public void avatarOpensFullScreenAndATapClosesIt() throws Exception {
		String id = verified("13962000003");
		String avatar = img("face");
		server().store.get("user", id).put("head_img", avatar);
		MainJhtActivity_ main = home("13962000003");
		Activity menu = myMenu(main, server().store.get("user", id).getString("name"));
		Activity info = open(tap(menu.findViewById(R.id.loginRe)));
		assertEquals(MyInfoActivity_.class, info.getClass());
		TableLayout table = (TableLayout) info.findViewById(R.id.tableInfo);
		// The wait needs a third row whose value cell no longer reads the "加载中.." placeholder.
		waitFor(() -> table.getChildCount() > 2 && !"加载中..".equals(((TextView) ((TableRow) table.getChildAt(2)).getChildAt(1)).getText()));
		// The thumbnail is the first child of the second cell in the table's first row.
		View thumb = ((ViewGroup) ((TableRow) table.getChildAt(0)).getChildAt(1)).getChildAt(0);
		Intent full = tap(thumb);
		assertEquals(ImgActivity.class.getName(), target(full));
		assertEquals(avatar, full.getStringExtra("imgPath"));
		Activity image = open(full);
		assertFalse(image.isFinishing());
		click(image, R.id.imgRelative);
		assertTrue(image.isFinishing());
	}

	@Test
	public void actionListReturnsThePickedIndex() throws Exception {
		String id = verified("13962000004");
		// Setting `is_free` to "1" in `user_config` gives the action list its two entries. The
		// wait holds until home reports the setting.
		server().store.get("user", id).getJSONObject("user_config").put("is_free", "1");
		MainJhtActivity_ main = home("13962000004");
		waitFor(() -> ModeId.isUserConfig(main, "is_free"));
		// Tag 0 opens the carrier-order screen, whose `operation` button brings up the list.
		Activity orders = open(tap(grid(main, 0)));
		Activity list = open(tap(orders.findViewById(R.id.operation)));
		assertEquals(DialogActivity.class, list.getClass());
		LinearLayout buttons = (LinearLayout) list.findViewById(R.id.main_dialog_layout);
		assertEquals(2, buttons.getChildCount());
		assertEquals("承运订单", ((TextView) buttons.getChildAt(0)).getText().toString());
		assertEquals("托运订单", ((TextView) buttons.getChildAt(1)).getText().toString());
		assertEquals(MyTorderOne_.class.getName(), target(tap(buttons.getChildAt(1))));
		// A touch beside the buttons closes the list.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(list.isFinishing());
	}

	@Test
	public void commonPortsAddRefuseATwinTickAndDelete() throws Exception {
		// A new user is enough here; the common ports need no verification.
		String id = newUser("13962000005", "secret1").getString("id");
		MainJhtActivity_ main = home("13962000005");
		Activity menu = myMenu(main, server().store.get("user", id).getString("name"));
		ListView items = (ListView) menu.findViewById(R.id.menulistview);
		drain();
		// Row 7 of the menu is the common-port screen, as the screen list in the first test shows.
		tapRow(items, 7);
		// A controller is kept so the screen can be paused and resumed later, which reloads its
		// list.
		ActivityController<MyCYGangKouActivity_> mine = Robolectric.buildActivity(MyCYGangKouActivity_.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Activity ports = mine.get();
		PullToRefreshListView list = (PullToRefreshListView) ports.findViewById(R.id.chuangYongGangKouListView);
		// The first tap on `operation` opens the menu that holds `xinzeng`.
		click(ports, R.id.operation);
		assertEquals(View.VISIBLE, ports.findViewById(R.id.rela_caidan).getVisibility());
		Activity pick = open(tap(ports.findViewById(R.id.xinzeng)));
		assertEquals(PortListActivity_.class, pick.getClass());
		String name = addPort(pick, "W");
		toast("添加常用港口成功");
		assertTrue(pick.isFinishing());
		// The picker finishes with result code 110 after a successful add.
		assertEquals(110, shadowOf(pick).getResultCode());
		List<JSONObject> saved = server().store.find("my_port", "userid", id);
		assertEquals(1, saved.size());
		assertEquals(name, server().store.get("port", saved.get(0).getString("port_id")).getString("name"));
		// Pausing and resuming makes the screen reload, so the new port appears as one row.
		mine.pause().resume();
		rows(list, 1);
		assertEquals(name, row(list, 0).get("name"));
		// The same port again is refused.
		Activity again = open(tap(ports.findViewById(R.id.xinzeng)));
		// The same letter picks the same first port, so the add is refused and the picker stays
		// open.
		addPort(again, "W");
		toast("港口数据已存在");
		assertFalse(again.isFinishing());
		assertEquals(1, server().store.find("my_port", "userid", id).size());
		// Tick it and delete.
		click(ports, R.id.operation);
		// `shanchu` enters delete mode. The `operation` caption turns to 完成 and each row shows a
		// checkbox.
		click(ports, R.id.shanchu);
		assertEquals("完成", text(ports, R.id.operation));
		CheckBox tick = (CheckBox) rowView(list, 0).findViewById(R.id.checkBox);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		// Tapping 完成 deletes the ticked rows. The list empties and the caption returns to 管理.
		click(ports, R.id.operation);
		toast("删除成功");
		assertTrue(server().store.find("my_port", "userid", id).isEmpty());
		assertEquals(0, count(list));
		assertEquals("管理", text(ports, R.id.operation));
	}

	/**
	 * In the port list: touches 历史 (nothing happens), then the letter, checks that the list
	 * shows that letter's first port at its top, and taps it; returns its name.
	 */
	private static String addPort(Activity pick, String letter) {
		PullToRefreshListView list = (PullToRefreshListView) pick.findViewById(R.id.harbor_list_view);
		View bar = pick.findViewById(R.id.sidrbar);
		touchIndex(bar, "历史");
		touchIndex(bar, letter);
		// The first visible position is one ahead of the row index that `row()` takes.
		int first = list.getRefreshableView().getFirstVisiblePosition() - 1;
		assertEquals(letter, row(list, first).get("letter"));
		// The row before must have another letter, or none, when first is 0. For example, first =
		// 5 requires row 4's letter not to be the picked one.
		assertFalse(letter.equals(first > 0 ? row(list, first - 1).get("letter") : ""));
		String name = String.valueOf(row(list, first).get("name"));
		tapRow(list, first);
		return name;
	}
}
