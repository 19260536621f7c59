/*
 * Drives the tester sign-in screen under Robolectric. Each test brings up
 * BugtagsLoginHostActivity, fills the user and password fields, clicks finish and idles the main
 * looper. It then checks the latest toast, the captcha row's visibility and whether the host is
 * finishing. Tests about a given reply first hand c.b an h built from that JSON, and
 * refusalShowsTheFailure hands it nothing.
 */
package com.bugtags.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bugtags.library.R;
import com.bugtags.library.biz.b;
import com.bugtags.library.rest.c;
import com.bugtags.library.utils.h;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The tester sign-in screen, hosted as the README shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BugtagsLoginTest {

	private Activity host;

	@After
	public void tearDown() {
		// Runs after every test, so each test starts with c.b last given null, whatever the
		// previous test handed it.
		c.b(null);
	}

	/**
	 * Builds a new host on every call, so the second signIn in a test checks a fresh screen, not
	 * the first one.
	 */
	private void signIn(String user, String password) {
		host = Robolectric.setupActivity(BugtagsLoginHostActivity.class);
		((EditText) host.findViewById(R.id.usernameText)).setText(user);
		((EditText) host.findViewById(R.id.passwordText)).setText(password);
		host.findViewById(R.id.finishButton).performClick();
		// Runs what the click posted to the main looper; otherwise the toast and captcha row could
		// still be unset when read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return host.getString(id);
	}

	@Test
	public void emptyFieldsAreRefusedBeforeSending() {
		signIn("", "secret");
		assertEquals(text(R.string.btg_login_username_empty), ShadowToast.getTextOfLatestToast());
		signIn("tester", "");
		assertEquals(text(R.string.btg_login_password_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusalShowsTheFailure() {
		signIn("tester", "secret");
		assertEquals(text(R.string.btg_login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(!host.isFinishing());
	}

	@Test
	public void captchaReplyShowsTheCaptchaRowAndThenItIsRequired() throws Exception {
		c.b(new h(new JSONObject("{\"ret\":100007,\"msg\":\"need captcha\",\"data\":{\"url\":\"http://127.0.0.1/c\"}}")));
		signIn("tester", "secret");
		assertEquals(View.VISIBLE, host.findViewById(R.id.captchaView).getVisibility());
		assertEquals("need captcha", ShadowToast.getTextOfLatestToast());
		// The captcha row is shown but its field is still empty, so this click must stop at the
		// captcha check. No idle follows, so that toast comes from the click itself.
		host.findViewById(R.id.finishButton).performClick();
		assertEquals(text(R.string.btg_login_captcha_needed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successStoresTheUserAndFinishes() throws Exception {
		b.a().a(null);
		c.b(new h(new JSONObject("{\"ret\":0,\"data\":{\"access_token\":\"t1\",\"user\":{\"name\":\"tester\",\"avatar\":\"\"}}}")));
		signIn("tester", "secret");
		assertEquals("tester", b.a().b().c("name"));
		assertEquals(text(R.string.btg_login_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(host.isFinishing());
	}

	@Test
	public void otherErrorHidesCaptchaAndUsesGenericText() throws Exception {
		// ret 5 is neither 0 (success) nor 100007 (captcha), so the generic path runs: the row is
		// gone and btg_login_failed shows.
		c.b(new h(new JSONObject("{\"ret\":5,\"data\":{}}")));
		signIn("tester", "secret");
		assertEquals(View.GONE, host.findViewById(R.id.captchaView).getVisibility());
		assertEquals(text(R.string.btg_login_failed), ShadowToast.getTextOfLatestToast());
	}
}
