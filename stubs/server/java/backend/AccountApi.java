package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.security.SecureRandom;

import com.alibaba.fastjson.JSONObject;

/**
 * Users and SMS codes: login, user_config, send_authcode, register, find_pwd, up_user_pwd,
 * user_info, modify_user_image, update_version; the four that carry a password by POST only. A
 * code is "sent" by logging it to stdout; a test reads it with Store.lastCode(mobile).
 */
public class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void register(BackendServer s) {
		s.on("login", postOnly(AccountApi::login));
		s.on("user_config", AccountApi::userConfig);
		s.on("send_authcode", AccountApi::sendAuthcode);
		s.on("register", postOnly(AccountApi::registerUser));
		s.on("find_pwd", postOnly(AccountApi::findPwd));
		s.on("up_user_pwd", postOnly(AccountApi::upUserPwd));
		s.on("user_info", AccountApi::userInfo);
		s.on("modify_user_image", AccountApi::modifyUserImage);
		s.on("update_version", AccountApi::updateVersion);
	}

	/** A call that carries a password takes it from a POST body only, never from the URL. */
	static Handler postOnly(Handler h) {
		return r -> r.method.equals("POST") ? h.handle(r) : fail("405", "请用POST提交");
	}

	static JSONObject login(Request r) {
		JSONObject u = r.store.userByMobile(r.p("mobile"));
		if (u == null || !u.getString("pwd").equals(r.p("pwd"))) {
			return fail("1", "手机号或密码错误");
		}
		JSONObject o = ok("登录成功");
		o.put("userid", u.getString("id"));
		o.put("mobile", u.getString("mobile"));
		o.put("username", u.getString("name"));
		o.put("user_img_url", u.getString("head_img"));
		return o;
	}

	static JSONObject userConfig(Request r) {
		JSONObject u = r.callerUser();
		if (u == null) {
			return fail("401", "请先登录");
		}
		JSONObject o = ok("获取成功");
		o.put("user_config", new JSONObject(u.getJSONObject("user_config")));
		return o;
	}

	/** stype "1" is for registering (the mobile must be new), "2" for a reset (it must exist). */
	static JSONObject sendAuthcode(Request r) {
		String mobile = r.p("mobile");
		String stype = r.p("stype");
		if (!mobile.matches("1\\d{10}")) {
			return fail("1", "手机号格式不正确");
		}
		if (stype.equals("1")) {
			if (r.store.userByMobile(mobile) != null) {
				return fail("2", "该手机号已注册");
			}
		} else if (stype.equals("2")) {
			if (r.store.userByMobile(mobile) == null) {
				return fail("3", "该手机号未注册");
			}
		} else {
			return fail("1", "验证码类型错误");
		}
		JSONObject c = new JSONObject(true);
		c.put("mobile", mobile);
		c.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
		c.put("codetype", stype);
		c.put("used", "0");
		c.put("createtime", BackendServer.now());
		r.store.insert("authcode", c);
		System.out.println("[backend] SMS code for " + mobile + ": " + c.getString("code") + " (codeid "
				+ c.getString("id") + ", codetype " + stype + ")");
		JSONObject o = ok("发送成功");
		o.put("codeid", c.getString("id"));
		o.put("codetype", stype);
		return o;
	}

	/**
	 * Checks code, codeid and stype against the code sent to the mobile for that purpose; null
	 * when they match (the code is then used up), else the failure answer.
	 */
	private static JSONObject useCode(Request r, String stype) {
		JSONObject c = r.store.get("authcode", r.p("codeid"));
		if (c == null || !c.getString("mobile").equals(r.p("mobile")) || !r.p("stype").equals(stype)
				|| !c.getString("codetype").equals(stype)) {
			return fail("4", "请先获取验证码");
		}
		if (c.getString("used").equals("1")) {
			return fail("5", "验证码已使用，请重新获取");
		}
		if (!c.getString("code").equals(r.p("code"))) {
			return fail("6", "验证码错误");
		}
		c.put("used", "1");
		return null;
	}

	static JSONObject registerUser(Request r) {
		String mobile = r.p("mobile");
		if (r.store.userByMobile(mobile) != null) {
			return fail("2", "该手机号已注册");
		}
		if (r.p("pwd").length() < 6) {
			return fail("1", "密码不能低于6位");
		}
		JSONObject refused = useCode(r, "1");
		if (refused != null) {
			return refused;
		}
		r.store.addUser(mobile, r.p("pwd"), mobile);
		return ok("注册成功");
	}

	static JSONObject findPwd(Request r) {
		JSONObject u = r.store.userByMobile(r.p("mobile"));
		if (u == null) {
			return fail("3", "该手机号未注册");
		}
		if (r.p("newpwd").length() < 6) {
			return fail("1", "密码不能低于6位");
		}
		if (!r.p("newpwd").equals(r.p("new2pwd"))) {
			return fail("1", "两次密码不一样");
		}
		JSONObject refused = useCode(r, "2");
		if (refused != null) {
			return refused;
		}
		u.put("pwd", r.p("newpwd"));
		return ok("修改密码成功");
	}

	static JSONObject upUserPwd(Request r) {
		JSONObject u = r.callerUser();
		if (u == null) {
			return fail("401", "请先登录");
		}
		if (!u.getString("pwd").equals(r.p("old_pwd"))) {
			return fail("7", "旧密码错误");
		}
		if (r.p("new_pwd1").length() < 6) {
			return fail("1", "密码不能低于6位");
		}
		if (!r.p("new_pwd1").equals(r.p("new_pwd2"))) {
			return fail("1", "两次密码不一样");
		}
		u.put("pwd", r.p("new_pwd1"));
		return ok("修改成功");
	}

	static JSONObject userInfo(Request r) {
		JSONObject u = r.callerUser();
		if (u == null) {
			return fail("401", "请先登录");
		}
		JSONObject o = ok("获取成功");
		o.put("info", Store.pick(u, "name", "mobile", "card", "type", "tel", "scope", "description", "netaddress"));
		o.put("head_img", u.getString("head_img"));
		return o;
	}

	/** user_head_img holds the uploaded URL(s) joined with "|"; the first becomes the avatar. */
	static JSONObject modifyUserImage(Request r) {
		JSONObject u = r.callerUser();
		if (u == null) {
			return fail("401", "请先登录");
		}
		String url = r.p("user_head_img").split("\\|")[0].trim();
		if (url.length() == 0) {
			return fail("1", "请上传头像");
		}
		u.put("head_img", url);
		return ok("修改成功");
	}

	/** The latest version is a store setting (latest_version, url, size, must) a test can change. */
	static JSONObject updateVersion(Request r) {
		String latest = r.store.setting("latest_version");
		boolean newer;
		try {
			newer = Integer.parseInt(latest) > Integer.parseInt(r.p("app_version"));
		} catch (NumberFormatException e) {
			newer = false;
		}
		JSONObject o = ok(newer ? "发现新版本" : "已是最新版本");
		o.put("latest_version", latest);
		o.put("url", r.store.setting("url"));
		o.put("size", r.store.setting("size"));
		o.put("must", r.store.setting("must"));
		return o;
	}
}
