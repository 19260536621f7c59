/*
 * Exercises account flows against the server, starting from startApp or a built login screen.
 * Guarded home items ask logged-out users to log in, and a stored login survives a simulated cold
 * start together with its user config. Login, registration, password reset and password change
 * check input locally before asking the server. Logout clears the user id and the local user
 * table, and a push click opens its target only after the login screen. dialogText and toast are
 * small readers over the dialog text and the latest toast, with toast producing a condition for
 * waitFor.
 */
package com.lanvenix.org.jht_app_android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.org.jht_app_android.AppTest;
import com.lanvenix.org.jht_app_android.JHTApplication;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.LoginActivity_;
import com.lanvenix.org.jht_app_android.activity.MyMenuActivity_;
import com.lanvenix.org.jht_app_android.activity.RegisteredActivity_;
import com.lanvenix.org.jht_app_android.activity.RetrievePasswordActivity_;
import com.lanvenix.org.jht_app_android.activity.UpdatePwdActivity_;
import com.lanvenix.org.jht_app_android.activity.goods.GoodsInfoActivity_;
import com.lanvenix.org.jht_app_android.activity.main.MainJhtActivity_;
import com.lanvenix.org.jht_app_android.activity.my.MyCJOrderActivity_;
import com.lanvenix.org.jht_app_android.dao.DBHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Start, log in, register, reset and change the password, log out, push. */
public class AccountTest extends AppTest {

	private static String dialogText(Dialog d) {
		return ((TextView) d.findViewById(R.id.dialogtext)).getText().toString();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Matches the whole toast text exactly, so a toast that merely contains the words
				// does not count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void loggedOutHomeAsksToLogInForGuardedItems() {
		MainJhtActivity_ main = startApp();
		main.findViewById(R.id.tableMain).findViewWithTag(0).performClick();
		assertEquals("使用此功能需要登录，您需要登录吗", dialogText(ShadowDialog.getLatestDialog()));
		// Besides the dialog, nothing was started, so a guest's tap on the guarded item does not
		// open its screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storedLoginIsRestoredAtStartWithItsConfig() throws Exception {
		com.alibaba.fastjson.JSONObject user = newUser("13800000001", "secret1");
		// The config is changed before login so that what is restored later includes is_free set
		// to 1.
		user.getJSONObject("user_config").put("is_free", "1");
		loginFromHome("13800000001", "secret1");
		// A cold start: the application comes up again and restores the stored login.
		JHTApplication.userid(null);
		// Clearing the id and running onCreate again stands in for a process restart, so the id
		// must come back from stored data alone.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(user.getString("id"), JHTApplication.userid());
		final MainJhtActivity_ main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DBHelper.getInstance(main).getModekeyList("user_config").size() > 0;
			}
		});
		main.findViewById(R.id.tableMain).findViewWithTag(0).performClick();
		assertEquals(MyCJOrderActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Robolectric.buildActivity(MainJhtActivity_.class).setup();
		MainJhtActivity_ again = Robolectric.buildActivity(MainJhtActivity_.class).setup().get();
		again.findViewById(R.id.imgViewBc).performClick();
		// Advancing the clock by one second lets the delayed work after the imgViewBc click run
		// before the buttons' visibility is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tyBtn).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.cyBtn).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tyTxt).getVisibility());
	}

	@Test
	public void loginChecksInputThenTheServer() throws Exception {
		newUser("13800000002", "secret2");
		MainJhtActivity_ main = startApp();
		main.findViewById(R.id.tableMain).findViewWithTag(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.finish_btn).performClick();
		final Activity login = next(main);
		// These checks run before any request, so each toast is read at once without waitFor. The
		// rows cover an empty phone, an empty password, a 7-digit phone, and a 5-character
		// password against the six-character minimum.
		String[][] refused = {{"", "secret2", "手机号不能为空"}, {"13800000002", "", "密码不能为空"},
				{"1380000", "secret2", "手机号格式不正确"}, {"13800000002", "12345", "密码无效，必须大于或等于6位"}};
		for (String[] r : refused) {
			((TextView) login.findViewById(R.id.logPhone)).setText(r[0]);
			((TextView) login.findViewById(R.id.logPwd)).setText(r[1]);
			click(login, R.id.log);
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		((TextView) login.findViewById(R.id.logPwd)).setText("wrong-pass");
		((TextView) login.findViewById(R.id.logPhone)).setText("13800000002");
		click(login, R.id.log);
		waitFor(toast("手机号或密码错误"));
		assertEquals("", JHTApplication.userid());
		((TextView) login.findViewById(R.id.logPwd)).setText("secret2");
		click(login, R.id.log);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		String id = server().store.userByMobile("13800000002").getString("id");
		assertEquals(id, JHTApplication.userid());
		// Success writes the id both to the application and to the local user table.
		assertEquals(id, DBHelper.getInstance(login).getModekeyList("user").get(0).getUid());
	}

	@Test
	public void registerWithAnSmsCode() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		startApp();
		click(login, R.id.logReg);
		final Activity reg = next(login);
		assertTrue(reg instanceof RegisteredActivity_);
		((TextView) reg.findViewById(R.id.regPhone)).setText("13800000003");
		click(reg, R.id.regVerBtn);
		waitFor(toast("发送成功"));
		String code = server().store.lastCode("13800000003");
		((TextView) reg.findViewById(R.id.regPwd)).setText("secret3");
		((TextView) reg.findViewById(R.id.regVer)).setText(code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.reg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wrong-code message is not pinned, so any toast other than the earlier send
				// confirmation counts as the refusal.
				return ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals("发送成功");
			}
		});
		assertNull(server().store.userByMobile("13800000003"));
		((TextView) reg.findViewById(R.id.regVer)).setText(code);
		click(reg, R.id.reg);
		waitFor(toast("注册成功"));
		assertEquals("secret3", server().store.userByMobile("13800000003").getString("pwd"));
		Activity back = next(reg);
		// Registration returns to the login screen with the new phone already filled in.
		assertEquals("13800000003", text(back, R.id.logPhone));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		newUser("13800000004", "oldpass4");
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		startApp();
		click(login, R.id.logForgetPwd);
		final Activity ret = next(login);
		assertTrue(ret instanceof RetrievePasswordActivity_);
		((TextView) ret.findViewById(R.id.retPhone)).setText("13800000004");
		click(ret, R.id.retVerBtn);
		waitFor(toast("发送成功"));
		((TextView) ret.findViewById(R.id.retVer)).setText(server().store.lastCode("13800000004"));
		((TextView) ret.findViewById(R.id.retPwd)).setText("newpass4");
		click(ret, R.id.ret);
		waitFor(toast("修改密码成功!"));
		loginFromHome("13800000004", "newpass4");
		assertEquals(server().store.userByMobile("13800000004").getString("id"), JHTApplication.userid());
	}

	private Activity menuItem(MainJhtActivity_ main, int position) {
		main.findViewById(R.id.imgTxtBr).performClick();
		Activity menu = next(main);
		assertTrue(menu instanceof MyMenuActivity_);
		ListView list = (ListView) menu.findViewById(R.id.menulistview);
		// The child view at the same position is passed along with its index. Position 9 leads to
		// the password change and 10 to the logout dialog in the tests below.
		list.performItemClick(list.getChildAt(position), position, position);
		return menu;
	}

	@Test
	public void changePasswordRefusesAWrongOldOne() throws Exception {
		newUser("13800000005", "oldpass5");
		MainJhtActivity_ main = loginFromHome("13800000005", "oldpass5");
		Activity menu = menuItem(main, 9);
		final Activity upd = next(menu);
		assertTrue(upd instanceof UpdatePwdActivity_);
		((TextView) upd.findViewById(R.id.jiumima)).setText("notmine");
		((TextView) upd.findViewById(R.id.xinmima)).setText("newpass5");
		((TextView) upd.findViewById(R.id.regxinmima)).setText("newpass5");
		click(upd, R.id.tijiaobut);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Toasts containing 登录 are skipped because the success message 修改成功,请重新登录 contains
				// it, so any other toast is the refusal of the wrong old password.
				return ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().contains("登录");
			}
		});
		assertFalse(upd.isFinishing());
		assertFalse(JHTApplication.userid().isEmpty());
		((TextView) upd.findViewById(R.id.jiumima)).setText("oldpass5");
		click(upd, R.id.tijiaobut);
		waitFor(toast("修改成功,请重新登录"));
		// A successful change logs the user out and stores the new password on the server.
		assertEquals("", JHTApplication.userid());
		assertEquals("newpass5", server().store.userByMobile("13800000005").getString("pwd"));
	}

	@Test
	public void logOutFromMyMenu() throws Exception {
		newUser("13800000006", "secret6");
		MainJhtActivity_ main = loginFromHome("13800000006", "secret6");
		menuItem(main, 10);
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否要注销", shadowOf(confirm).getMessage());
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the logout work queued by the positive button finish before the id and table
		// are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", JHTApplication.userid());
		assertTrue(DBHelper.getInstance(main).getModekeyList("user").isEmpty());
		// A fresh menu is built so that its layout reflects the cleared login from its own start.
		Activity menu = Robolectric.buildActivity(MyMenuActivity_.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.noLoginRe).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.loginRe).getVisibility());
	}

	@Test
	public void pushMessageOpensItsTargetBehindTheLoginGate() throws Exception {
		newUser("13800000007", "secret7");
		MainJhtActivity_ main = startApp();
		JSONObject custom = new JSONObject().put("type", "fabu_goods_bid").put("id", "7").put("nl", "1");
		// The click is delivered through the push agent's notification click handler, with
		// after_open go_custom and the custom payload as a JSON string.
		PushAgent.getInstance(main).getNotificationClickHandler().handleMessage(main,
				new UMessage(new JSONObject().put("after_open", "go_custom").put("custom", custom.toString())));
		// No user is logged in, so the handler opens the login screen first instead of the target.
		final Activity login = next(main);
		assertTrue(login instanceof LoginActivity_);
		((TextView) login.findViewById(R.id.logPhone)).setText("13800000007");
		((TextView) login.findViewById(R.id.logPwd)).setText("secret7");
		click(login, R.id.log);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		android.content.Intent target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GoodsInfoActivity_.class.getName(), target.getComponent().getClassName());
		// The payload's id of 7 reaches the goods screen as goodsid once login finishes.
		assertEquals("7", target.getStringExtra("goodsid"));
	}
}
