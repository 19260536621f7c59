/*
 * Checks the ship-owner verification form reached from the home publish-ship gate, using the
 * server's store as witness. openVerification resets the form's static lists, confirms the gate
 * dialog and returns the opened form, and person fills the four personal fields in a fixed order.
 * One test submits a valid personal verification, then finds the bind-ship form blocked while
 * review runs. The other walks the client-side refusals for the personal and company forms and
 * ends with a refusal from the server.
 */
package com.lanvenix.org.jht_app_android.ship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.AtteShipownerActivity;
import com.lanvenix.org.jht_app_android.activity.ship.AtteShipownerActivity_;
import com.lanvenix.org.jht_app_android.activity.ship.ReleaseShipownerActivity_;

import org.junit.Test;

import java.util.List;

/** Verify as a ship owner, personal or company, from the publish-ship gate. */
public class VerifyShipOwnerTest extends ShipBase {

	/** Home "发船" with nothing verified asks to add a ship and opens the ship-owner verification. */
	private Activity openVerification(String mobile) throws Exception {
		// Both lists are static, so they outlive the form between tests in one run. Clearing them
		// first keeps anything left by an earlier test out of this form.
		AtteShipownerActivity.mDataList.clear();
		AtteShipownerActivity.cardDataList.clear();
		MainJhtActivity_ main = home(mobile);
		Dialog gate = tapForDialog(main, R.id.mainFc);
		assertEquals("使用此功能需要添加船舶，您需要添加吗", dialogText(R.id.dialogtext));
		gate.findViewById(R.id.finish_btn).performClick();
		Activity atte = next(main);
		assertTrue(atte instanceof AtteShipownerActivity_);
		return atte;
	}

	private static void person(Activity a, String... values) {
		// Fields are filled from values by position and only the first four are read. A row may
		// therefore carry extra entries, such as the expected toast in the refused table.
		int[] ids = {R.id.shipName, R.id.shipPhone, R.id.shipTel, R.id.shipIdentnub};
		for (int i = 0; i < ids.length; i++) {
			type(a, ids[i], values[i]);
		}
	}

	@Test
	public void verifyPersonallyWithTwoIdPhotos() throws Exception {
		Activity atte = openVerification("13950010001");
		person(atte, "张船东", "13950010001", "025-88886666", "320101198001011231");
		album(atte, R.id.gridShen, 70, picked("id-front"), picked("id-back"));
		click(atte, R.id.operation);
		toast("上传成功");
		JSONObject auth = server().store.findOne("auth", "userid", uid("13950010001"));
		assertEquals("1 1 320101198001011231", fields(auth, "types", "status", "card"));
		// The two ID photos end up as two |-separated image URLs.
		assertEquals(2, auth.getString("cardimg").split("\\|").length);
		assertTrue(auth.getString("cardimg").startsWith("http://127.0.0.1:8765/files/"));
		assertTrue(atte.isFinishing());
		// After verification, binding a ship is refused while the real name is under review.
		Activity bind = next(atte);
		assertTrue(bind instanceof ReleaseShipownerActivity_);
		ViewGroup form = (ViewGroup) bind.findViewById(R.id.relativeLayout4);
		// The bind form is swapped asynchronously for a single notice TextView, so the test waits
		// for it.
		waitFor(() -> form.getChildCount() == 1 && form.getChildAt(0) instanceof TextView);
		assertEquals("您的实名认证正在审核中...请耐心等待..", ((TextView) form.getChildAt(0)).getText().toString());
		click(bind, R.id.operation);
		assertFalse(bind.isFinishing());
	}

	@Test
	public void formsRefuseBadInputAndShowTheServersRefusal() throws Exception {
		Activity atte = openVerification("13950010002");
		// Each row rewrites all four fields and is refused at a different check, so the rows also
		// pin the check order: name, mobile, landline, ID number, photos. An empty landline passes
		// while 88-12 fails. 32010119800101123 has 17 digits and hits the length rule, while
		// 320101198001011232 differs from the accepted number only in its last digit and hits the
		// check-digit rule.
		String[][] refused = {
				{"", "13950010002", "", "320101198001011231", "姓名不能为空"},
				{"张船东", "", "", "320101198001011231", "联系方式为空或不合法"},
				{"张船东", "1395001000", "", "320101198001011231", "联系方式不合法"},
				{"张船东", "13950010002", "88-12", "320101198001011231", "座机号验证失败"},
				{"张船东", "13950010002", "", "32010119800101123", "身份证号码应为18位或15位"},
				{"张船东", "13950010002", "", "320101198001011232", "身份证号码校验位错误"},
				{"张船东", "13950010002", "025-88886666", "320101198001011231", "请上传身份证照片"}};
		for (String[] r : refused) {
			person(atte, r);
			click(atte, R.id.operation);
			assertEquals(r[4], lastToast());
		}
		// Exactly two ID photos: one is still refused.
		album(atte, R.id.gridShen, 70, picked("id-one"));
		click(atte, R.id.operation);
		assertEquals("请上传身份证照片", lastToast());

		// From here the company checks apply, while the personal fields still hold the last row's
		// valid values.
		click(atte, R.id.checkGr);
		type(atte, R.id.comName, "长江航运公司");
		type(atte, R.id.comScope, "内河运输");
		type(atte, R.id.comDescr, "干散货运输");
		String[][] company = {{"1395001", "025-88886666", "公司联系手机格式不正确"},
				{"13950010002", "", "公司联系电话不能为空"}, {"13950010002", "8888", "公司联系电话格式不正确"},
				{"13950010002", "025-88886666", "公司营业执照不能为空"}};
		for (String[] r : company) {
			type(atte, R.id.comMobile, r[0]);
			type(atte, R.id.comTel, r[1]);
			click(atte, R.id.operation);
			assertEquals(r[2], lastToast());
		}
		// No refused attempt reached the store.
		assertTrue(server().store.find("auth", "userid", uid("13950010002")).isEmpty());

		// A verification already under review (sent from another phone): the server refuses.
		api("person_auth", uid("13950010002"), "name", "张船东", "mobile", "13950010002", "card", "320101198001011231",
				"cardimg", img("a") + "|" + img("b"));
		album(atte, R.id.comCardimg, 60, picked("licence"));
		click(atte, R.id.operation);
		toast("您的实名认证正在审核中");
		assertFalse(atte.isFinishing());
		List<JSONObject> auths = server().store.find("auth", "userid", uid("13950010002"));
		// There is still one record, of types 1, so the company submission added nothing even
		// though it passed every client check.
		assertEquals("1 1", auths.size() + " " + auths.get(0).getString("types"));
	}
}
