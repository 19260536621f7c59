package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Orders and what hangs off them: creating orders (bid_operat_order, free_order), the order
 * (my_order_detail, up_order_load_time, confirm_order_status), the order lists (my_order_list,
 * user_relation_order), related users (user_invite_list, add_order_relation), waybills
 * (user_waybill_list, waybill_list, my_send_ship, cancel_waybill), a waybill's transport status
 * (getWayBill, get_five_status, voyage_log, get_abnormal_reason_list), berths
 * (user_port_berthlist, add_berth, del_berth) and weights (up_weight). The logs, the track,
 * reviews and messages are MessageApi's.
 * All values are strings; times are Unix seconds; money is fen.
 *
 * Table "order": id; format_id (the order number shown, "DD" + day + id); order_type "1" made
 * outside bidding (free_order, 自主), "2" from a chosen bid; free_type (free_order's order_type:
 * "1" 托运, the caller is the goods owner, "2" 承运, the caller is the ship owner; "" for a bid);
 * bid_id (the chosen "goods_bid" or "ship_bid" row, "" for free_order); uid_a (goods owner),
 * uid_b (ship owner): user ids, "0" when that side is no user; uid_a_info, uid_b_info (objects
 * {bidder_name, bidder_mobile, bidder_tel}, each side's contact); goods_zzgk, goods_xzgk (load and
 * unload port ids); goods_hwlx (goods-type id or ""); goods_hwzl (tons, digits); goods_load_date
 * (load day, Unix seconds of its midnight); goods_load_float (days either side); goods_lgsj (lay
 * days or ""); goods_description; goods_img (cover URL); goods_img_list (URLs joined by "|");
 * goods_price (fen per ton); order_amount_orig (goods_price × goods_hwzl); order_amount_real (the
 * agreed total); deposit_a, deposit_b (each side's deposit: the setting deposit_percent, default
 * 10, of the total); g_trad_id, s_trad_id (the deposits' payment numbers, see payDeposit); status
 * (the bit set of utils/OrderStatus: 1 placed, 2 and 4 deposits paid, 8 a ship sent, 16 sailing,
 * 32 transport done, 64 goods received, 128 payment received, 256 deposits refunded (both
 * confirmations in), 512 and 1024 the goods and the ship owner rated; 8, 16 and 32 follow the
 * waybills); createtime.
 *
 * Table "waybill", one ship sent for an order (my_send_ship keeps its keys): id; order_id;
 * ship_id; userid (who sent it); goods_name; goods_weight (tons); description; format_id ("YD" +
 * day + id); status and status_name: "100" 已派船, "110" 到达装货港, "115" 开始装货 (may be
 * skipped), "120" 装货完成, "130" 离港在航, "140" 到达卸货港, "145" 开始卸货 (may be skipped), "150"
 * 卸货完成 (done), "900" 异常停航 (stopped; stop_from is the status it stopped at), "910" 已取消;
 * load_berth, unload_berth; load_kaobo_time, unload_kaobo_time (berthing times); load_weight,
 * unload_weight (tons, "" until set); cancel_reason; create_time; end_time (done or cancelled).
 * A ship with a waybill neither done nor cancelled has is_working "1" in "ship".
 *
 * Table "log", one entry of a waybill's or an order's work log: id; order_id; waybill_id ("" for
 * an order's own entry); userid (the author); target_type "1" text, "2" image, "3" position, "4"
 * document, "5" status change, "6" abnormal stop; log_type (the request's log_type or
 * evidence_type); content; img_list (URLs joined by "|"); ext1 (the waybill status it belongs
 * to); longitude, latitude, speed, course (where the ship was, "" when unknown); createtime.
 *
 * Table "berth", a user's berth names per port (the history add_berth keeps): id; userid;
 * port_id; name; createtime. Table "order_user", a user related to an order: id; order_id;
 * user_name; mobile (the related user is whoever has that mobile); types (seed table
 * "order_user_type"); description; userid (who invited); createtime. Table "position", a ship's
 * track: id; ship_id; longitude; latitude; speed; course; create_time. Seed table
 * "abnormal_reason": key, label.
 *
 * Test hook: payDeposit (the deposit payment notice for a trade number); MessageApi.addPosition
 * reports a ship's position.
 */
public class OrderApi {

	/** The transport steps of a waybill in their order: code, name, and whether it may be skipped. */
	static final String[][] STEPS = {{"100", "已派船", ""}, {"110", "到达装货港", ""},
			{"115", "开始装货", "skip"}, {"120", "装货完成", ""}, {"130", "离港在航", ""}, {"140", "到达卸货港", ""},
			{"145", "开始卸货", "skip"}, {"150", "卸货完成", ""}};
	static final String STOPPED = "900";
	static final String CANCELLED = "910";
	static final String SAILING = "130";
	static final String DONE = "150";

	public static void register(BackendServer s) {
		s.on("bid_operat_order", OrderApi::bidOperatOrder);
		s.on("free_order", OrderApi::freeOrder);
		s.on("my_order_detail", OrderApi::myOrderDetail);
		s.on("up_order_load_time", OrderApi::upOrderLoadTime);
		s.on("confirm_order_status", OrderApi::confirmOrderStatus);
		s.on("my_order_list", OrderApi::myOrderList);
		s.on("user_relation_order", OrderApi::userRelationOrder);
		s.on("user_invite_list", OrderApi::userInviteList);
		s.on("add_order_relation", OrderApi::addOrderRelation);
		s.on("user_waybill_list", OrderApi::userWaybillList);
		s.on("waybill_list", OrderApi::waybillList);
		s.on("my_send_ship", OrderApi::mySendShip);
		s.on("cancel_waybill", OrderApi::cancelWaybill);
		s.on("getWayBill", OrderApi::getWayBill);
		s.on("get_five_status", OrderApi::getFiveStatus);
		s.on("voyage_log", OrderApi::voyageLog);
		s.on("get_abnormal_reason_list", OrderApi::abnormalReasonList);
		s.on("user_port_berthlist", OrderApi::userPortBerthlist);
		s.on("add_berth", OrderApi::addBerth);
		s.on("del_berth", OrderApi::delBerth);
		s.on("up_weight", OrderApi::upWeight);
	}

	// ---- creating orders ----

	/**
	 * The owner of an open offer chooses a bid on it (bid_info_id: a "goods_bid" or a "ship_bid"
	 * row) at the total price (fen). The offer's data and both contacts become the order.
	 */
	static JSONObject bidOperatOrder(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		BigDecimal total = ShipApi.number(r.p("price"));
		if (total == null || total.signum() <= 0) {
			return fail("1", "请输入正确的总价");
		}
		String bidId = r.p("bid_info_id");
		JSONObject goodsBid = r.store.get("goods_bid", bidId);
		JSONObject shipBid = r.store.get("ship_bid", bidId);
		JSONObject order = new JSONObject(true);
		JSONObject offer;
		JSONObject bid;
		if (goodsBid != null) {
			bid = goodsBid;
			offer = r.store.get("goods", str(bid, "goods_id"));
			if (offer != null) {
				order.put("uid_a", str(offer, "userid"));
				order.put("uid_b", str(bid, "userid"));
				order.put("uid_a_info", contact(str(offer, "name"), str(offer, "mobile"), str(offer, "tel")));
				order.put("uid_b_info", contact(str(bid, "bidder_name"), str(bid, "bidder_mobile"), str(bid, "bidder_tel")));
				copy(offer, order, "goods_zzgk", "goods_xzgk", "goods_hwlx", "goods_hwzl", "goods_load_date", "goods_lgsj",
						"goods_img", "goods_img_list");
				order.put("goods_load_float", str(offer, "load_date_float"));
				order.put("goods_description", str(offer, "goods_contents"));
				order.put("goods_price", str(bid, "ship_price"));
			}
		} else if (shipBid != null) {
			bid = shipBid;
			offer = r.store.get("ship_offer", str(bid, "offer_id"));
			if (offer != null) {
				order.put("uid_a", str(bid, "userid"));
				order.put("uid_b", str(offer, "userid"));
				order.put("uid_a_info", contact(str(bid, "bidder_name"), str(bid, "bidder_mobile"), str(bid, "bidder_tel")));
				order.put("uid_b_info", contact(str(offer, "name"), str(offer, "mobile"), str(offer, "tel")));
				copy(bid, order, "goods_zzgk", "goods_xzgk", "goods_hwlx", "goods_hwzl", "goods_lgsj", "goods_img_list",
						"goods_price");
				order.put("goods_load_date", str(bid, "load_time"));
				order.put("goods_load_float", "0");
				order.put("goods_description", str(bid, "goods_price_memo"));
				order.put("goods_img", str(bid, "goods_head_img"));
			}
		} else {
			return fail("1", "报价不存在");
		}
		if (offer == null) {
			return fail("1", "报价不存在");
		}
		if (!str(offer, "userid").equals(caller)) {
			return fail("3", "只能为自己发布的货盘或船盘选标");
		}
		if (!str(offer, "status").equals("1") || !str(bid, "status").equals("1")) {
			return fail("4", "该报价已不能选标");
		}
		order.put("order_type", "2");
		order.put("free_type", "");
		order.put("bid_id", bidId);
		order = newOrder(r.store, order, total);
		if (bid == goodsBid) {
			GoodsApi.awardBid(r.store, bidId);
			MessageApi.send(r.store, str(bid, "userid"), "您的货盘报价已中标", "订单" + order.getString("format_id")
					+ "已生成，请及时派船。", "win_goods_bid", order.getString("id"));
		} else {
			ShipApi.awardBid(r.store, bidId);
			MessageApi.send(r.store, str(bid, "userid"), "您的船盘报价已中标", "订单" + order.getString("format_id")
					+ "已生成，请等待船主派船。", "win_ship_bid", order.getString("id"));
		}
		JSONObject o = ok("选标成功");
		o.put("order_id", order.getString("id"));
		return o;
	}

	/**
	 * An order outside bidding. order_type "1" 托运: the caller is the goods owner; "2" 承运: the
	 * caller is the ship owner. bidder_* is the caller's contact for the order; name and mobile the
	 * other side's (is_myself "1": the caller is both sides; else the user with that mobile, if
	 * any). price is fen per ton.
	 */
	static JSONObject freeOrder(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		String type = r.p("order_type");
		if (!type.equals("1") && !type.equals("2")) {
			return fail("1", "订单类型错误");
		}
		if (r.store.get("port", r.p("goods_zzgk")) == null || r.store.get("port", r.p("goods_xzgk")) == null) {
			return fail("1", "请选择装载港和卸载港");
		}
		BigDecimal weight = ShipApi.number(r.p("goods_hwzl"));
		if (weight == null || weight.signum() <= 0) {
			return fail("1", "请输入正确的货物重量");
		}
		BigDecimal price = ShipApi.number(r.p("price"));
		if (price == null || price.signum() <= 0) {
			return fail("1", "请输入正确的运价");
		}
		if (r.p("name").trim().length() == 0 || r.p("mobile").trim().length() == 0) {
			return fail("1", "请选择联系人");
		}
		if (r.p("bidder_name").trim().length() == 0 || r.p("bidder_mobile").trim().length() == 0) {
			return fail("1", "请填写投标人姓名和手机");
		}
		String other = caller;
		if (!r.p("is_myself").equals("1")) {
			JSONObject u = r.store.userByMobile(r.p("mobile").trim());
			other = u == null ? "0" : u.getString("id");
		}
		JSONObject mine = contact(r.p("bidder_name"), r.p("bidder_mobile"), r.p("bidder_tel"));
		JSONObject theirs = contact(r.p("name"), r.p("mobile"), "");
		boolean carrier = type.equals("2");
		JSONObject order = new JSONObject(true);
		order.put("uid_a", carrier ? other : caller);
		order.put("uid_b", carrier ? caller : other);
		order.put("uid_a_info", carrier ? theirs : mine);
		order.put("uid_b_info", carrier ? mine : theirs);
		order.put("order_type", "1");
		order.put("free_type", type);
		order.put("bid_id", "");
		copy(r.params, order, "goods_zzgk", "goods_xzgk", "goods_hwlx", "goods_load_date", "goods_load_float", "goods_lgsj",
				"goods_description", "goods_img", "goods_img_list");
		order.put("goods_hwzl", weight.stripTrailingZeros().toPlainString());
		order.put("goods_price", price.setScale(0, RoundingMode.HALF_UP).toPlainString());
		order = newOrder(r.store, order, price.multiply(weight));
		if (!other.equals(caller)) {
			MessageApi.send(r.store, other, "新订单", r.callerUser().getString("name") + "为您创建了订单"
					+ order.getString("format_id") + "。", "order_detail", order.getString("id"));
		}
		JSONObject o = ok("添加订单成功");
		o.put("order_id", order.getString("id"));
		return o;
	}

	/** Adds the order with the parts every order has: number, amounts, deposits, status 1. */
	private static JSONObject newOrder(Store store, JSONObject order, BigDecimal total) {
		BigDecimal real = total.setScale(0, RoundingMode.HALF_UP);
		BigDecimal perTon = ShipApi.number(str(order, "goods_price"));
		BigDecimal tons = ShipApi.number(str(order, "goods_hwzl"));
		order.put("order_amount_orig", perTon == null || tons == null ? real.toPlainString()
				: perTon.multiply(tons).setScale(0, RoundingMode.HALF_UP).toPlainString());
		order.put("order_amount_real", real.toPlainString());
		BigDecimal percent = ShipApi.number(store.setting("deposit_percent"));
		String deposit = real.multiply(percent == null ? BigDecimal.TEN : percent).movePointLeft(2)
				.setScale(0, RoundingMode.HALF_UP).toPlainString();
		order.put("deposit_a", deposit);
		order.put("deposit_b", deposit);
		order.put("status", "1");
		order.put("createtime", BackendServer.now());
		store.insert("order", order);
		String number = "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d",
				Long.parseLong(order.getString("id")));
		order.put("format_id", number);
		order.put("g_trad_id", "G" + number);
		order.put("s_trad_id", "S" + number);
		return order;
	}

	// ---- one order ----

	static JSONObject myOrderDetail(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		JSONObject refused = refuseView(r, order);
		if (refused != null) {
			return refused;
		}
		JSONObject o = ok("获取成功");
		o.putAll(orderRow(r.store, order));
		o.put("goods_description", str(order, "goods_description"));
		o.put("goods_price", str(order, "goods_price"));
		o.put("order_amount_orig", str(order, "order_amount_orig"));
		o.put("deposit_a", str(order, "deposit_a"));
		o.put("deposit_b", str(order, "deposit_b"));
		JSONObject trade = new JSONObject(true);
		trade.put("g_trad_id", str(order, "g_trad_id"));
		trade.put("g_trad_name", "货主保证金 订单" + order.getString("format_id"));
		trade.put("s_trad_id", str(order, "s_trad_id"));
		trade.put("s_trad_name", "船主保证金 订单" + order.getString("format_id"));
		o.put("trad_info", trade);
		JSONArray images = ShipApi.images(str(order, "goods_img_list"));
		if (images.isEmpty() && str(order, "goods_img").length() > 0) {
			images.add(str(order, "goods_img"));
		}
		o.put("img_list", images);
		o.put("load_float", str(order, "goods_load_float"));
		o.put("createtime", str(order, "createtime"));
		return o;
	}

	/** The ship owner moves the load day (load_time, seconds) until a ship is sent. */
	static JSONObject upOrderLoadTime(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		JSONObject refused = refuseParty(r, order, "uid_b", "只有船主可以修改受载日期");
		if (refused != null) {
			return refused;
		}
		if ((status(order) & 8) != 0) {
			return fail("4", "已派船，不能再修改受载日期");
		}
		BigDecimal day = ShipApi.number(r.p("load_time"));
		if (day == null || day.signum() <= 0) {
			return fail("1", "受载日期格式错误");
		}
		order.put("goods_load_date", day.toBigInteger().toString());
		String date = ShipApi.date(order.getString("goods_load_date"));
		MessageApi.addLog(r.store, order, null, r.caller(), "1", "text_log", "受载日期修改为" + date, "");
		MessageApi.send(r.store, str(order, "uid_a"), "受载日期已修改", "订单" + order.getString("format_id")
				+ "的受载日期修改为" + date + "。", "update_load_date", order.getString("id"));
		return ok("受载日期修改成功");
	}

	/**
	 * After the transport: target_type "1" the goods owner confirms the goods received (64), "2"
	 * the ship owner the payment received (128); without it, the caller's side. Both in: 256.
	 */
	static JSONObject confirmOrderStatus(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		String caller = r.caller();
		String type = r.p("target_type");
		if (type.length() == 0 && order != null) {
			type = caller.equals(str(order, "uid_a")) && (status(order) & 64) == 0 ? "1" : "2";
		}
		boolean goods = type.equals("1");
		if (!goods && !type.equals("2")) {
			return fail("1", "确认类型错误");
		}
		JSONObject refused = refuseParty(r, order, goods ? "uid_a" : "uid_b", goods ? "只有货主可以确认收货"
				: "只有船主可以确认收款");
		if (refused != null) {
			return refused;
		}
		int st = status(order);
		int bit = goods ? 64 : 128;
		if ((st & 32) == 0) {
			return fail("4", "运输尚未完成");
		}
		if ((st & bit) != 0) {
			return fail("5", goods ? "已确认收货" : "已确认收款");
		}
		st |= bit;
		if ((st & 64) != 0 && (st & 128) != 0) {
			st |= 256;
		}
		order.put("status", String.valueOf(st));
		String what = goods ? "货主已确认收货" : "船主已确认收款";
		MessageApi.addLog(r.store, order, null, caller, "5", "status", what, "");
		MessageApi.send(r.store, str(order, goods ? "uid_b" : "uid_a"), what, "订单" + order.getString("format_id") + ": "
				+ what + "。", "order_detail", order.getString("id"));
		return ok(goods ? "确认收货成功" : "确认收款成功");
	}

	// ---- order lists ----

	/** types "2": the orders the caller carries (uid_b, the 货源 tab); "1": the caller's goods (uid_a). */
	static JSONObject myOrderList(Request r) {
		String cursor = ShipApi.cursor(r);
		String caller = r.caller();
		if (caller.length() == 0) {
			return withCursor(fail("401", "请先登录"), cursor);
		}
		String side = r.p("types").equals("2") ? "uid_b" : r.p("types").equals("1") ? "uid_a" : "";
		if (side.length() == 0) {
			return withCursor(fail("1", "订单类型错误"), cursor);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : r.store.find("order", side, caller)) {
			if (r.p("order_id").length() == 0 || order.getString("id").equals(r.p("order_id"))) {
				rows.add(order);
			}
		}
		List<JSONObject> page = ShipApi.page(rows, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject order : page) {
			list.add(orderRow(r.store, order));
		}
		JSONObject o = withCursor(ok(list.isEmpty() ? "没有更多了" : "获取成功"), ShipApi.next(page, cursor));
		o.put("order_list", list);
		return o;
	}

	/** The orders the caller was invited to follow (a related user with the caller's mobile). */
	static JSONObject userRelationOrder(Request r) {
		String cursor = ShipApi.cursor(r);
		JSONObject user = r.callerUser();
		if (user == null) {
			return withCursor(fail("401", "请先登录"), cursor);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject rel : r.store.find("order_user", "mobile", user.getString("mobile"))) {
			JSONObject order = r.store.get("order", rel.getString("order_id"));
			if (order != null && !rows.contains(order)
					&& (r.p("order_id").length() == 0 || order.getString("id").equals(r.p("order_id")))) {
				rows.add(order);
			}
		}
		List<JSONObject> page = ShipApi.page(rows, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject order : page) {
			JSONObject row = new JSONObject(true);
			row.put("order_id", order.getString("id"));
			row.put("order_info", orderRow(r.store, order));
			list.add(row);
		}
		JSONObject o = withCursor(ok(list.isEmpty() ? "没有更多了" : "获取成功"), ShipApi.next(page, cursor));
		o.put("lists", list);
		return o;
	}

	/** An order as the lists and the detail show it. */
	static JSONObject orderRow(Store store, JSONObject order) {
		JSONObject row = new JSONObject(true);
		row.put("order_id", order.getString("id"));
		row.put("format_id", str(order, "format_id"));
		row.put("order_type", str(order, "order_type"));
		row.put("uid_a", str(order, "uid_a"));
		row.put("uid_b", str(order, "uid_b"));
		row.put("uid_a_info", order.getJSONObject("uid_a_info"));
		row.put("uid_b_info", order.getJSONObject("uid_b_info"));
		row.put("goods_hwlx", ShipApi.typeName(store, "goods_type", str(order, "goods_hwlx")));
		row.put("goods_hwzl", str(order, "goods_hwzl") + "吨");
		row.put("load_port", ShipApi.portName(store, str(order, "goods_zzgk")));
		row.put("unload_port", ShipApi.portName(store, str(order, "goods_xzgk")));
		row.put("load_time", ShipApi.date(str(order, "goods_load_date")));
		row.put("work_time", str(order, "goods_lgsj").length() == 0 ? "" : str(order, "goods_lgsj") + "天");
		row.put("order_amount_real", str(order, "order_amount_real"));
		row.put("goods_head_img", str(order, "goods_img"));
		row.put("status", str(order, "status"));
		JSONArray ships = new JSONArray();
		for (JSONObject w : waybills(store, order, false)) {
			ships.add(waybillRow(store, w));
		}
		row.put("ship_list", ships);
		return row;
	}

	// ---- related users ----

	/** is_relation "1" while the caller, a party, may invite more (the setting relation_limit, default 5). */
	static JSONObject userInviteList(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		JSONObject refused = refuseView(r, order);
		if (refused != null) {
			return refused;
		}
		List<JSONObject> related = r.store.find("order_user", "order_id", order.getString("id"));
		JSONArray list = new JSONArray();
		for (JSONObject rel : related) {
			JSONObject row = new JSONObject(true);
			row.put("id", rel.getString("id"));
			row.put("name", str(rel, "user_name"));
			row.put("mobile", str(rel, "mobile"));
			row.put("description", str(rel, "description"));
			row.put("types", str(rel, "types"));
			row.put("types_name", ShipApi.typeName(r.store, "order_user_type", str(rel, "types")));
			list.add(row);
		}
		JSONObject o = ok(list.isEmpty() ? "没有已关联用户" : "获取成功");
		o.put("is_relation", party(order, r.caller()) && related.size() < relationLimit(r.store) ? "1" : "0");
		o.put("lists", list);
		return o;
	}

	static JSONObject addOrderRelation(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		JSONObject refused = refuseParty(r, order, "", "只有订单双方可以邀请关联用户");
		if (refused != null) {
			return refused;
		}
		String mobile = r.p("mobile").trim();
		if (r.p("user_name").trim().length() == 0) {
			return fail("1", "请输入姓名");
		}
		if (!mobile.matches("1\\d{10}")) {
			return fail("1", "请输入正确的手机号码");
		}
		if (r.store.get("order_user_type", r.p("types")) == null) {
			return fail("1", "请选择用户类型");
		}
		List<JSONObject> related = r.store.find("order_user", "order_id", order.getString("id"));
		if (related.size() >= relationLimit(r.store)) {
			return fail("5", "已邀请的关联用户已达到最大数量,不可再邀请！");
		}
		for (JSONObject rel : related) {
			if (str(rel, "mobile").equals(mobile)) {
				return fail("6", "该手机号已是关联用户");
			}
		}
		JSONObject rel = new JSONObject(true);
		rel.put("order_id", order.getString("id"));
		rel.put("user_name", r.p("user_name").trim());
		rel.put("mobile", mobile);
		rel.put("types", r.p("types"));
		rel.put("description", r.p("description"));
		rel.put("userid", r.caller());
		rel.put("createtime", BackendServer.now());
		r.store.insert("order_user", rel);
		JSONObject invited = r.store.userByMobile(mobile);
		if (invited != null) {
			MessageApi.send(r.store, invited.getString("id"), "订单关注邀请", r.callerUser().getString("name")
					+ "邀请您关注订单" + order.getString("format_id") + "。", "order_detail", order.getString("id"));
		}
		return ok("邀请关联用户成功");
	}

	private static int relationLimit(Store store) {
		BigDecimal limit = ShipApi.number(store.setting("relation_limit"));
		return limit == null ? 5 : limit.intValue();
	}

	// ---- waybills ----

	/** The caller's orders (either side) with their ships, for 船舶动态. */
	static JSONObject userWaybillList(Request r) {
		String cursor = ShipApi.cursor(r);
		String caller = r.caller();
		if (caller.length() == 0) {
			return withCursor(fail("401", "请先登录"), cursor);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : r.store.table("order")) {
			if (party(order, caller) && (r.p("order_id").length() == 0 || order.getString("id").equals(r.p("order_id")))) {
				rows.add(order);
			}
		}
		List<JSONObject> page = ShipApi.page(rows, cursor);
		JSONArray list = new JSONArray();
		for (JSONObject order : page) {
			JSONObject full = orderRow(r.store, order);
			list.add(Store.pick(full, "order_id", "format_id", "load_port", "unload_port", "status", "ship_list"));
		}
		JSONObject o = withCursor(ok(list.isEmpty() ? "没有更多了" : "获取成功"), ShipApi.next(page, cursor));
		o.put("order_list", list);
		return o;
	}

	/**
	 * An order's waybills with their logs (order_id), or one waybill (waybill_id). send_ship "yes"
	 * lets the ship owner send more ships until the transport is done; is_operating "1" for the
	 * ship owner, who works the waybills. load_port and unload_port are port ids.
	 */
	static JSONObject waybillList(Request r) {
		JSONObject only = r.p("order_id").length() > 0 ? null : r.store.get("waybill", r.p("waybill_id"));
		JSONObject order = r.store.get("order", only == null ? r.p("order_id") : str(only, "order_id"));
		JSONObject refused = refuseView(r, order);
		if (refused != null) {
			return refused;
		}
		boolean shipOwner = r.caller().equals(str(order, "uid_b"));
		JSONArray data = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (only != null) {
			rows.add(only);
		} else {
			rows = waybills(r.store, order, false);
		}
		for (JSONObject w : rows) {
			JSONObject row = waybillRow(r.store, w);
			row.put("is_show", w == only ? "yes" : "no");
			JSONArray log = new JSONArray();
			for (JSONObject l : MessageApi.logs(r.store, "waybill_id", w.getString("id"))) {
				JSONObject entry = Store.pick(l, "id", "createtime", "ext1", "content", "target_type");
				entry.put("img_list", ShipApi.images(str(l, "img_list")));
				log.add(entry);
			}
			row.put("log", log);
			data.add(row);
		}
		JSONObject o = ok("获取成功");
		o.put("order_id", order.getString("id"));
		o.put("order_format_id", str(order, "format_id"));
		o.put("load_port", str(order, "goods_zzgk"));
		o.put("unload_port", str(order, "goods_xzgk"));
		o.put("send_ship", shipOwner && (status(order) & 32) == 0 ? "yes" : "no");
		o.put("is_operating", shipOwner ? "1" : "0");
		o.put("data", data);
		return o;
	}

	/** A waybill as the order lists and waybill_list show it. */
	static JSONObject waybillRow(Store store, JSONObject w) {
		JSONObject ship = store.get("ship", str(w, "ship_id"));
		JSONObject row = Store.pick(w, "id", "order_id", "format_id", "ship_id", "goods_name", "description", "status",
				"status_name", "create_time", "load_berth", "unload_berth", "load_weight", "unload_weight");
		row.put("ship_name", ship == null ? "" : str(ship, "ship_name"));
		row.put("ship_type", ship == null ? "" : ShipApi.typeName(store, "ship_type", str(ship, "ship_type")));
		row.put("head_pic", ship == null ? "" : str(ship, "head_img"));
		row.put("ship_head_img", row.getString("head_pic"));
		row.put("goods_weight", str(w, "goods_weight") + "吨");
		row.put("createtime", dateTime(str(w, "create_time")));
		row.put("load_kaobo_time", dateTime(str(w, "load_kaobo_time")));
		row.put("unload_kaobo_time", dateTime(str(w, "unload_kaobo_time")));
		return row;
	}

	/** The ship owner sends one of his bound, free ships with part of the goods. */
	static JSONObject mySendShip(Request r) {
		JSONObject order = r.store.get("order", r.p("order_id"));
		JSONObject refused = refuseParty(r, order, "uid_b", "只有承运船主可以派船");
		if (refused != null) {
			return refused;
		}
		if ((status(order) & 32) != 0) {
			return fail("4", "运输已完成，不能再派船");
		}
		JSONObject ship = r.store.get("ship", r.p("ship_id"));
		if (ship == null || !str(ship, "userid").equals(r.caller()) || !str(ship, "status").equals("2")) {
			return fail("5", "请选择自己已认证的船舶");
		}
		for (JSONObject w : r.store.find("waybill", "ship_id", ship.getString("id"))) {
			if (active(w)) {
				return fail("6", "该船舶正在运输中");
			}
		}
		if (r.p("goods_name").trim().length() == 0) {
			return fail("1", "请输入货物名称");
		}
		BigDecimal weight = ShipApi.number(r.p("goods_weight"));
		if (weight == null || weight.signum() <= 0) {
			return fail("1", "请输入正确的货物重量");
		}
		JSONObject w = new JSONObject(true);
		w.put("order_id", order.getString("id"));
		w.put("ship_id", ship.getString("id"));
		w.put("userid", r.caller());
		w.put("goods_name", r.p("goods_name").trim());
		w.put("goods_weight", weight.stripTrailingZeros().toPlainString());
		w.put("description", r.p("description"));
		w.put("status", STEPS[0][0]);
		w.put("status_name", STEPS[0][1]);
		w.put("stop_from", "");
		w.put("load_berth", "");
		w.put("load_kaobo_time", "");
		w.put("unload_berth", "");
		w.put("unload_kaobo_time", "");
		w.put("load_weight", "");
		w.put("unload_weight", "");
		w.put("cancel_reason", "");
		w.put("create_time", BackendServer.now());
		w.put("end_time", "");
		r.store.insert("waybill", w);
		w.put("format_id", "YD" + new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%06d", Long.parseLong(w.getString("id"))));
		ship.put("is_working", "1");
		JSONObject log = MessageApi.addLog(r.store, order, w, r.caller(), "5", "status", "已派船: "
				+ str(ship, "ship_name") + " 承运" + w.getString("goods_name") + " " + w.getString("goods_weight") + "吨", "");
		changed(r.store, order);
		MessageApi.send(r.store, str(order, "uid_a"), "船主已派船", "订单" + order.getString("format_id") + "已派船: "
				+ str(ship, "ship_name") + "。", "send_ship", log.getString("id"));
		return ok("派船成功");
	}

	/** The ship owner cancels (deletes) a waybill that is not done. */
	static JSONObject cancelWaybill(Request r) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject order = r.store.get("order", str(w, "order_id"));
		JSONObject refused = refuseParty(r, order, "uid_b", "只有承运船主可以删除运单");
		if (refused != null) {
			return refused;
		}
		if (!active(w)) {
			return fail("4", "运单已完成或已取消");
		}
		w.put("cancel_reason", r.p("content"));
		setStatus(r.store, w, CANCELLED, "已取消");
		String reason = r.p("content").trim().length() == 0 ? "" : ": " + r.p("content").trim();
		MessageApi.addLog(r.store, order, w, r.caller(), "5", "status", "运单已取消" + reason, "");
		changed(r.store, order);
		MessageApi.send(r.store, str(order, "uid_a"), "运单已取消", "订单" + order.getString("format_id") + "的运单"
				+ w.getString("format_id") + "已取消" + reason + "。", "status_change", order.getString("id"));
		return ok("删除成功");
	}

	// ---- a waybill's transport status ----

	/**
	 * What the ship owner may do next: next_status (and its name; "" when done), required_status
	 * (the next step that may not be skipped, when the next one may; null otherwise), abnormal
	 * ("900" while a stop can be reported, else "").
	 */
	static JSONObject getWayBill(Request r) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject refused = refuseView(r, r.store.get("order", str(w, "order_id")));
		if (refused != null) {
			return refused;
		}
		String next = "";
		String nextName = "";
		String required = null;
		String requiredName = null;
		String st = str(w, "status");
		if (st.equals(STOPPED)) {
			next = str(w, "stop_from");
			nextName = "恢复航行";
		} else if (active(w)) {
			int i = step(st) + 1;
			next = STEPS[i][0];
			nextName = STEPS[i][1];
			if (STEPS[i][2].length() > 0) {
				int j = i;
				while (STEPS[j][2].length() > 0) {
					j++;
				}
				required = STEPS[j][0];
				requiredName = STEPS[j][1];
			}
		}
		JSONObject o = ok("获取成功");
		o.put("status", st);
		o.put("status_name", str(w, "status_name"));
		o.put("next_status", next);
		o.put("next_status_name", nextName);
		o.put("required_status", required);
		o.put("required_status_name", requiredName);
		o.put("abnormal", active(w) && !st.equals(STOPPED) ? STOPPED : "");
		return o;
	}

	/** Five steps around the current one: is_pass "yes" passed, "ing" current, "no" to come. */
	static JSONObject getFiveStatus(Request r) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject refused = refuseView(r, r.store.get("order", str(w, "order_id")));
		if (refused != null) {
			return refused;
		}
		String st = str(w, "status");
		int current = step(st.equals(STOPPED) ? str(w, "stop_from") : st);
		int from = Math.max(0, Math.min(current - 2, STEPS.length - 5));
		JSONArray data = new JSONArray();
		for (int i = from; i < from + 5; i++) {
			JSONObject row = new JSONObject(true);
			row.put("label", i == current && st.equals(STOPPED) ? "异常停航" : STEPS[i][1]);
			row.put("is_pass", i < current || (i == current && st.equals(DONE)) ? "yes" : i == current ? "ing" : "no");
			data.add(row);
		}
		JSONObject o = ok("获取成功");
		o.put("data", data);
		return o;
	}

	/**
	 * The ship owner moves a waybill on: waybill_state the next step (or a later one when only
	 * skippable steps lie between), "900" with abnormal_state (a reason's key or free text) to
	 * report a stop, or the stopped-at step to go on after a stop. content and img_list go into
	 * the status log.
	 */
	static JSONObject voyageLog(Request r) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject order = r.store.get("order", str(w, "order_id"));
		JSONObject refused = refuseParty(r, order, "uid_b", "只有承运船主可以更新运单状态");
		if (refused != null) {
			return refused;
		}
		if (!active(w)) {
			return fail("4", "运单已完成或已取消");
		}
		String st = str(w, "status");
		String to = r.p("waybill_state");
		String note = r.p("content").trim().length() == 0 ? "" : ": " + r.p("content").trim();
		if (to.equals(STOPPED)) {
			if (st.equals(STOPPED)) {
				return fail("5", "运单已处于异常停航");
			}
			String reason = r.p("abnormal_state").trim();
			for (JSONObject a : r.store.table("abnormal_reason")) {
				if (str(a, "key").equals(reason)) {
					reason = str(a, "label");
				}
			}
			if (reason.length() == 0) {
				return fail("1", "请选择停航原因");
			}
			w.put("stop_from", st);
			setStatus(r.store, w, STOPPED, "异常停航");
			MessageApi.addLog(r.store, order, w, r.caller(), "6", "abnormal", "异常停航: " + reason + note,
					r.p("img_list"));
			MessageApi.send(r.store, str(order, "uid_a"), "船舶异常停航", "订单" + order.getString("format_id") + "的"
					+ w.getString("format_id") + "异常停航: " + reason + "。", "unusual_stop", order.getString("id"));
			return ok("成功添加停航原因");
		}
		int from = step(st.equals(STOPPED) ? str(w, "stop_from") : st);
		int target = step(to);
		boolean allowed = st.equals(STOPPED) ? target == from : target > from;
		for (int i = from + 1; allowed && i < target; i++) {
			allowed = STEPS[i][2].length() > 0;
		}
		if (target < 0 || !allowed) {
			return fail("1", "运单状态错误");
		}
		String title = st.equals(STOPPED) ? "恢复航行" : STEPS[target][1];
		setStatus(r.store, w, STEPS[target][0], STEPS[target][1]);
		MessageApi.addLog(r.store, order, w, r.caller(), "5", "status", title + note, r.p("img_list"));
		changed(r.store, order);
		MessageApi.send(r.store, str(order, "uid_a"), "运单状态更新", "订单" + order.getString("format_id") + "的"
				+ w.getString("format_id") + ": " + title + "。", "status_change", order.getString("id"));
		return ok("修改成功");
	}

	static JSONObject abnormalReasonList(Request r) {
		JSONArray data = new JSONArray();
		for (JSONObject a : r.store.table("abnormal_reason")) {
			data.add(Store.pick(a, "key", "label"));
		}
		JSONObject o = ok("获取成功");
		o.put("data", data);
		return o;
	}

	/** The index of a step code in STEPS, -1 for none. */
	private static int step(String code) {
		for (int i = 0; i < STEPS.length; i++) {
			if (STEPS[i][0].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	private static void setStatus(Store store, JSONObject w, String code, String name) {
		w.put("status", code);
		w.put("status_name", name);
		if (!active(w)) {
			w.put("end_time", BackendServer.now());
			JSONObject ship = store.get("ship", str(w, "ship_id"));
			if (ship != null) {
				boolean busy = false;
				for (JSONObject other : store.find("waybill", "ship_id", ship.getString("id"))) {
					busy |= active(other);
				}
				ship.put("is_working", busy ? "1" : "0");
			}
		}
	}

	/** Neither done nor cancelled. */
	static boolean active(JSONObject w) {
		return !str(w, "status").equals(DONE) && !str(w, "status").equals(CANCELLED);
	}

	/**
	 * Sets the order's bits that follow its waybills: 8 a ship sent, 16 one has sailed, 32 all are
	 * unloaded; tells the goods owner when the transport is done.
	 */
	private static void changed(Store store, JSONObject order) {
		List<JSONObject> ships = waybills(store, order, false);
		boolean sailed = false;
		boolean done = !ships.isEmpty();
		for (JSONObject w : ships) {
			String st = str(w, "status");
			sailed |= step(st.equals(STOPPED) ? str(w, "stop_from") : st) >= step(SAILING);
			done &= st.equals(DONE);
		}
		int before = status(order);
		int st = before & ~(8 | 16 | 32);
		st |= (ships.isEmpty() ? 0 : 8) | (sailed ? 16 : 0) | (done ? 32 : 0);
		order.put("status", String.valueOf(st));
		if ((st & 32) != 0 && (before & 32) == 0) {
			MessageApi.send(store, str(order, "uid_a"), "运输完成", "订单" + order.getString("format_id")
					+ "的货物已全部卸货，请确认收货。", "order_detail", order.getString("id"));
		}
	}

	/** The order's waybills, newest first; cancelled ones only when asked for. */
	static List<JSONObject> waybills(Store store, JSONObject order, boolean cancelled) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : store.find("waybill", "order_id", order.getString("id"))) {
			if (cancelled || !str(w, "status").equals(CANCELLED)) {
				rows.add(w);
			}
		}
		Collections.sort(rows, ShipApi.NEWEST);
		return rows;
	}

	// ---- berths and weights ----

	/** The caller's berth names at a port. */
	static JSONObject userPortBerthlist(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		JSONArray data = new JSONArray();
		for (JSONObject b : r.store.find("berth", "userid", caller)) {
			if (str(b, "port_id").equals(r.p("port_id"))) {
				data.add(Store.pick(b, "id", "name", "port_id"));
			}
		}
		JSONObject o = ok("获取成功");
		o.put("data", data);
		return o;
	}

	/**
	 * The berth and berthing time (kaobo_time, seconds) of a waybill at its load (berth_type "1")
	 * or unload ("2") port; the name joins the caller's berths of that port.
	 */
	static JSONObject addBerth(Request r) {
		JSONObject w = r.store.get("waybill", r.p("yundan_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject order = r.store.get("order", str(w, "order_id"));
		JSONObject refused = refuseParty(r, order, "", "只有订单双方可以设置泊位");
		if (refused != null) {
			return refused;
		}
		String side = r.p("berth_type").equals("1") ? "load" : r.p("berth_type").equals("2") ? "unload" : "";
		String name = r.p("berth_name").trim();
		BigDecimal time = ShipApi.number(r.p("kaobo_time"));
		if (side.length() == 0) {
			return fail("1", "泊位类型错误");
		}
		if (name.length() == 0) {
			return fail("1", "泊位不能为空");
		}
		if (time == null || time.signum() <= 0) {
			return fail("1", "靠泊时间格式错误");
		}
		w.put(side + "_berth", name);
		w.put(side + "_kaobo_time", time.toBigInteger().toString());
		String port = str(order, side.equals("load") ? "goods_zzgk" : "goods_xzgk");
		for (JSONObject b : r.store.find("berth", "userid", r.caller())) {
			if (str(b, "port_id").equals(port) && str(b, "name").equals(name)) {
				return ok("泊位设置成功");
			}
		}
		JSONObject b = new JSONObject(true);
		b.put("userid", r.caller());
		b.put("port_id", port);
		b.put("name", name);
		b.put("createtime", BackendServer.now());
		r.store.insert("berth", b);
		return ok("泊位设置成功");
	}

	static JSONObject delBerth(Request r) {
		JSONObject b = r.store.get("berth", r.p("id"));
		if (r.caller().length() == 0) {
			return fail("401", "请先登录");
		}
		if (b == null || !str(b, "userid").equals(r.caller())) {
			return fail("1", "泊位不存在");
		}
		r.store.remove("berth", b.getString("id"));
		return ok("删除成功");
	}

	/** The loaded (types "1") or unloaded ("2") weight of a waybill, in tons. */
	static JSONObject upWeight(Request r) {
		JSONObject w = r.store.get("waybill", r.p("waybill_id"));
		if (w == null) {
			return fail("1", "运单不存在");
		}
		JSONObject order = r.store.get("order", str(w, "order_id"));
		JSONObject refused = refuseParty(r, order, "", "只有订单双方可以设置重量");
		if (refused != null) {
			return refused;
		}
		String field = r.p("types").equals("1") ? "load_weight" : r.p("types").equals("2") ? "unload_weight" : "";
		BigDecimal weight = ShipApi.number(r.p("weight"));
		if (field.length() == 0) {
			return fail("1", "重量类型错误");
		}
		if (weight == null || weight.signum() <= 0) {
			return fail("1", "请输入正确的吨数");
		}
		w.put(field, weight.stripTrailingZeros().toPlainString());
		return ok("设置成功");
	}

	// ---- test hooks ----

	/**
	 * The payment notice of a deposit: the trade number g_trad_id sets "goods owner paid" (2),
	 * s_trad_id "ship owner paid" (4). The order, or null if no order has that number.
	 */
	public static JSONObject payDeposit(Store store, String tradId) {
		synchronized (store) {
			for (JSONObject order : store.table("order")) {
				int bit = tradId.equals(str(order, "g_trad_id")) ? 2 : tradId.equals(str(order, "s_trad_id")) ? 4 : 0;
				if (bit != 0) {
					order.put("status", String.valueOf(status(order) | bit));
					return order;
				}
			}
			return null;
		}
	}

	// ---- helpers ----

	/** The order's status bits, 0 when unreadable. */
	static int status(JSONObject order) {
		try {
			return Integer.parseInt(str(order, "status"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The user is one side of the order. */
	static boolean party(JSONObject order, String userid) {
		return userid.length() > 0 && (userid.equals(str(order, "uid_a")) || userid.equals(str(order, "uid_b")));
	}

	/**
	 * Null when the caller may see the order (a side of it, or a related user), else the failure
	 * answer.
	 */
	static JSONObject refuseView(Request r, JSONObject order) {
		JSONObject user = r.callerUser();
		if (user == null) {
			return fail("401", "请先登录");
		}
		if (order == null) {
			return fail("1", "订单不存在");
		}
		if (party(order, r.caller())) {
			return null;
		}
		for (JSONObject rel : r.store.find("order_user", "order_id", order.getString("id"))) {
			if (str(rel, "mobile").equals(user.getString("mobile"))) {
				return null;
			}
		}
		return fail("3", "无权查看该订单");
	}

	/** Null when the caller is the order's side (uid_a, uid_b, or "" for either), else the failure answer. */
	static JSONObject refuseParty(Request r, JSONObject order, String side, String message) {
		if (r.caller().length() == 0) {
			return fail("401", "请先登录");
		}
		if (order == null) {
			return fail("1", "订单不存在");
		}
		boolean ok = side.length() == 0 ? party(order, r.caller()) : r.caller().equals(str(order, side));
		return ok ? null : fail("3", message);
	}

	private static JSONObject withCursor(JSONObject answer, String cursor) {
		answer.put("next_id", cursor);
		return answer;
	}

	private static JSONObject contact(String name, String mobile, String tel) {
		JSONObject c = new JSONObject(true);
		c.put("bidder_name", name);
		c.put("bidder_mobile", mobile);
		c.put("bidder_tel", tel);
		return c;
	}

	private static void copy(java.util.Map<String, ?> from, JSONObject to, String... keys) {
		for (String k : keys) {
			Object v = from.get(k);
			to.put(k, v == null ? "" : v.toString());
		}
	}

	static String str(JSONObject row, String key) {
		return ShipApi.str(row, key);
	}

	static long seconds(String s) {
		BigDecimal n = ShipApi.number(s);
		return n == null ? 0 : n.longValue();
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm" in local time, "" for none. */
	static String dateTime(String sec) {
		long s = seconds(sec);
		return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000));
	}
}
