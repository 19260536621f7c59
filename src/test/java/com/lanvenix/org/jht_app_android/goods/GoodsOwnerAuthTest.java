/*
 * Walks the goods owner's real name verification through the "我的" menu, for a person and for a
 * company. The form refuses missing or malformed fields one at a time, each with its own toast. A
 * good submission stores an auth record with status "1", and the menu shows it as under review.
 * The back office hooks approveAuth and refuseAuth then change that record, and the menu state is
 * read again each time. After a refusal, the form is reached again from the profile's real-name
 * row.
 */
package com.lanvenix.org.jht_app_android.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.MyMenuActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.AtteGoodsOwnerActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.GoodsApi;

/** Verify as a goods owner, personal or company; under review until the back office passes it. */
public class GoodsOwnerAuthTest extends GoodsBase {

	/** 我的, showing the real-name state. */
	static Activity myMenu(MainJhtActivity_ main, String state) throws Exception {
		// Opens the menu and waits until textView14 shows the expected state. That text comes from
		// the server, so a wrong state shows up as a timeout.
		click(main, R.id.imgTxtBr);
		Activity menu = next(main);
		assertTrue(menu instanceof MyMenuActivity_);
		waitFor(shows(menu, R.id.textView14, state));
		return menu;
	}

	/**
	 * Returns the latest toast, which is the previous one if the tap raised none.
	 */
	static String refused(Activity a) {
		click(a, R.id.operation);
		return ShadowToast.getTextOfLatestToast();
	}

	static Activity atte(MainJhtActivity_ main) throws Exception {
		// The form is only reached from the menu while the user is still unverified.
		Activity menu = myMenu(main, "未实名认证");
		click(menu, R.id.loginRe);
		Activity atte = next(menu);
		assertTrue(atte instanceof AtteGoodsOwnerActivity_);
		return atte;
	}

	@Test
	public void verifyAsAPersonUnderReviewUntilPassed() throws Exception {
		String me = uid("13974660401");
		MainJhtActivity_ main = loginFromHome("13974660401", "secret1");
		final Activity atte = atte(main);
		assertEquals(View.VISIBLE, atte.findViewById(R.id.tableGl).getVisibility());
		type(atte, R.id.shipName, "张三");
		type(atte, R.id.shipPhone, "13974660401");
		type(atte, R.id.shipIdentnub, "110105194912310021");
		// The 18 digit number's last character fails the ID card check; the following one ending
		// in "x" passes.
		assertEquals("身份证号码校验位错误", refused(atte));
		type(atte, R.id.shipIdentnub, "11010519491231002x");
		assertEquals("请上传身份证照片", refused(atte));
		// The lower-case "x" typed is shown in upper case, and it is stored that way too.
		assertEquals("11010519491231002X", text(atte, R.id.shipIdentnub));
		pickFromAlbum(atte, (GridView) atte.findViewById(R.id.gridShen), 70, picked("idfront"), picked("idback"));
		// The second photo opens full screen on itself.
		((GridView) atte.findViewById(R.id.gridShen)).performItemClick(null, 1, 1);
		Activity zoom = next(atte);
		assertEquals(1, ((ViewPager) ((ViewGroup) zoom.findViewById(R.id.viewpager)).getChildAt(0)).getCurrentItem());
		click(atte, R.id.operation);
		waitFor(toast("上传成功"));
		assertTrue(atte.isFinishing());
		JSONObject auth = server().store.findOne("auth", "userid", me);
		// types "1" is the personal form, status "1" is under review, and cardimg holds both
		// photos joined by '|'.
		assertEquals("1", auth.getString("types"));
		assertEquals("1", auth.getString("status"));
		assertEquals("11010519491231002X", auth.getString("card"));
		assertEquals(2, auth.getString("cardimg").split("\\|").length);

		// Under review until the back office passes it.
		myMenu(main, "实名认证审核中");
		// Passing the record changes the menu to verified and copies the typed name into the
		// user's record.
		GoodsApi.approveAuth(server().store, me);
		Activity menu = myMenu(main, "已实名认证");
		assertEquals(View.VISIBLE, menu.findViewById(R.id.imageView7).getVisibility());
		assertEquals("张三", server().store.get("user", me).getString("name"));
	}

	@Test
	public void verifyAsACompanyAgainAfterARefusal() throws Exception {
		String me = uid("13974660402");
		MainJhtActivity_ main = loginFromHome("13974660402", "secret1");
		final Activity atte = atte(main);
		// checkGr switches to the company form, which hides the personal table.
		click(atte, R.id.checkGr);
		assertEquals(View.GONE, atte.findViewById(R.id.tableGl).getVisibility());
		assertEquals(View.VISIBLE, atte.findViewById(R.id.tableGr).getVisibility());
		// Each missing field is refused in turn, in the order the form checks them.
		assertEquals("公司名称不能为空", refused(atte));
		type(atte, R.id.comName, "江海物流有限公司");
		assertEquals("公司联系手机不能为空", refused(atte));
		// A 7 digit mobile number is refused for its format, not for being empty.
		type(atte, R.id.comMobile, "1397466");
		assertEquals("公司联系手机格式不正确", refused(atte));
		type(atte, R.id.comMobile, "13974660402");
		assertEquals("公司经营范围不能为空", refused(atte));
		type(atte, R.id.comScope, "水路货物运输");
		assertEquals("公司简介不能为空", refused(atte));
		type(atte, R.id.comDescr, "长江干线货运");
		assertEquals("公司营业执照不能为空", refused(atte));
		pickFromAlbum(atte, (GridView) atte.findViewById(R.id.comCardimg), 60, picked("licence"));
		click(atte, R.id.operation);
		waitFor(toast("上传成功"));
		JSONObject auth = server().store.findOne("auth", "userid", me);
		// types "2" marks the company form.
		assertEquals("2", auth.getString("types"));
		assertEquals("水路货物运输", auth.getString("scope"));

		myMenu(main, "实名认证审核中");

		// Refused by the back office: 我的 -> my profile's real-name row opens the form again.
		GoodsApi.refuseAuth(server().store, me);
		Activity menu = myMenu(main, "实名认证未通过");
		click(menu, R.id.loginRe);
		Activity info = next(menu);
		((android.view.ViewGroup) info.findViewById(R.id.shiming)).getChildAt(0).performClick();
		final Activity again = next(info);
		assertTrue(again instanceof AtteGoodsOwnerActivity_);
		click(again, R.id.checkGr);
		type(again, R.id.comName, "江海物流有限公司");
		type(again, R.id.comMobile, "13974660402");
		type(again, R.id.comScope, "水路货物运输");
		type(again, R.id.comDescr, "长江干线货运,已补充执照");
		pickFromAlbum(again, (GridView) again.findViewById(R.id.comCardimg), 60, picked("licence2"));
		click(again, R.id.operation);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		// The user may have more than one auth record, so the last one found is the one checked.
		java.util.List<JSONObject> auths = server().store.find("auth", "userid", me);
		assertEquals("1", auths.get(auths.size() - 1).getString("status"));
		myMenu(main, "实名认证审核中");
	}
}
