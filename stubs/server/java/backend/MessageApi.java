package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.OrderApi.dateTime;
import static backend.OrderApi.refuseParty;
import static backend.OrderApi.refuseView;
import static backend.OrderApi.str;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * What is written about orders and to users: the work logs of waybills and orders
 * (add_voyage_log, add_waybill_evidence, get_order_log, log_detail) and the track made of them
 * (track_list), reviews (add_order_comment; GoodsApi answers user_comments), messages
 * (get_sys_message, del_sys_message, get_sys_message_detail) and system notices
 * (sys_notice_list, sys_notice_detail). The tables "log" and "position" are OrderApi's.
 *
 * Table "comment", one side's review of the other after an order: id; order_id; userid (the
 * author); tuid (the rated user); target_type "1" the goods owner rates the ship owner, "2" the
 * ship owner rates the goods owner; avg_score (1 to 5 stars); contents; createtime.
 *
 * Table "message", one message to a user (see send): id; userid; type "1" (my messages); title;
 * content; extra (what the message opens, the push payload {type, nl, id} of utils/ModeId, or
 * null); add_time; is_read "0"/"1".
 *
 * Seed table "notice", a system notice: id; title; source; createtime (display text); contents
 * (HTML); wb_link (a web page the notice links to, "" for none).
 *
 * Test hook: addPosition (a position report of a ship).
 */
public class MessageApi {

	public static void register(BackendServer s) {
		s.on("add_voyage_log", MessageApi::addVoyageLog);
		s.on("add_waybill_evidence", MessageApi::addWaybillEvidence);
		s.on("get_order_log", MessageApi::getOrderLog);
		s.on("log_detail", MessageApi::logDetail);
		s.on("track_list", MessageApi::trackList);
		s.on("add_order_comment", MessageApi::addOrderComment);
		s.on("get_sys_message", MessageApi::getSysMessage);
		s.on("del_sys_message", MessageApi::delSysMessage);
		s.on("get_sys_message_detail", MessageApi::sysMessageDetail);
		s.on("sys_notice_list", MessageApi::sysNoticeList);
		s.on("sys_notice_detail", MessageApi::sysNoticeDetail);
	}

	// ---- logs ----

	/** A text ("text_log") or image ("img_log") entry on a waybill (waybill_id) or an order (order_id). */
	static JSONObject addVoyageLog(Request r) {
		String type = r.p("log_type").equals("text_log") ? "1" : r.p("log_type").equals("img_log") ? "2" : "";
		return addEntry(r, type, r.p("log_type"), r.p("img_list"));
	}

	/** A document entry (evidence_type "evidence_log", or "ship_log" from the order screens); images in imglist. */
	static JSONObject addWaybillEvidence(Request r) {
		String type = r.p("evidence_type").equals("evidence_log") || r.p("evidence_type").equals("ship_log") ? "4" : "";
		return addEntry(r, type, r.p("evidence_type"), r.p("imglist"));
	}

	private static JSONObject addEntry(Request r, String targetType, String logType, String images) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null && r.p("waybill_id").length() > 0) {
			return fail("1", "运单不存在");
		}
		JSONObject order = r.store.get("order", w == null ? r.p("order_id") : str(w, "order_id"));
		JSONObject refused = refuseParty(r, order, "", "只有订单双方可以添加日志");
		if (refused != null) {
			return refused;
		}
		if (targetType.length() == 0) {
			return fail("1", "日志类型错误");
		}
		if (r.p("content").trim().length() == 0) {
			return fail("1", "请输入内容");
		}
		addLog(r.store, order, w, r.caller(), targetType, logType, r.p("content").trim(), images);
		return ok("添加成功");
	}

	/**
	 * Adds a log entry of the order, or of its waybill w; it keeps the waybill's status (ext1) and
	 * the ship's last known position.
	 */
	static JSONObject addLog(Store store, JSONObject order, JSONObject w, String userid, String targetType,
			String logType, String content, String images) {
		JSONObject ship = w == null ? null : store.get("ship", str(w, "ship_id"));
		JSONObject l = new JSONObject(true);
		l.put("order_id", order.getString("id"));
		l.put("waybill_id", w == null ? "" : w.getString("id"));
		l.put("userid", userid);
		l.put("target_type", targetType);
		l.put("log_type", logType);
		l.put("content", content);
		l.put("img_list", ShipApi.images(images).isEmpty() ? "" : images);
		l.put("ext1", w == null ? "" : str(w, "status"));
		for (String k : new String[] {"longitude", "latitude", "speed", "course"}) {
			l.put(k, ship == null ? "" : str(ship, k));
		}
		l.put("createtime", BackendServer.now());
		return store.insert("log", l);
	}

	/** Every entry of an order: its own and its waybills', newest first. */
	static JSONObject getOrderLog(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		JSONObject refused = refuseView(r, order);
		if (refused != null) {
			return refused;
		}
		JSONArray data = new JSONArray();
		for (JSONObject l : logs(r.store, "order_id", order.getString("id"))) {
			data.add(Store.pick(l, "id", "waybill_id", "createtime", "target_type", "content"));
		}
		JSONObject o = ok("获取成功");
		o.put("data", data);
		return o;
	}

	/** One entry with its author; a position entry (target_type "3") with the ship's position. */
	static JSONObject logDetail(Request r) {
		JSONObject l = r.store.get("log", r.p("log_id"));
		JSONObject refused = refuseView(r, l == null ? null : r.store.get("order", str(l, "order_id")));
		if (refused != null) {
			return refused;
		}
		JSONObject author = r.store.get("user", str(l, "userid"));
		JSONObject w = r.store.get("waybill", str(l, "waybill_id"));
		JSONObject ship = w == null ? null : r.store.get("ship", str(w, "ship_id"));
		JSONObject data = Store.pick(l, "id", "order_id", "waybill_id", "target_type", "content", "longitude", "latitude",
				"speed", "course");
		data.put("img_list", ShipApi.images(str(l, "img_list")));
		data.put("head_pic", author == null ? "" : str(author, "head_img"));
		data.put("name", author == null ? "" : str(author, "name"));
		data.put("mobile", author == null ? "" : str(author, "mobile"));
		data.put("txt_time", dateTime(str(l, "createtime")));
		data.put("create_time", str(l, "createtime"));
		data.put("ship_name", ship == null ? "" : str(ship, "ship_name"));
		JSONObject o = ok("获取成功");
		o.put("data", data);
		return o;
	}

	/** The log rows whose field has the value, newest first. */
	static List<JSONObject> logs(Store store, String field, String value) {
		List<JSONObject> rows = store.find("log", field, value);
		Collections.sort(rows, ShipApi.NEWEST);
		return rows;
	}

	// ---- track ----

	/**
	 * A waybill's track: yundan_point_list, its log entries that know where the ship was, and
	 * route_point_list, the ship's reported positions from the dispatch to the end of the waybill.
	 */
	static JSONObject trackList(Request r) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject refused = refuseView(r, r.store.get("order", str(w, "order_id")));
		if (refused != null) {
			return refused;
		}
		JSONArray points = new JSONArray();
		List<JSONObject> entries = logs(r.store, "waybill_id", w.getString("id"));
		Collections.reverse(entries);
		for (JSONObject l : entries) {
			if (str(l, "longitude").length() > 0 && str(l, "latitude").length() > 0) {
				JSONObject p = new JSONObject(true);
				p.put("content", str(l, "content"));
				p.put("postime", dateTime(str(l, "createtime")));
				p.put("lat", str(l, "latitude"));
				p.put("lon", str(l, "longitude"));
				points.add(p);
			}
		}
		long start = OrderApi.seconds(str(w, "create_time"));
		long end = str(w, "end_time").length() == 0 ? Long.MAX_VALUE : OrderApi.seconds(str(w, "end_time"));
		JSONArray route = new JSONArray();
		for (JSONObject p : r.store.find("position", "ship_id", str(w, "ship_id"))) {
			long t = OrderApi.seconds(str(p, "create_time"));
			if (t >= start && t <= end) {
				JSONObject q = new JSONObject(true);
				q.put("lat", str(p, "latitude"));
				q.put("lon", str(p, "longitude"));
				route.add(q);
			}
		}
		JSONObject o = ok("获取成功");
		o.put("yundan_point_list", points);
		o.put("route_point_list", route);
		return o;
	}

	/**
	 * A position report of a ship (what a tracking feed would send): the ship's last position
	 * (ShipApi.locate), a point of its track, and a position entry (target_type "3") in the log of
	 * each waybill the ship is working. Null if there is no such ship.
	 */
	public static JSONObject addPosition(Store store, String shipId, String longitude, String latitude, String speed,
			String course) {
		synchronized (store) {
			JSONObject ship = ShipApi.locate(store, shipId, longitude, latitude, speed, course);
			if (ship == null) {
				return null;
			}
			JSONObject p = new JSONObject(true);
			p.put("ship_id", shipId);
			p.put("longitude", longitude);
			p.put("latitude", latitude);
			p.put("speed", speed);
			p.put("course", course);
			p.put("create_time", BackendServer.now());
			store.insert("position", p);
			for (JSONObject w : store.find("waybill", "ship_id", shipId)) {
				JSONObject order = store.get("order", str(w, "order_id"));
				if (OrderApi.active(w) && order != null) {
					addLog(store, order, w, str(w, "userid"), "3", "locate_log", "船舶位置: 经度" + longitude
							+ " 纬度" + latitude + " 航速" + speed + "节 航向" + course + "°", "");
				}
			}
			return p;
		}
	}

	// ---- reviews ----

	/**
	 * A side rates the other once it has confirmed: target_type "1" the goods owner (after
	 * confirming the goods, sets 512), "2" the ship owner (after confirming the payment, 1024).
	 * avg_score 1 to 5; tuid, if sent, must be the other side.
	 */
	static JSONObject addOrderComment(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		boolean goods = r.p("target_type").equals("1");
		if (!goods && !r.p("target_type").equals("2")) {
			return fail("1", "评价类型错误");
		}
		JSONObject refused = refuseParty(r, order, goods ? "uid_a" : "uid_b", "只有订单双方可以评价");
		if (refused != null) {
			return refused;
		}
		int st = OrderApi.status(order);
		if ((st & (goods ? 64 : 128)) == 0) {
			return fail("4", goods ? "请先确认收货" : "请先确认收款");
		}
		if ((st & (goods ? 512 : 1024)) != 0) {
			return fail("5", "您已评价过该订单");
		}
		String tuid = str(order, goods ? "uid_b" : "uid_a");
		if (r.p("tuid").length() > 0 && !r.p("tuid").equals(tuid)) {
			return fail("1", "评价对象错误");
		}
		BigDecimal score = ShipApi.number(r.p("avg_score"));
		if (score == null || score.intValue() < 1 || score.intValue() > 5) {
			return fail("1", "请选择评分");
		}
		JSONObject c = new JSONObject(true);
		c.put("order_id", order.getString("id"));
		c.put("userid", r.caller());
		c.put("tuid", tuid);
		c.put("target_type", goods ? "1" : "2");
		c.put("avg_score", String.valueOf(score.intValue()));
		c.put("contents", r.p("contents").trim());
		c.put("createtime", BackendServer.now());
		r.store.insert("comment", c);
		order.put("status", String.valueOf(st | (goods ? 512 : 1024)));
		send(r.store, tuid, "您收到一条评价", "订单" + order.getString("format_id") + "的" + (goods ? "货主" : "船主")
				+ "给了您" + c.getString("avg_score") + "星评价。", "order_detail", order.getString("id"));
		return ok("评价成功");
	}

	// ---- messages and notices ----

	/**
	 * Sends a message to a user (nothing for "0" or no user). pushType and targetId make the
	 * message open a screen, as a push of that type would (utils/ModeId.customToClassByType);
	 * pushType "" opens nothing.
	 */
	public static JSONObject send(Store store, String userid, String title, String content, String pushType,
			String targetId) {
		if (store.get("user", userid) == null) {
			return null;
		}
		JSONObject m = new JSONObject(true);
		m.put("userid", userid);
		m.put("type", "1");
		m.put("title", title);
		m.put("content", content);
		JSONObject extra = null;
		if (pushType.length() > 0) {
			extra = new JSONObject(true);
			extra.put("type", pushType);
			extra.put("nl", "0");
			extra.put("id", targetId);
		}
		m.put("extra", extra);
		m.put("add_time", BackendServer.now());
		m.put("is_read", "0");
		return store.insert("message", m);
	}

	/** The caller's messages of a type ("1"), newest first, 10 a page; the cursor is nextid. */
	static JSONObject getSysMessage(Request r) {
		String cursor = r.p("nextid").trim().length() == 0 ? "0" : r.p("nextid").trim();
		if (r.caller().length() == 0) {
			JSONObject o = fail("401", "请先登录");
			o.put("nextid", cursor);
			return o;
		}
		String type = r.p("type").length() == 0 ? "1" : r.p("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : r.store.find("message", "userid", r.caller())) {
			if (str(m, "type").equals(type)) {
				rows.add(m);
			}
		}
		List<JSONObject> page = ShipApi.page(rows, cursor);
		JSONArray data = new JSONArray();
		for (JSONObject m : page) {
			data.add(Store.pick(m, "id", "title", "add_time", "is_read"));
		}
		JSONObject o = ok(data.isEmpty() ? "没有更多了" : "获取成功");
		o.put("nextid", ShipApi.next(page, cursor));
		o.put("data", data);
		return o;
	}

	static JSONObject delSysMessage(Request r) {
		JSONObject m = r.store.get("message", r.p("id"));
		JSONObject refused = refuseMessage(r, m);
		if (refused != null) {
			return refused;
		}
		r.store.remove("message", m.getString("id"));
		return ok("删除成功");
	}

	/** One of the caller's messages; opening it marks it read. */
	static JSONObject sysMessageDetail(Request r) {
		JSONObject m = r.store.get("message", r.p("message_id"));
		JSONObject refused = refuseMessage(r, m);
		if (refused != null) {
			return refused;
		}
		m.put("is_read", "1");
		JSONObject o = ok("获取成功");
		o.put("data", Store.pick(m, "id", "title", "content", "add_time", "extra"));
		return o;
	}

	/** Null when the message is the caller's, else the failure answer. */
	private static JSONObject refuseMessage(Request r, JSONObject m) {
		if (r.caller().length() == 0) {
			return fail("401", "请先登录");
		}
		return m != null && str(m, "userid").equals(r.caller()) ? null : fail("1", "消息不存在");
	}

	/** The system notices, newest first, 10 a page. */
	static JSONObject sysNoticeList(Request r) {
		String cursor = ShipApi.cursor(r);
		List<JSONObject> page = ShipApi.page(r.store.table("notice"), cursor);
		JSONArray list = new JSONArray();
		for (JSONObject n : page) {
			list.add(Store.pick(n, "id", "title", "source", "createtime"));
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", ShipApi.next(page, cursor));
		o.put("lists", list);
		return o;
	}

	static JSONObject sysNoticeDetail(Request r) {
		JSONObject n = r.store.get("notice", r.p("id"));
		if (n == null) {
			return fail("1", "公告不存在");
		}
		JSONObject o = ok("获取成功");
		o.putAll(Store.pick(n, "id", "title", "source", "createtime", "contents", "wb_link"));
		return o;
	}
}
