/*
 * Logs in and goes from home through 我的 and its header to the profile screen. The profile's
 * TableLayout rows are read as "label=value" through row and cell. It checks a personal profile
 * with a camera avatar upload, a company profile after approval, and the verification list's rows
 * and the screens they open. profile() waits twice: once before tapping loginRe in the menu, and
 * once for the info rows to leave their loading text. The tests depend on these waits not to read
 * placeholders.
 */
package com.lanvenix.org.jht_app_android.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.dialog.ImgActivity;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyAuthenticationActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.AtteShipownerActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.lanvenix.org.jht_app_android.utils.IdTypeUtils;
import com.lanvenix.org.jht_app_android.view.PopupWindowsImg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.GoodsApi;

/** My profile and avatar, and my verification rows. */
public class MyProfileTest extends MyBase {

	/** From home through 我的 and its header to the profile, once the profile has loaded. */
	private Activity profile(String mobile) throws Exception {
		Activity main = loginFromHome(mobile, "secret1");
		main.findViewById(R.id.imgTxtBr).performClick();
		final Activity menu = next(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The menu's click is held back until the static IdTypeUtils.goods_is reads "2".
				return "2".equals(IdTypeUtils.goods_is);
			}
		});
		click(menu, R.id.loginRe);
		final Activity info = next(menu);
		assertEquals(MyInfoActivity_.class, info.getClass());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The placeholders are a row-1 value ending "加载中.." and a verification text
				// starting with 加载中.
				return !cell(info, 1).endsWith("加载中..") && !shiming(info).getText().toString().startsWith("加载中");
			}
		});
		return info;
	}

	private static TableRow row(Activity info, int i) {
		// Each row but the last is followed by a divider row.
		return (TableRow) ((TableLayout) info.findViewById(R.id.tableInfo)).getChildAt(i * 2);
	}

	private static String cell(Activity info, int i) {
		TableRow r = row(info, i);
		// A row past the end gives "" instead of throwing.
		return r == null ? "" : ((TextView) r.getChildAt(0)).getText() + "=" + ((TextView) r.getChildAt(1)).getText();
	}

	private static TextView shiming(Activity info) {
		// The verification text is the second cell of the shiming table's first row.
		return (TextView) ((TableRow) ((TableLayout) info.findViewById(R.id.shiming)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void personalProfileAndANewAvatar() throws Exception {
		String me = verified("13971100001");
		final Activity info = profile("13971100001");
		assertEquals("姓名=张01", cell(info, 1));
		assertEquals("座机=025-81100001", cell(info, 2));
		// The mobile and ID number show masked.
		assertEquals("手机=139****0001", cell(info, 3));
		assertEquals("身份证=3201**********0001", cell(info, 4));
		// 5 * 2 - 1 = 9 children: the avatar row and four fields, with a divider between each
		// pair.
		assertEquals(5 * 2 - 1, ((TableLayout) info.findViewById(R.id.tableInfo)).getChildCount());
		assertEquals("已实名认证", shiming(info).getText().toString());
		assertEquals(info.getResources().getColor(R.color.queding), shiming(info).getCurrentTextColor());

		// The avatar row offers the camera; the camera app writes the photo where it was asked to.
		row(info, 0).performClick();
		PopupWindowsImg popup = (PopupWindowsImg) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(0, camera.requestCode);
		// The test writes a 40×30 PNG to popup.path itself and returns RESULT_OK with no data. The
		// screen must therefore read the photo from that path.
		FileOutputStream photo = new FileOutputStream(popup.path);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		photo.close();
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		toast("修改成功");

		String url = server().store.get("user", me).getString("head_img");
		// The uploaded image's address is stored as head_img and also returned by
		// JHTApplication.userImgUrl and held in the cached user row's arg3.
		assertTrue(url, url.startsWith("http://127.0.0.1:8765/files/"));
		assertEquals(url, JHTApplication.userImgUrl());
		assertEquals(url, DBHelper.getInstance(info).getModekeyList("user").get(0).getArg3());
		ViewGroup shown = (ViewGroup) row(info, 0).getChildAt(1);
		// The avatar's image is the first child of the row's second cell, and tapping it opens
		// ImgActivity with the address in imgPath.
		shown.getChildAt(0).performClick();
		Intent view = shadowOf(info).getNextStartedActivity();
		assertEquals(ImgActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(url, view.getStringExtra("imgPath"));
	}

	@Test
	public void companyProfile() throws Exception {
		String me = newUser("13971100002", "secret1").getString("id");
		api("company_auth", me, "name", "江海物流有限公司", "mobile", "13971100002", "tel", "025-52520000", "scope", "内河货运",
				"description", "长江沿线散货运输", "netaddress", "www.jh-wl.cn", "cardimg", img("licence"));
		// Only after approveAuth do the profile rows switch to the company labels, and the avatar
		// row's label reads 照片.
		GoodsApi.approveAuth(server().store, me);
		Activity info = profile("13971100002");
		String[] rows = { "名称=江海物流有限公司", "座机=025-52520000", "手机=139****0002", "业务范围=内河货运", "描述=长江沿线散货运输",
				"网址=www.jh-wl.cn" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], cell(info, i + 1));
		}
		assertEquals("照片", ((TextView) row(info, 0).getChildAt(0)).getText().toString());
	}

	@Test
	public void verificationRowsOpenTheirScreens() throws Exception {
		String me = verified("13971100003");
		// Owning a ship is what makes the second verification row read 已认证船主.
		ship(me, "苏宁运" + 3);
		loginFromHome("13971100003", "secret1");
		// The authentication screen is built directly, so its started activities are read from the
		// application's shadow.
		Activity auth = Robolectric.buildActivity(MyAuthenticationActivity_.class).setup().get();
		PullToRefreshListView lv = (PullToRefreshListView) auth.findViewById(R.id.list_view);
		rows(lv, 2);
		ListView l = lv.getRefreshableView();
		assertEquals("已实名认证", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.goods_type)).getText().toString());
		assertEquals("已认证船主", ((TextView) l.getAdapter().getView(2, null, l).findViewById(R.id.goods_type)).getText().toString());
		// Positions 1 and 2 follow the header at 0, and each click starts its own verification
		// screen.
		l.performItemClick(null, 1, 1);
		assertEquals(AtteGoodsOwnerActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		l.performItemClick(null, 2, 2);
		assertEquals(AtteShipownerActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
