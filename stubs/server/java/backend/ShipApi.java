package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Ships, ship offers (船盘) and the goods owners' bids on them (船盘报价): bind_ship, my_ship_list,
 * my_unauth_ship, my_ship_detail, get_ship_comments_list, ship_voyage_list, publish_ship,
 * get_ship_bid_detail, pub_bid_ship, get_ship_bid_list, evidence_field_list. The ship branch of
 * the endpoints shared with the goods side is a public method here that the goods side's
 * dispatcher calls: getNew (get_new type 2), myPublishBidList (my_publish_bid_list types 2),
 * myBidList (my_bid_list types 2), myBidDetail (my_bid_detail of a ship bid), setBidPublish,
 * cancelBid, cancelInterimBid (stype 2), userOrderCount (get_user_order_count types 2).
 * All values are strings; times are Unix seconds; money is fen.
 *
 * Table "ship" (bind_ship keeps its request keys): id; userid (owner); ship_name, ship_ename,
 * ship_hh, ship_mmsi, ship_imo; ship_type (id, seed table "ship_type"); ship_zzl (empty
 * deadweight, tons); ship_length, ship_width, ship_height, ship_chishui (draught), in metres;
 * ship_regison (sic); ship_contents; ship_owner_type ("1" 船主, "2" 船代, "3" 船长);
 * ship_oprate_licence and ship_img_list (URLs joined by "|"); head_img; status "1" under review,
 * "2" bound (approved), "3" refused; reason (why refused); createtime, checktime; is_working "0"
 * waiting, "1" carrying (the orders area sets it when it sends the ship); longitude, latitude,
 * speed, course, location_time (the last position, "" = unknown; see locate).
 *
 * Table "ship_offer" (publish_ship keeps its request keys): id; userid (poster); ship_kcgk
 * (empty port id, table "port"); ship_kcsj (empty day, Unix seconds of its local midnight);
 * ship_yxmdgk (intended port id or ""); ship_hwlx (goods-type id, table "goods_type", or "");
 * ship_validtime (last day for bids, its midnight); ship_memo; ship_top_img; ship_img_list ("|");
 * ship_min_price, ship_max_price (fen per ton, "0" = not set); ship_list (the poster's ship ids
 * joined by ","); name, mobile, tel (the contact); status "1" open for bids, "2" a bid won
 * (交易达成), "3" cancelled by the poster, "4" failed (已流标: the last day passed with no bid
 * chosen), "5" draft (未发布); cancel_reason; createtime, publishtime ("" for a draft).
 *
 * Table "ship_bid" (pub_bid_ship keeps its request keys; the offer's id is offer_id): id;
 * offer_id; userid (the bidder); goods_price (fen per ton); goods_price_memo; goods_zzgk,
 * goods_xzgk (load and unload port ids); load_time (load day, Unix seconds); goods_hwlx
 * (goods-type id or ""); goods_hwzl (tons); goods_lgsj (lay days); goods_head_img; goods_img_list
 * ("|"); bidder_name, bidder_mobile, bidder_tel; status "1" waiting, "2" won, "3" not won (another
 * bid won, or the offer was cancelled or failed); createtime. A bid id is never the id of a
 * "goods_bid" row too (newBidId), so my_bid_detail can tell the two kinds apart by id.
 * Choosing a bid (the orders' part) sets the winning bid's status to "2", the offer's other bids'
 * to "3" and the offer's status to "2" (awardBid does exactly that).
 *
 * Read from other areas' tables: "auth" (GoodsApi; binding a ship and bidding need the user's
 * latest row passed, status "2"), "waybill" and "order" (OrderApi; a ship's voyages are the
 * waybills naming it by ship_id) and "comment" (MessageApi; the reviews of those orders' ship
 * side). Seed table "evidence_field": evidence_type, key, label, type ("text"/"pic"), pic_max,
 * pic_min.
 *
 * Messages (MessageApi.send): a bid tells the poster (join_ship_bid), a cancel the waiting
 * bidders (cancel_ship_bid), the review the ship's owner (apply_bind_ship_pass / _unpass).
 * Back office and test hooks: approveShip, refuseShip, locate (MessageApi.addPosition calls it),
 * awardBid, shipAuthState (the is_authed of my_id_auth types 2).
 */
public class ShipApi {

	/** Rows per page of every list here. */
	static final int PAGE = 10;

	public static void register(BackendServer s) {
		s.on("bind_ship", ShipApi::bindShip);
		s.on("my_ship_list", ShipApi::myShipList);
		s.on("my_unauth_ship", ShipApi::myUnauthShip);
		s.on("my_ship_detail", ShipApi::myShipDetail);
		s.on("get_ship_comments_list", ShipApi::shipCommentsList);
		s.on("ship_voyage_list", ShipApi::shipVoyageList);
		s.on("publish_ship", ShipApi::publishShip);
		s.on("get_ship_bid_detail", ShipApi::shipBidDetail);
		s.on("pub_bid_ship", ShipApi::pubBidShip);
		s.on("get_ship_bid_list", ShipApi::shipBidList);
		s.on("evidence_field_list", ShipApi::evidenceFieldList);
	}

	// ---- ships ----

	/** A ship for review: the caller must have passed real-name verification ("auth"). */
	static JSONObject bindShip(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		if (!realNamePassed(r.store, caller)) {
			return fail("2", "请先通过实名认证");
		}
		String[] required = {"ship_name", "ship_ename", "ship_mmsi", "ship_type", "ship_zzl", "ship_length",
				"ship_chishui", "ship_width", "ship_regison", "ship_owner_type", "ship_img_list"};
		String[] names = {"船舶名称", "英文船舶名称", "MMSI", "船舶类型", "空船载重", "船舶长度", "船舶吃水", "船舶宽度",
				"地区信息", "船舶所有者关系", "船舶图片"};
		for (int i = 0; i < required.length; i++) {
			if (r.p(required[i]).trim().length() == 0) {
				return fail("1", names[i] + "不能为空");
			}
		}
		if (r.store.get("ship_type", r.p("ship_type")) == null) {
			return fail("1", "船舶类型错误");
		}
		String[] numbers = {"ship_zzl", "ship_length", "ship_width", "ship_chishui", "ship_height"};
		for (String k : numbers) {
			if (r.p(k).trim().length() > 0 && number(r.p(k)) == null) {
				return fail("1", "船舶尺寸和载重须为数字");
			}
		}
		String mmsi = r.p("ship_mmsi").trim();
		for (JSONObject other : r.store.find("ship", "ship_mmsi", mmsi)) {
			if (!other.getString("status").equals("3")) {
				return fail("3", "该MMSI的船舶已绑定或正在审核");
			}
		}
		JSONObject ship = new JSONObject(true);
		ship.put("userid", caller);
		String[] keys = {"ship_name", "ship_ename", "ship_hh", "ship_mmsi", "ship_imo", "ship_type", "ship_zzl",
				"ship_length", "ship_width", "ship_height", "ship_chishui", "ship_regison", "ship_contents",
				"ship_owner_type", "ship_oprate_licence", "ship_img_list", "head_img"};
		for (String k : keys) {
			ship.put(k, r.p(k).trim());
		}
		if (ship.getString("head_img").length() == 0) {
			ship.put("head_img", firstImage(ship.getString("ship_img_list")));
		}
		ship.put("status", "1");
		ship.put("reason", "");
		ship.put("createtime", BackendServer.now());
		ship.put("checktime", "");
		ship.put("is_working", "0");
		ship.put("longitude", "");
		ship.put("latitude", "");
		ship.put("speed", "");
		ship.put("course", "");
		ship.put("location_time", "");
		r.store.insert("ship", ship);
		JSONObject o = ok("保存成功,请等待后台审核");
		o.put("ship_id", ship.getString("id"));
		return o;
	}

	/**
	 * The caller's bound ships, newest first, 10 a page. Each row has both name sets the callers
	 * read (ship_id/id, name/ship_name).
	 */
	static JSONObject myShipList(Request r) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject s : r.store.find("ship", "userid", r.caller())) {
			if (s.getString("status").equals("2")) {
				mine.add(s);
			}
		}
		String cursor = cursor(r);
		List<JSONObject> page = page(mine, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject s : page) {
			list.add(shipRow(r.store, s));
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next(page, cursor));
		o.put("ship_list", list);
		return o;
	}

	static JSONObject shipRow(Store store, JSONObject s) {
		JSONObject row = new JSONObject(true);
		row.put("ship_id", s.getString("id"));
		row.put("id", s.getString("id"));
		row.put("name", s.getString("ship_name"));
		row.put("ship_name", s.getString("ship_name"));
		row.put("head_pic", s.getString("head_img"));
		row.put("img_list", images(s.getString("ship_img_list")));
		row.put("shiptype", typeName(store, "ship_type", s.getString("ship_type")));
		row.put("dead_weight", s.getString("ship_zzl"));
		row.put("is_working", s.getString("is_working").equals("1") ? "1" : "0");
		row.put("shipstatus", s.getString("is_working").equals("1") ? "在航" : "待航");
		row.put("mmsi", s.getString("ship_mmsi"));
		row.put("length", s.getString("ship_length"));
		row.put("width", s.getString("ship_width"));
		row.put("height", s.getString("ship_height"));
		row.put("draught", s.getString("ship_chishui"));
		return row;
	}

	/** The caller's ships under review or refused, newest first, 10 a page. */
	static JSONObject myUnauthShip(Request r) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject s : r.store.find("ship", "userid", r.caller())) {
			if (!s.getString("status").equals("2")) {
				mine.add(s);
			}
		}
		String cursor = cursor(r);
		List<JSONObject> page = page(mine, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject s : page) {
			JSONObject row = new JSONObject(true);
			row.put("id", s.getString("id"));
			row.put("ship_name", s.getString("ship_name"));
			row.put("ship_zzl", s.getString("ship_zzl"));
			row.put("status", s.getString("status"));
			row.put("status_name", s.getString("status").equals("3") ? "审核未通过" : "审核中");
			row.put("reason", s.getString("reason"));
			row.put("ship_type", typeName(r.store, "ship_type", s.getString("ship_type")));
			row.put("ship_chishui", s.getString("ship_chishui"));
			row.put("ship_lenght", s.getString("ship_length"));
			row.put("ship_width", s.getString("ship_width"));
			row.put("head_img", s.getString("head_img"));
			list.add(row);
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next(page, cursor));
		o.put("ship_list", list);
		return o;
	}

	/**
	 * A ship's profile, for anyone. is_bind is "1" when the ship is bound and the caller owns it
	 * (only then may the caller publish it or read its voyage report). location is the last
	 * position (0,0 when unknown); working_info the waybills the ship carried.
	 */
	static JSONObject myShipDetail(Request r) {
		JSONObject s = r.store.get("ship", r.p("ship_id"));
		if (s == null) {
			return fail("1", "船舶不存在");
		}
		JSONObject d = new JSONObject(true);
		d.put("id", s.getString("id"));
		d.put("ship_name", s.getString("ship_name"));
		d.put("ship_ename", s.getString("ship_ename"));
		d.put("mmsi", s.getString("ship_mmsi"));
		d.put("ship_type", typeName(r.store, "ship_type", s.getString("ship_type")));
		d.put("dead_weight", s.getString("ship_zzl"));
		d.put("draught", s.getString("ship_chishui"));
		d.put("length", s.getString("ship_length"));
		d.put("width", s.getString("ship_width"));
		d.put("height", s.getString("ship_height"));
		d.put("head_pic", s.getString("head_img"));
		d.put("imglist", images(s.getString("ship_img_list")));
		JSONObject location = new JSONObject(true);
		location.put("longitude", orZero(s.getString("longitude")));
		location.put("latitude", orZero(s.getString("latitude")));
		location.put("speed", s.getString("speed"));
		location.put("course", s.getString("course"));
		location.put("create_time", orZero(s.getString("location_time")));
		d.put("location", location);
		JSONArray working = new JSONArray();
		for (JSONObject w : waybillsOf(r.store, s.getString("id"))) {
			JSONObject row = new JSONObject(true);
			row.put("yundan_id", firstOf(w, "format_id", "id"));
			JSONObject order = r.store.get("order", w.getString("order_id"));
			row.put("dingdan_id", order == null ? str(w, "order_id") : firstOf(order, "format_id", "id"));
			row.put("goods_weight", digits(firstOf(w, "goods_weight", "load_weight")));
			working.add(row);
		}
		d.put("working_info", working);
		JSONObject o = ok("获取成功");
		o.put("is_bind", s.getString("status").equals("2") && s.getString("userid").equals(r.caller()) ? "1" : "0");
		o.put("ship_detail", d);
		return o;
	}

	/**
	 * The reviews of the orders a ship carried (by its waybills). show_list "0" answers only the
	 * average ("" when none); otherwise lists, newest first, 10 a page.
	 */
	static JSONObject shipCommentsList(Request r) {
		JSONObject s = r.store.get("ship", r.p("ship_id"));
		if (s == null) {
			JSONObject o = fail("1", "船舶不存在");
			o.put("next_id", cursor(r));
			return o;
		}
		List<String> orders = new ArrayList<String>();
		for (JSONObject w : waybillsOf(r.store, s.getString("id"))) {
			String id = str(w, "order_id");
			if (id.length() > 0 && !orders.contains(id)) {
				orders.add(id);
			}
		}
		// Reviews the goods owner gave the ship side of those orders.
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject c : r.store.table("comment")) {
			if (orders.contains(str(c, "order_id")) && aboutShipSide(r.store, c)) {
				comments.add(c);
			}
		}
		JSONObject o = ok("获取成功");
		o.put("avg", GoodsApi.average(comments));
		if (r.p("show_list").equals("0")) {
			o.put("next_id", "0");
			return o;
		}
		String cursor = cursor(r);
		List<JSONObject> page = page(comments, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject c : page) {
			JSONObject order = r.store.get("order", str(c, "order_id"));
			JSONObject from = r.store.get("user", str(c, "userid"));
			JSONObject row = new JSONObject(true);
			row.put("id", c.getString("id"));
			row.put("uname", from == null ? "" : from.getString("name"));
			row.put("head_img", from == null ? "" : from.getString("head_img"));
			row.put("createtime", dateTime(str(c, "createtime")));
			row.put("avg_score", GoodsApi.score(c));
			row.put("contents", str(c, "contents"));
			row.put("load_port", order == null ? "" : portName(r.store, str(order, "goods_zzgk")));
			row.put("unload_port", order == null ? "" : portName(r.store, str(order, "goods_xzgk")));
			row.put("goods_weight", order == null ? "" : str(order, "goods_hwzl"));
			row.put("goods_type", order == null ? "" : typeName(r.store, "goods_type", str(order, "goods_hwlx")));
			list.add(row);
		}
		o.put("next_id", next(page, cursor));
		o.put("lists", list);
		return o;
	}

	/**
	 * The voyage report of one of the caller's ships for assets/html/data.html: data {title,
	 * list[{name, value, menuCode, menuParams}]}. Without waybill_id: totals, then one row per
	 * voyage (waybill), each opening that voyage's report (menuCode). With waybill_id: that
	 * voyage's particulars and a row that opens its order's tracking (menuParams, a push-style
	 * object).
	 */
	static JSONObject shipVoyageList(Request r) {
		JSONObject s = r.store.get("ship", r.p("ship_id"));
		if (s == null) {
			return fail("1", "船舶不存在");
		}
		if (!s.getString("userid").equals(r.caller())) {
			return fail("3", "只能查看自己船舶的航次报表");
		}
		List<JSONObject> voyages = waybillsOf(r.store, s.getString("id"));
		JSONObject data = new JSONObject(true);
		JSONArray list = new JSONArray();
		if (r.p("waybill_id").length() > 0) {
			JSONObject w = null;
			for (JSONObject v : voyages) {
				if (v.getString("id").equals(r.p("waybill_id"))) {
					w = v;
				}
			}
			if (w == null) {
				return fail("1", "该航次不存在");
			}
			JSONObject order = r.store.get("order", str(w, "order_id"));
			data.put("title", s.getString("ship_name") + " 航次 " + firstOf(w, "format_id", "id"));
			list.add(reportRow("订单号", order == null ? str(w, "order_id") : firstOf(order, "format_id", "id"), "", ""));
			if (order != null) {
				list.add(reportRow("航线", portName(r.store, str(order, "goods_zzgk")) + " → "
						+ portName(r.store, str(order, "goods_xzgk")), "", ""));
				list.add(reportRow("货物", typeName(r.store, "goods_type", str(order, "goods_hwlx")), "", ""));
			}
			list.add(reportRow("货物名称", str(w, "goods_name"), "", ""));
			list.add(reportRow("派船重量", digits(str(w, "goods_weight")) + "吨", "", ""));
			list.add(reportRow("装载重量", unit(str(w, "load_weight"), "吨"), "", ""));
			list.add(reportRow("卸载重量", unit(str(w, "unload_weight"), "吨"), "", ""));
			list.add(reportRow("状态", str(w, "status_name"), "", ""));
			list.add(reportRow("派船时间", dateTime(firstOf(w, "create_time", "createtime")), "", ""));
			JSONObject open = new JSONObject(true);
			open.put("type", "status_change");
			open.put("id", str(w, "order_id"));
			list.add(reportRow("物流跟踪", "查看", "", open.toJSONString()));
		} else {
			BigDecimal total = BigDecimal.ZERO;
			int sailing = 0;
			for (JSONObject w : voyages) {
				BigDecimal t = number(digits(firstOf(w, "load_weight", "goods_weight")));
				if (t != null) {
					total = total.add(t);
				}
				if (!finished(w)) {
					sailing++;
				}
			}
			data.put("title", s.getString("ship_name") + " 航次报表");
			list.add(reportRow("船舶", s.getString("ship_name") + " (MMSI " + s.getString("ship_mmsi") + ")", "", ""));
			list.add(reportRow("累计航次", voyages.size() + "次", "", ""));
			list.add(reportRow("在航航次", sailing + "次", "", ""));
			list.add(reportRow("累计运量", total.stripTrailingZeros().toPlainString() + "吨", "", ""));
			JSONObject avg = shipCommentsAverage(r.store, s.getString("id"));
			list.add(reportRow("平均评分", avg.getString("avg").length() == 0 ? "暂无评价"
					: avg.getString("avg") + "分(" + avg.getString("count") + "条)", "", ""));
			for (JSONObject w : voyages) {
				JSONObject order = r.store.get("order", str(w, "order_id"));
				String route = order == null ? "" : " " + portName(r.store, str(order, "goods_zzgk")) + "→"
						+ portName(r.store, str(order, "goods_xzgk"));
				list.add(reportRow("航次 " + firstOf(w, "format_id", "id") + route,
						digits(firstOf(w, "load_weight", "goods_weight")) + "吨 " + str(w, "status_name"),
						"ship_voyage_list?ship_id=" + s.getString("id") + "&waybill_id=" + w.getString("id"), ""));
			}
		}
		data.put("list", list);
		JSONObject o = ok("获取成功");
		o.put("data", data);
		return o;
	}

	private static JSONObject reportRow(String name, String value, String menuCode, String menuParams) {
		JSONObject row = new JSONObject(true);
		row.put("name", name);
		row.put("value", value);
		row.put("menuCode", menuCode);
		row.put("menuParams", menuParams);
		return row;
	}

	/** The fields of one kind of evidence (seed table "evidence_field"), in seed order. */
	static JSONObject evidenceFieldList(Request r) {
		String type = r.p("evidence_type");
		if (type.length() == 0) {
			return fail("1", "请指定单据类型");
		}
		JSONArray data = new JSONArray();
		for (JSONObject f : r.store.find("evidence_field", "evidence_type", type)) {
			JSONObject row = Store.pick(f, "key", "label", "type");
			if (f.containsKey("pic_max")) {
				row.put("pic_max", f.getString("pic_max"));
				row.put("pic_min", f.getString("pic_min"));
			}
			data.add(row);
		}
		JSONObject o = ok(data.isEmpty() ? "暂无数据" : "获取成功");
		o.put("data", data);
		return o;
	}

	// ---- ship offers ----

	/**
	 * Publishes a ship offer, saves a draft (draft=1), or with id changes one of the caller's
	 * drafts (it stays a draft until set_bid_publish).
	 */
	static JSONObject publishShip(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		JSONObject offer = null;
		if (r.p("id").length() > 0) {
			offer = r.store.get("ship_offer", r.p("id"));
			if (offer == null || !offer.getString("userid").equals(caller)) {
				return fail("1", "船盘不存在");
			}
			if (!offer.getString("status").equals("5")) {
				return fail("2", "只能修改未发布的船盘");
			}
		}
		if (r.store.get("port", r.p("ship_kcgk")) == null) {
			return fail("1", "请选择空船港");
		}
		if (r.p("ship_yxmdgk").length() > 0 && !r.p("ship_yxmdgk").equals("0")
				&& r.store.get("port", r.p("ship_yxmdgk")) == null) {
			return fail("1", "意向目的港不存在");
		}
		if (r.p("ship_hwlx").length() > 0 && !r.p("ship_hwlx").equals("0")
				&& r.store.get("goods_type", r.p("ship_hwlx")) == null) {
			return fail("1", "货物类型不存在");
		}
		long kcsj = seconds(r.p("ship_kcsj"));
		long valid = seconds(r.p("ship_validtime"));
		if (kcsj <= 0) {
			return fail("1", "请选择空船日期");
		}
		if (valid <= 0) {
			return fail("1", "请选择有效期");
		}
		if (valid + 86400 <= System.currentTimeMillis() / 1000) {
			return fail("1", "有效期不能早于今天");
		}
		BigDecimal min = number(r.p("ship_min_price"));
		BigDecimal max = r.p("ship_max_price").trim().length() == 0 ? BigDecimal.ZERO : number(r.p("ship_max_price"));
		if (min == null || min.signum() <= 0) {
			return fail("1", "请填写最低运价");
		}
		if (max == null || (max.signum() > 0 && max.compareTo(min) < 0)) {
			return fail("1", "最高运价不能低于最低运价");
		}
		List<String> ships = new ArrayList<String>();
		for (String id : r.p("ship_list").split(",")) {
			id = id.trim();
			if (id.length() == 0) {
				continue;
			}
			JSONObject s = r.store.get("ship", id);
			if (s == null || !s.getString("userid").equals(caller) || !s.getString("status").equals("2")) {
				return fail("1", "只能选择自己已绑定的船舶");
			}
			if (!ships.contains(id)) {
				ships.add(id);
			}
		}
		if (ships.isEmpty()) {
			return fail("1", "请选择船舶");
		}
		if (r.p("mobile").trim().length() == 0) {
			return fail("1", "手机号码不能为空");
		}
		boolean fresh = offer == null;
		if (fresh) {
			offer = new JSONObject(true);
			offer.put("userid", caller);
		}
		String[] keys = {"ship_kcgk", "ship_yxmdgk", "ship_hwlx", "ship_memo", "ship_top_img", "ship_img_list", "name",
				"mobile", "tel"};
		for (String k : keys) {
			offer.put(k, r.p(k).trim());
		}
		if (offer.getString("ship_yxmdgk").equals("0")) {
			offer.put("ship_yxmdgk", "");
		}
		if (offer.getString("ship_hwlx").equals("0")) {
			offer.put("ship_hwlx", "");
		}
		if (offer.getString("ship_top_img").length() == 0) {
			offer.put("ship_top_img", firstImage(offer.getString("ship_img_list")));
		}
		offer.put("ship_kcsj", String.valueOf(kcsj));
		offer.put("ship_validtime", String.valueOf(valid));
		offer.put("ship_min_price", min.stripTrailingZeros().toPlainString());
		offer.put("ship_max_price", max.stripTrailingZeros().toPlainString());
		offer.put("ship_list", join(ships));
		if (fresh) {
			boolean draft = r.p("draft").equals("1");
			offer.put("status", draft ? "5" : "1");
			offer.put("cancel_reason", "");
			offer.put("createtime", BackendServer.now());
			offer.put("publishtime", draft ? "" : BackendServer.now());
			r.store.insert("ship_offer", offer);
		}
		JSONObject o = ok(offer.getString("status").equals("5") ? "保存成功" : "发布成功");
		o.put("id", offer.getString("id"));
		return o;
	}

	/** stype 2: publishes one of the caller's drafts. */
	public static JSONObject setBidPublish(Request r) {
		JSONObject offer = ownOffer(r);
		if (offer == null) {
			return r.caller().length() == 0 ? fail("401", "请先登录") : fail("1", "船盘不存在");
		}
		if (!offer.getString("status").equals("5")) {
			return fail("2", "该船盘已发布");
		}
		offer.put("status", "1");
		offer.put("publishtime", BackendServer.now());
		return ok("发布成功");
	}

	/** stype 2: cancels one of the caller's open offers (a reason is required); its bids fail. */
	public static JSONObject cancelBid(Request r) {
		JSONObject offer = ownOffer(r);
		if (offer == null) {
			return r.caller().length() == 0 ? fail("401", "请先登录") : fail("1", "船盘不存在");
		}
		expire(r.store);
		if (!offer.getString("status").equals("1")) {
			return fail("2", "只能取消竞标中的船盘");
		}
		if (r.p("reason").trim().length() == 0) {
			return fail("1", "取消原因不能为空");
		}
		offer.put("status", "3");
		offer.put("cancel_reason", r.p("reason").trim());
		for (JSONObject b : r.store.find("ship_bid", "offer_id", offer.getString("id"))) {
			if (b.getString("status").equals("1")) {
				b.put("status", "3");
				MessageApi.send(r.store, b.getString("userid"), "船盘已取消", "您报价的"
						+ portName(r.store, offer.getString("ship_kcgk")) + "船盘已被船主取消：" + offer.getString("cancel_reason"),
						"cancel_ship_bid", offer.getString("id"));
			}
		}
		return ok("取消成功");
	}

	/** stype 2: deletes one of the caller's drafts. */
	public static JSONObject cancelInterimBid(Request r) {
		JSONObject offer = ownOffer(r);
		if (offer == null) {
			return r.caller().length() == 0 ? fail("401", "请先登录") : fail("1", "船盘不存在");
		}
		if (!offer.getString("status").equals("5")) {
			return fail("2", "只能删除未发布的船盘");
		}
		r.store.remove("ship_offer", offer.getString("id"));
		return ok("删除成功");
	}

	private static JSONObject ownOffer(Request r) {
		JSONObject offer = r.store.get("ship_offer", r.p("id"));
		if (offer == null || !offer.getString("userid").equals(r.caller())) {
			return null;
		}
		return offer;
	}

	/**
	 * One offer with the caller's view of it (is_bided). A draft is shown to its poster only.
	 */
	static JSONObject shipBidDetail(Request r) {
		expire(r.store);
		JSONObject offer = r.store.get("ship_offer", r.p("id"));
		if (offer == null || (offer.getString("status").equals("5") && !offer.getString("userid").equals(r.caller()))) {
			return fail("1", "船盘不存在");
		}
		JSONObject o = ok("获取成功");
		o.putAll(offerDetail(r.store, offer));
		o.put("is_bided", bidOf(r.store, offer.getString("id"), r.caller()) == null ? "0" : "1");
		JSONObject share = new JSONObject(true);
		share.put("share_title", "江海通船盘：" + o.getString("ship_kcgk") + "空船");
		share.put("share_content", o.getString("ship_kcgk") + " " + o.getString("ship_kcsj") + "空船，意向"
				+ (o.getString("end_port").length() == 0 ? "不限" : o.getString("end_port")) + "，运价"
				+ yuan(offer.getString("ship_min_price")) + "元/吨起");
		share.put("share_url", r.store.baseUrl + "get_ship_bid_detail?id=" + offer.getString("id"));
		o.put("share", share);
		o.put("image_url", offer.getString("ship_top_img"));
		return o;
	}

	/** The fields of an offer that its detail and bid_a of my_bid_detail answer. */
	static JSONObject offerDetail(Store store, JSONObject offer) {
		JSONObject d = new JSONObject(true);
		d.put("id", offer.getString("id"));
		d.put("userid", offer.getString("userid"));
		d.put("status", offer.getString("status"));
		d.put("status_name", offerStatusName(offer.getString("status")));
		d.put("ship_kcgk", portName(store, offer.getString("ship_kcgk")));
		d.put("ship_kcgk_id", offer.getString("ship_kcgk"));
		d.put("end_port", portName(store, offer.getString("ship_yxmdgk")));
		d.put("end_port_id", offer.getString("ship_yxmdgk"));
		d.put("ship_kcsj", date(offer.getString("ship_kcsj")));
		d.put("empty_date", "0");
		d.put("ship_yxsj", date(offer.getString("ship_validtime")));
		d.put("ship_hwyq", typeName(store, "goods_type", offer.getString("ship_hwlx")));
		d.put("ship_hwyq_id", offer.getString("ship_hwlx"));
		d.put("ship_min_price", offer.getString("ship_min_price"));
		d.put("ship_max_price", offer.getString("ship_max_price"));
		d.put("content", offer.getString("ship_memo"));
		d.put("ship_user_name", offer.getString("name"));
		d.put("ship_user_mobile", offer.getString("mobile"));
		d.put("ship_user_tel", offer.getString("tel"));
		d.put("bid_count", String.valueOf(store.find("ship_bid", "offer_id", offer.getString("id")).size()));
		JSONArray ids = new JSONArray();
		for (JSONObject s : offerShips(store, offer)) {
			JSONObject one = new JSONObject(true);
			one.put("id", s.getString("id"));
			one.put("name", s.getString("ship_name"));
			ids.add(one);
		}
		d.put("ship_ids", ids);
		JSONArray imgs = images(offer.getString("ship_img_list"));
		if (imgs.isEmpty() && offer.getString("ship_top_img").length() > 0) {
			imgs.add(offer.getString("ship_top_img"));
		}
		d.put("image_list", imgs);
		d.put("createtime", offer.getString("createtime"));
		return d;
	}

	/**
	 * get_new type 2: the market's offers, newest first, 10 a page. status "0" (or none) is every
	 * offer open, done or failed; "1", "2" or "4" one of them.
	 */
	public static JSONObject getNew(Request r) {
		expire(r.store);
		String status = r.p("status").length() == 0 ? "0" : r.p("status");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject offer : r.store.table("ship_offer")) {
			String st = offer.getString("status");
			boolean market = st.equals("1") || st.equals("2") || st.equals("4");
			if (market && (status.equals("0") || st.equals(status))) {
				rows.add(offer);
			}
		}
		String cursor = cursor(r);
		List<JSONObject> page = page(rows, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject offer : page) {
			JSONObject d = offerDetail(r.store, offer);
			JSONObject item = new JSONObject(true);
			item.put("id", d.getString("id"));
			item.put("userid", d.getString("userid"));
			item.put("status", d.getString("status"));
			item.put("ship_kcgk", d.getString("ship_kcgk"));
			item.put("ship_yxmdgk", d.getString("end_port").length() == 0 ? "0" : d.getString("end_port"));
			item.put("ship_kcsj", d.getString("ship_kcsj"));
			item.put("ship_yxsj", d.getString("ship_yxsj"));
			item.put("ship_hwyq", d.getString("ship_hwyq"));
			item.put("ship_min_price", d.getString("ship_min_price"));
			item.put("ship_max_price", d.getString("ship_max_price"));
			item.put("bid_count", d.getString("bid_count"));
			item.put("ship_name", names(offerShips(r.store, offer)));
			item.put("img_url", offer.getString("ship_top_img"));
			item.put("user_name", d.getString("ship_user_name"));
			item.put("user_mobile", d.getString("ship_user_mobile"));
			item.put("user_tel", d.getString("ship_user_tel"));
			item.put("is_bided", bidOf(r.store, offer.getString("id"), r.caller()) == null ? "0" : "1");
			list.add(item);
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next(page, cursor));
		o.put("item", list);
		return o;
	}

	/**
	 * my_publish_bid_list types 2: the caller's offers, newest first, 10 a page; status "0" (or
	 * none) all, else that status.
	 */
	public static JSONObject myPublishBidList(Request r) {
		expire(r.store);
		String status = r.p("status").length() == 0 ? "0" : r.p("status");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject offer : r.store.find("ship_offer", "userid", r.caller())) {
			if (status.equals("0") || offer.getString("status").equals(status)) {
				rows.add(offer);
			}
		}
		String cursor = cursor(r);
		List<JSONObject> page = page(rows, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject offer : page) {
			JSONObject d = offerDetail(r.store, offer);
			JSONObject row = new JSONObject(true);
			row.put("id", d.getString("id"));
			row.put("status", d.getString("status"));
			row.put("status_name", d.getString("status_name"));
			row.put("head_img", offer.getString("ship_top_img"));
			JSONArray info = new JSONArray();
			List<JSONObject> ships = offerShips(r.store, offer);
			for (JSONObject s : ships) {
				JSONObject one = new JSONObject(true);
				one.put("ship_id", s.getString("id"));
				one.put("ship_name", s.getString("ship_name"));
				info.add(one);
			}
			row.put("ship_info", info);
			row.put("ship_name", names(ships));
			row.put("bid_count", d.getString("bid_count"));
			row.put("empty_port", d.getString("ship_kcgk"));
			row.put("empty_time", d.getString("ship_kcsj"));
			row.put("yxmd_port", d.getString("end_port"));
			row.put("goods_type", d.getString("ship_hwyq"));
			row.put("min_price", d.getString("ship_min_price"));
			row.put("max_price", d.getString("ship_max_price"));
			row.put("end_time", d.getString("ship_yxsj"));
			list.add(row);
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next(page, cursor));
		o.put("bid_info_list", list);
		return o;
	}

	// ---- ship bids ----

	/** A goods owner's bid on an open offer; one bid per user and offer, not on one's own. */
	static JSONObject pubBidShip(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		if (!realNamePassed(r.store, caller)) {
			return fail("2", "请先通过实名认证");
		}
		expire(r.store);
		JSONObject offer = r.store.get("ship_offer", r.p("id"));
		if (offer == null || offer.getString("status").equals("5")) {
			return fail("1", "船盘不存在");
		}
		if (!offer.getString("status").equals("1")) {
			return fail("3", "该船盘已结束报价");
		}
		if (offer.getString("userid").equals(caller)) {
			return fail("4", "这是您自己发布的船盘");
		}
		if (bidOf(r.store, offer.getString("id"), caller) != null) {
			return fail("5", "您已报价");
		}
		BigDecimal price = number(r.p("goods_price"));
		if (price == null || price.signum() <= 0) {
			return fail("1", "请填写报价");
		}
		BigDecimal min = number(offer.getString("ship_min_price"));
		if (min != null && price.compareTo(min) < 0) {
			return fail("1", "报价不能低于最低运价" + yuan(offer.getString("ship_min_price")) + "元/吨");
		}
		if (r.store.get("port", r.p("goods_zzgk")) == null) {
			return fail("1", "请选择装载港");
		}
		if (r.store.get("port", r.p("goods_xzgk")) == null) {
			return fail("1", "请选择卸载港");
		}
		if (r.p("goods_hwlx").length() > 0 && r.store.get("goods_type", r.p("goods_hwlx")) == null) {
			return fail("1", "货物类型不存在");
		}
		BigDecimal weight = number(r.p("goods_hwzl"));
		if (weight == null || weight.compareTo(new BigDecimal(500)) < 0) {
			return fail("1", "货物重量不能小于500吨");
		}
		if (seconds(r.p("load_time")) <= 0) {
			return fail("1", "请选择装载日期");
		}
		if (r.p("bidder_name").trim().length() == 0 || r.p("bidder_mobile").trim().length() == 0) {
			return fail("1", "联系人和手机号不能为空");
		}
		JSONObject bid = new JSONObject(true);
		bid.put("id", newBidId(r.store));
		bid.put("offer_id", offer.getString("id"));
		bid.put("userid", caller);
		String[] keys = {"goods_price_memo", "goods_zzgk", "goods_xzgk", "load_time", "goods_hwlx", "goods_lgsj",
				"goods_head_img", "goods_img_list", "bidder_name", "bidder_mobile", "bidder_tel"};
		for (String k : keys) {
			bid.put(k, r.p(k).trim());
		}
		bid.put("goods_price", price.stripTrailingZeros().toPlainString());
		bid.put("goods_hwzl", weight.stripTrailingZeros().toPlainString());
		if (bid.getString("goods_head_img").length() == 0) {
			bid.put("goods_head_img", firstImage(bid.getString("goods_img_list")));
		}
		bid.put("status", "1");
		bid.put("createtime", BackendServer.now());
		r.store.insert("ship_bid", bid);
		MessageApi.send(r.store, offer.getString("userid"), "您的船盘有新报价", bid.getString("bidder_name") + "对您"
				+ portName(r.store, offer.getString("ship_kcgk")) + "的船盘报价" + yuan(bid.getString("goods_price"))
				+ "元/吨。", "join_ship_bid", offer.getString("id"));
		JSONObject o = ok("报价成功");
		o.put("bid_id", bid.getString("id"));
		return o;
	}

	/** The bids on one of the caller's offers, newest first, 10 a page. */
	static JSONObject shipBidList(Request r) {
		String cursor = cursor(r);
		JSONObject offer = r.store.get("ship_offer", r.p("id"));
		if (offer == null || !offer.getString("userid").equals(r.caller())) {
			JSONObject o = fail("1", "船盘不存在");
			o.put("next_id", cursor);
			return o;
		}
		expire(r.store);
		List<JSONObject> page = page(r.store.find("ship_bid", "offer_id", offer.getString("id")), cursor);
		JSONArray list = new JSONArray();
		for (JSONObject b : page) {
			JSONObject row = new JSONObject(true);
			row.put("id", b.getString("id"));
			row.put("userid", b.getString("userid"));
			row.put("status", b.getString("status"));
			row.put("status_name", bidStatusName(b.getString("status")));
			row.put("head_img", b.getString("goods_head_img"));
			row.put("bidder_name", b.getString("bidder_name"));
			row.put("bidder_mobile", b.getString("bidder_mobile"));
			row.put("bidder_tel", b.getString("bidder_tel"));
			row.put("load_time", date(b.getString("load_time")));
			row.put("goods_zzgk", portName(r.store, b.getString("goods_zzgk")));
			row.put("goods_xzgk", portName(r.store, b.getString("goods_xzgk")));
			row.put("goods_hwlx", typeName(r.store, "goods_type", b.getString("goods_hwlx")));
			row.put("goods_hwzl", b.getString("goods_hwzl"));
			row.put("goods_lgsj", b.getString("goods_lgsj"));
			row.put("price", b.getString("goods_price"));
			row.put("price_memo", b.getString("goods_price_memo"));
			row.put("createtime", b.getString("createtime"));
			list.add(row);
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next(page, cursor));
		o.put("item", list);
		return o;
	}

	/**
	 * my_bid_list types 2: the caller's bids on ship offers, newest first, 10 a page; count is
	 * all of them. show_list "0" answers only the count.
	 */
	public static JSONObject myBidList(Request r) {
		expire(r.store);
		List<JSONObject> mine = r.store.find("ship_bid", "userid", r.caller());
		String cursor = cursor(r);
		JSONObject o = ok("获取成功");
		o.put("count", String.valueOf(mine.size()));
		if (r.p("show_list").equals("0")) {
			o.put("next_id", cursor);
			o.put("bid_info_list", new JSONArray());
			return o;
		}
		List<JSONObject> page = page(mine, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject b : page) {
			JSONObject offer = r.store.get("ship_offer", b.getString("offer_id"));
			JSONObject row = new JSONObject(true);
			row.put("id", b.getString("id"));
			row.put("status", b.getString("status"));
			row.put("status_name", bidStatusName(b.getString("status")));
			row.put("bid_head_img", b.getString("goods_head_img"));
			row.put("goods_weight", b.getString("goods_hwzl"));
			row.put("goods_price", b.getString("goods_price"));
			JSONArray info = new JSONArray();
			if (offer != null) {
				JSONObject d = offerDetail(r.store, offer);
				for (JSONObject s : offerShips(r.store, offer)) {
					JSONObject one = new JSONObject(true);
					one.put("ship_id", s.getString("id"));
					one.put("ship_name", s.getString("ship_name"));
					one.put("ship_weight", s.getString("ship_zzl"));
					one.put("ship_type", typeName(r.store, "ship_type", s.getString("ship_type")));
					info.add(one);
				}
				row.put("empty_port", d.getString("ship_kcgk"));
				row.put("end_port", d.getString("end_port"));
				row.put("empty_time", d.getString("ship_kcsj"));
				row.put("bid_count", d.getString("bid_count"));
			} else {
				row.put("empty_port", "");
				row.put("end_port", "");
				row.put("empty_time", "");
				row.put("bid_count", "0");
			}
			row.put("ship_info", info);
			list.add(row);
		}
		o.put("message", list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next(page, cursor));
		o.put("bid_info_list", list);
		return o;
	}

	/** True when id is a ship bid (a row of "ship_bid"); for my_bid_detail's dispatcher. */
	public static boolean isShipBid(Store store, String id) {
		return store.get("ship_bid", id) != null;
	}

	/**
	 * my_bid_detail of a ship bid, for its bidder or the offer's poster: bid_a the offer, bid_b
	 * the bid.
	 */
	public static JSONObject myBidDetail(Request r) {
		expire(r.store);
		JSONObject b = r.store.get("ship_bid", r.p("id"));
		JSONObject offer = b == null ? null : r.store.get("ship_offer", b.getString("offer_id"));
		if (offer == null) {
			return fail("1", "报价不存在");
		}
		String caller = r.caller();
		if (!caller.equals(b.getString("userid")) && !caller.equals(offer.getString("userid"))) {
			return fail("3", "无权查看该报价");
		}
		JSONObject bidB = new JSONObject(true);
		bidB.put("id", b.getString("id"));
		bidB.put("status", b.getString("status"));
		bidB.put("status_name", bidStatusName(b.getString("status")));
		bidB.put("load_port", portName(r.store, b.getString("goods_zzgk")));
		bidB.put("load_port_id", b.getString("goods_zzgk"));
		bidB.put("unload_port", portName(r.store, b.getString("goods_xzgk")));
		bidB.put("unload_port_id", b.getString("goods_xzgk"));
		bidB.put("weight", b.getString("goods_hwzl"));
		bidB.put("goods_type", typeName(r.store, "goods_type", b.getString("goods_hwlx")));
		bidB.put("price", b.getString("goods_price"));
		bidB.put("price_memo", b.getString("goods_price_memo"));
		// The bid screen GoodTakeInfoActivity reads it as the goods' description (as the order takes it).
		bidB.put("goods_description", b.getString("goods_price_memo"));
		bidB.put("load_time", date(b.getString("load_time")));
		bidB.put("work_time", b.getString("goods_lgsj"));
		bidB.put("ship_type", "");
		bidB.put("head_img", b.getString("goods_head_img"));
		bidB.put("goods_img_list", images(b.getString("goods_img_list")));
		bidB.put("bidder_name", b.getString("bidder_name"));
		bidB.put("bidder_mobile", b.getString("bidder_mobile"));
		bidB.put("bidder_tel", b.getString("bidder_tel"));
		JSONObject o = ok("获取成功");
		o.put("bid_a", offerDetail(r.store, offer));
		o.put("bid_b", bidB);
		return o;
	}

	/**
	 * get_user_order_count types 2 (id = a ship offer): the poster's finished orders on the ship
	 * side, their goods weight, and the average review of the poster's ship side (integer).
	 */
	public static JSONObject userOrderCount(Request r) {
		JSONObject offer = r.store.get("ship_offer", r.p("id"));
		if (offer == null) {
			return fail("1", "船盘不存在");
		}
		String poster = offer.getString("userid");
		int count = 0;
		BigDecimal weight = BigDecimal.ZERO;
		for (JSONObject order : r.store.find("order", "uid_b", poster)) {
			if ((status(order) & 32) != 0) {
				count++;
				BigDecimal w = number(digits(str(order, "goods_hwzl")));
				if (w != null) {
					weight = weight.add(w);
				}
			}
		}
		String avg = GoodsApi.average(GoodsApi.reviewsOf(r.store, poster, "2"));
		JSONObject o = ok("获取成功");
		o.put("order_suc_count", String.valueOf(count));
		o.put("order_goods_weight", weight.stripTrailingZeros().toPlainString());
		o.put("avg_score", avg.length() == 0 ? "0"
				: new BigDecimal(avg).setScale(0, RoundingMode.HALF_UP).toPlainString());
		return o;
	}

	// ---- back office and hooks ----

	/** Approves a ship under review (the back office); null if there is none. */
	public static JSONObject approveShip(Store store, String shipId) {
		synchronized (store) {
			JSONObject s = store.get("ship", shipId);
			if (s == null) {
				return null;
			}
			s.put("status", "2");
			s.put("reason", "");
			s.put("checktime", BackendServer.now());
			MessageApi.send(store, s.getString("userid"), "船舶审核通过", "您的船舶" + s.getString("ship_name") + "已通过审核。",
					"apply_bind_ship_pass", s.getString("id"));
			return s;
		}
	}

	/** Refuses a ship under review with a reason (the back office); null if there is none. */
	public static JSONObject refuseShip(Store store, String shipId, String reason) {
		synchronized (store) {
			JSONObject s = store.get("ship", shipId);
			if (s == null) {
				return null;
			}
			s.put("status", "3");
			s.put("reason", reason == null ? "" : reason);
			s.put("checktime", BackendServer.now());
			MessageApi.send(store, s.getString("userid"), "船舶审核未通过", "您的船舶" + s.getString("ship_name") + "未通过审核："
					+ s.getString("reason"), "apply_bind_ship_unpass", s.getString("id"));
			return s;
		}
	}

	/** Records a ship's position now (what a position report does); null if there is no ship. */
	public static JSONObject locate(Store store, String shipId, String longitude, String latitude, String speed,
			String course) {
		synchronized (store) {
			JSONObject s = store.get("ship", shipId);
			if (s == null) {
				return null;
			}
			s.put("longitude", longitude);
			s.put("latitude", latitude);
			s.put("speed", speed);
			s.put("course", course);
			s.put("location_time", BackendServer.now());
			return s;
		}
	}

	/**
	 * Makes a bid the winner: its status "2", the offer's other waiting bids "3", the offer "2".
	 * Null if the bid or its offer is missing.
	 */
	public static JSONObject awardBid(Store store, String bidId) {
		synchronized (store) {
			JSONObject bid = store.get("ship_bid", bidId);
			JSONObject offer = bid == null ? null : store.get("ship_offer", bid.getString("offer_id"));
			if (offer == null) {
				return null;
			}
			for (JSONObject b : store.find("ship_bid", "offer_id", offer.getString("id"))) {
				b.put("status", b == bid ? "2" : "3");
			}
			offer.put("status", "2");
			return bid;
		}
	}

	/**
	 * The ship-owner state of a user for my_id_auth types 2: "2" with a bound ship, else "1" with
	 * a ship under review, else "3" with a refused one, else "0".
	 */
	public static String shipAuthState(Store store, String userid) {
		boolean review = false;
		boolean refused = false;
		for (JSONObject s : store.find("ship", "userid", userid)) {
			String st = s.getString("status");
			if (st.equals("2")) {
				return "2";
			}
			review |= st.equals("1");
			refused |= st.equals("3");
		}
		return review ? "1" : refused ? "3" : "0";
	}

	/** The display name of shipAuthState's value. */
	public static String shipAuthName(String state) {
		return state.equals("2") ? "已认证船主" : state.equals("1") ? "船舶审核中" : state.equals("3") ? "船舶审核未通过"
				: "未添加船舶";
	}

	/**
	 * Offers open past their last day fail ("4") and their waiting bids are not won ("3"). The
	 * last day counts whole: an offer fails at the midnight after it.
	 */
	static void expire(Store store) {
		long now = System.currentTimeMillis() / 1000;
		for (JSONObject offer : store.table("ship_offer")) {
			long valid = seconds(offer.getString("ship_validtime"));
			if (offer.getString("status").equals("1") && valid > 0 && now >= valid + 86400) {
				offer.put("status", "4");
				for (JSONObject b : store.find("ship_bid", "offer_id", offer.getString("id"))) {
					if (b.getString("status").equals("1")) {
						b.put("status", "3");
					}
				}
			}
		}
	}

	/**
	 * A new bid id above every id of "goods_bid" and "ship_bid", so the two tables never share
	 * one.
	 */
	static String newBidId(Store store) {
		long max = 0;
		for (String t : new String[] {"goods_bid", "ship_bid"}) {
			for (JSONObject row : store.table(t)) {
				try {
					max = Math.max(max, Long.parseLong(row.getString("id")));
				} catch (NumberFormatException e) {
					// a non-numeric id takes no part
				}
			}
		}
		return String.valueOf(max + 1);
	}

	// ---- helpers ----

	/** The latest verification ("auth", GoodsApi's table) of the user has passed. */
	static boolean realNamePassed(Store store, String userid) {
		List<JSONObject> auths = store.find("auth", "userid", userid);
		return !auths.isEmpty() && "2".equals(auths.get(auths.size() - 1).getString("status"));
	}

	static JSONObject bidOf(Store store, String offerId, String userid) {
		if (userid.length() == 0) {
			return null;
		}
		for (JSONObject b : store.find("ship_bid", "offer_id", offerId)) {
			if (b.getString("userid").equals(userid)) {
				return b;
			}
		}
		return null;
	}

	static List<JSONObject> offerShips(Store store, JSONObject offer) {
		List<JSONObject> ships = new ArrayList<JSONObject>();
		for (String id : offer.getString("ship_list").split(",")) {
			JSONObject s = store.get("ship", id.trim());
			if (s != null) {
				ships.add(s);
			}
		}
		return ships;
	}

	private static String names(List<JSONObject> ships) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject s : ships) {
			sb.append(sb.length() == 0 ? "" : "、").append(s.getString("ship_name"));
		}
		return sb.toString();
	}

	/**
	 * The voyages of a ship: the waybills ("waybill", the orders' table) naming it by ship_id,
	 * except cancelled ones ("910"), newest first.
	 */
	static List<JSONObject> waybillsOf(Store store, String shipId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : store.find("waybill", "ship_id", shipId)) {
			if (!str(w, "status").equals("910")) {
				rows.add(w);
			}
		}
		Collections.sort(rows, NEWEST);
		return rows;
	}

	/** A waybill is done once unloaded ("150"). */
	private static boolean finished(JSONObject waybill) {
		return str(waybill, "status").equals("150");
	}

	/**
	 * A review of the ship side of its order ("comment", MessageApi's table): target_type "1"
	 * (the goods owner rates the ship owner), else rating the order's uid_b.
	 */
	private static boolean aboutShipSide(Store store, JSONObject comment) {
		JSONObject order = store.get("order", str(comment, "order_id"));
		if (order == null) {
			return false;
		}
		if (str(comment, "target_type").length() > 0) {
			return str(comment, "target_type").equals("1");
		}
		if (str(comment, "tuid").length() > 0) {
			return str(comment, "tuid").equals(str(order, "uid_b"));
		}
		return str(comment, "userid").equals(str(order, "uid_a"));
	}

	private static JSONObject shipCommentsAverage(Store store, String shipId) {
		List<String> orders = new ArrayList<String>();
		for (JSONObject w : waybillsOf(store, shipId)) {
			orders.add(str(w, "order_id"));
		}
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (JSONObject c : store.table("comment")) {
			if (orders.contains(str(c, "order_id")) && aboutShipSide(store, c)) {
				comments.add(c);
			}
		}
		JSONObject o = new JSONObject();
		o.put("avg", GoodsApi.average(comments));
		o.put("count", String.valueOf(comments.size()));
		return o;
	}

	private static int status(JSONObject order) {
		try {
			return Integer.parseInt(str(order, "status"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String offerStatusName(String status) {
		switch (status) {
		case "1":
			return "竞标中";
		case "2":
			return "已中标";
		case "3":
			return "已取消";
		case "4":
			return "已流标";
		case "5":
			return "未发布";
		default:
			return "";
		}
	}

	static String bidStatusName(String status) {
		return status.equals("2") ? "已中标" : status.equals("3") ? "未中标" : "竞标中";
	}

	static String portName(Store store, String id) {
		JSONObject p = store.get("port", id);
		return p == null ? "" : p.getString("name");
	}

	/** The name of a dictionary row (seed tables "ship_type", "goods_type"), "" if none. */
	static String typeName(Store store, String table, String id) {
		JSONObject t = id == null || id.length() == 0 ? null : store.get(table, id);
		return t == null ? "" : t.getString("name");
	}

	/** Newest first: by numeric id, descending. */
	static final Comparator<JSONObject> NEWEST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject a, JSONObject b) {
			return Long.compare(id(b), id(a));
		}
	};

	private static long id(JSONObject row) {
		try {
			return Long.parseLong(row.getString("id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The request's next_id, "0" for none. */
	static String cursor(Request r) {
		String c = r.p("next_id").trim();
		return c.length() == 0 ? "0" : c;
	}

	/**
	 * One page of the rows, newest first: with cursor "0" the first rows, else the rows older
	 * than the row with that id (so a deleted cursor row still pages on).
	 */
	static List<JSONObject> page(List<JSONObject> rows, String cursor) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		Collections.sort(sorted, NEWEST);
		long after = Long.MAX_VALUE;
		if (!cursor.equals("0")) {
			try {
				after = Long.parseLong(cursor);
			} catch (NumberFormatException e) {
				after = Long.MIN_VALUE;
			}
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (JSONObject row : sorted) {
			if (id(row) < after && page.size() < PAGE) {
				page.add(row);
			}
		}
		return page;
	}

	/** The cursor to send back: the id of the page's last row, or the old cursor for none. */
	static String next(List<JSONObject> page, String cursor) {
		return page.isEmpty() ? cursor : page.get(page.size() - 1).getString("id");
	}

	static JSONArray images(String joined) {
		JSONArray a = new JSONArray();
		if (joined != null) {
			for (String u : joined.split("\\|")) {
				if (u.trim().length() > 0) {
					a.add(u.trim());
				}
			}
		}
		return a;
	}

	private static String firstImage(String joined) {
		JSONArray a = images(joined);
		return a.isEmpty() ? "" : a.getString(0);
	}

	private static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	/** A field as text, "" when missing (rows of other areas may lack it). */
	static String str(JSONObject row, String key) {
		String v = row.getString(key);
		return v == null ? "" : v;
	}

	/** The first non-blank of the fields. */
	private static String firstOf(JSONObject row, String... keys) {
		for (String k : keys) {
			if (str(row, k).length() > 0) {
				return str(row, k);
			}
		}
		return "";
	}

	static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static long seconds(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The leading number of a text such as "500吨", "" when it has none. */
	private static String digits(String s) {
		return s.replaceAll("^(\\d+(\\.\\d+)?).*$", "$1").replaceAll("[^\\d.]", "");
	}

	private static String unit(String s, String unit) {
		return s.length() == 0 ? "" : digits(s) + unit;
	}

	private static String orZero(String s) {
		return s.length() == 0 ? "0" : s;
	}

	/** Unix seconds as "yyyy-MM-dd" in local time, "" for none. */
	static String date(String sec) {
		long s = seconds(sec);
		return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(s * 1000));
	}

	private static String dateTime(String sec) {
		long s = seconds(sec);
		return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000));
	}

	/** Fen as yuan text, e.g. "1250" gives "12.5". */
	static String yuan(String fen) {
		BigDecimal f = number(fen);
		return f == null ? "0" : f.movePointLeft(2).stripTrailingZeros().toPlainString();
	}
}
