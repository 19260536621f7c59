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
 * Goods offers (货盘), the ship owners' bids on them (货盘报价), the users' verification, and the
 * reviews and latest deals an offer's page shows of its owner: get_new, get_goods_bid_detail,
 * publish_goods, set_bid_publish, cancel_bid, cancel_interim_bid, my_publish_bid_list,
 * pub_bid_goods, get_goods_bid_list, my_bid_list, my_bid_detail, person_auth, company_auth,
 * my_id_auth, user_comments, end_order_list, get_user_order_count. Of the endpoints shared with
 * the ship side, the ship branch (get_new type 2, types 2, stype 2, a ship bid's id) is ShipApi's.
 * All values are strings; times are Unix seconds; money is fen.
 *
 * Table "goods", one goods offer; the names of publish_goods' request keys:
 *   id; userid (the owner); status "1" open for bids, "2" a bid won (交易达成), "3" cancelled by
 *   the owner, "4" failed (已流标: its deadline passed with no bid chosen), "5" draft (未发布);
 *   name, mobile, tel (the contact); goods_zzgk, goods_xzgk (load and unload port ids, table
 *   "port", "" for any); goods_hwlx (goods type id, seed table "goods_type"); goods_hwzl (tons,
 *   digits); goods_min_price, goods_max_price (fen per ton, "" for no limit); goods_load_date
 *   (load day, Unix seconds of its local midnight); load_date_float (days either side);
 *   goods_cxyq (ship type id, seed table "ship_type", or ""); goods_validtime (last day for bids,
 *   Unix seconds of its midnight); goods_lgsj (lay days, "" when not given); goods_contents;
 *   goods_img (cover URL); goods_img_list (image URLs joined with "|", the cover first);
 *   createtime, publishtime (publishtime "" for a draft); cancel_reason.
 *
 * Table "goods_bid", one ship owner's bid on a goods offer; the names of pub_bid_goods' keys:
 *   id; goods_id; userid (the bidder); status "1" waiting, "2" won (中标), "3" not won (another
 *   bid won, or the offer was cancelled or failed); ship_price (fen per ton); ship_price_memo;
 *   ship_head_img; ship_img_list (URLs joined with "|"); ship_list (the bidder's ship ids, table
 *   "ship", joined with ","); bidder_name, bidder_mobile, bidder_tel; createtime.
 *   A bid id is never the id of a "ship_bid" row too (newBidId), so my_bid_detail can tell the
 *   two kinds apart by the id alone.
 *
 * Choosing a bid (the orders' part) sets the winning bid's status to "2", the offer's other
 * waiting bids' to "3" and the offer's status to "2" (awardBid does exactly that).
 *
 * Table "auth", one verification request (person_auth, company_auth); the latest row of a user is
 * the user's real-name state: id; userid; types "1" personal, "2" company; status "1" under
 * review, "2" passed, "3" refused; name, mobile, tel, card, cardimg (URLs joined with "|"), scope,
 * description, netaddress; createtime; checktime. The back office: approveAuth, refuseAuth.
 *
 * Read from the orders' tables (OrderApi, MessageApi): "order" (uid_a the goods owner, uid_b the
 * ship owner, status the bitmask of OrderStatus, goods_zzgk, goods_xzgk, goods_hwlx, goods_hwzl,
 * goods_load_date, goods_lgsj, goods_img, order_type, order_amount_real, createtime) and
 * "comment" (order_id, userid the author, target_type "1" the goods owner rates the ship owner /
 * "2" the ship owner rates the goods owner, avg_score, contents, createtime).
 */
public class GoodsApi {

	/** Rows per page of every list here. */
	static final int PAGE = 10;
	/** An open offer fails at the end of its last day for bids. */
	static final long DAY = 24 * 3600;

	public static void register(BackendServer s) {
		s.on("get_new", GoodsApi::getNew);
		s.on("get_goods_bid_detail", GoodsApi::goodsDetail);
		s.on("publish_goods", GoodsApi::publishGoods);
		s.on("set_bid_publish", GoodsApi::setBidPublish);
		s.on("cancel_bid", GoodsApi::cancelBid);
		s.on("cancel_interim_bid", GoodsApi::cancelInterimBid);
		s.on("my_publish_bid_list", GoodsApi::myPublishBidList);
		s.on("pub_bid_goods", GoodsApi::pubBidGoods);
		s.on("get_goods_bid_list", GoodsApi::goodsBidList);
		s.on("my_bid_list", GoodsApi::myBidList);
		s.on("my_bid_detail", GoodsApi::myBidDetail);
		s.on("person_auth", GoodsApi::personAuth);
		s.on("company_auth", GoodsApi::companyAuth);
		s.on("my_id_auth", GoodsApi::myIdAuth);
		s.on("user_comments", GoodsApi::userComments);
		s.on("end_order_list", GoodsApi::endOrderList);
		s.on("get_user_order_count", GoodsApi::userOrderCount);
	}

	// ---------------------------------------------------------------- goods offers

	/** The market: type "1" goods offers, type "2" ship offers (ShipApi). */
	static JSONObject getNew(Request r) {
		if (r.p("type").equals("2")) {
			return ShipApi.getNew(r);
		}
		String cursor = cursor(r.p("next_id"));
		if (!r.p("type").equals("1")) {
			JSONObject o = fail("1", "类型错误");
			o.put("next_id", cursor);
			return o;
		}
		expire(r.store);
		String status = r.p("status");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : r.store.table("goods")) {
			String s = g.getString("status");
			boolean shown = s.equals("1") || s.equals("2") || s.equals("4");
			if (shown && (status.length() == 0 || status.equals("0") || status.equals(s))) {
				rows.add(g);
			}
		}
		sortNewest(rows, "publishtime");
		String caller = r.caller();
		JSONArray list = new JSONArray();
		String next = cursor;
		for (JSONObject g : page(rows, cursor)) {
			JSONObject row = new JSONObject(true);
			row.put("id", g.getString("id"));
			row.put("goods_zzgk", name(r.store, "port", g.getString("goods_zzgk")));
			row.put("goods_xzgk", name(r.store, "port", g.getString("goods_xzgk")));
			row.put("goods_hwzl", tons(g));
			row.put("min_price", price(g.getString("goods_min_price")));
			row.put("max_price", price(g.getString("goods_max_price")));
			row.put("load_time", day(g.getString("goods_load_date")));
			row.put("load_time_float", str(g, "load_date_float"));
			row.put("goods_type", name(r.store, "goods_type", g.getString("goods_hwlx")));
			row.put("bid_count", String.valueOf(bidCount(r.store, g)));
			row.put("user_name", str(g, "name"));
			row.put("user_mobile", str(g, "mobile"));
			row.put("user_tel", str(g, "tel"));
			row.put("img_url", str(g, "goods_img"));
			row.put("userid", g.getString("userid"));
			row.put("status", g.getString("status"));
			row.put("is_bided", bidOf(r.store, g, caller) == null ? "0" : "1");
			list.add(row);
			next = g.getString("id");
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next);
		o.put("item", list);
		return o;
	}

	/**
	 * One offer with everything its screens read, whether the caller has bid on it (is_bided),
	 * and what sharing needs. A draft is shown to its owner only.
	 */
	static JSONObject goodsDetail(Request r) {
		expire(r.store);
		JSONObject g = r.store.get("goods", r.p("id"));
		if (g == null || (g.getString("status").equals("5") && !g.getString("userid").equals(r.caller()))) {
			return fail("1", "货盘不存在");
		}
		JSONObject o = ok("获取成功");
		o.putAll(goodsFields(r.store, g));
		o.put("is_bided", bidOf(r.store, g, r.caller()) == null ? "0" : "1");
		JSONObject share = new JSONObject(true);
		share.put("share_title", "货盘：" + o.getString("goods_zzgk") + "-" + o.getString("goods_xzgk"));
		share.put("share_content", o.getString("goods_hwlx") + " " + o.getString("goods_hwzl") + "，受载日期"
				+ o.getString("time") + "，截止日期" + o.getString("goods_yxq"));
		share.put("share_url", r.store.baseUrl + "get_goods_bid_detail?id=" + g.getString("id"));
		o.put("share", share);
		o.put("image_url", str(g, "goods_img"));
		return o;
	}

	/**
	 * An offer as the detail screens and bid_a read it: port, type and ship-type names with their
	 * ids, days as yyyy-MM-dd, price bounds in fen ("0" for no limit), weight as "<tons>吨", the
	 * contact, the images and the bid count.
	 */
	static JSONObject goodsFields(Store store, JSONObject g) {
		JSONObject o = new JSONObject(true);
		o.put("id", g.getString("id"));
		o.put("userid", g.getString("userid"));
		o.put("status", g.getString("status"));
		o.put("goods_zzgk", name(store, "port", g.getString("goods_zzgk")));
		o.put("goods_zzgk_id", str(g, "goods_zzgk"));
		o.put("goods_xzgk", name(store, "port", g.getString("goods_xzgk")));
		o.put("goods_xzgk_id", str(g, "goods_xzgk"));
		o.put("goods_hwzl", tons(g));
		o.put("goods_hwlx", name(store, "goods_type", g.getString("goods_hwlx")));
		o.put("goods_hwlx_id", str(g, "goods_hwlx"));
		o.put("goods_cxyq", name(store, "ship_type", g.getString("goods_cxyq")));
		o.put("goods_cxyq_id", str(g, "goods_cxyq"));
		o.put("time", day(g.getString("goods_load_date")));
		o.put("load_date_float", str(g, "load_date_float"));
		o.put("min_price", price(g.getString("goods_min_price")));
		o.put("max_price", price(g.getString("goods_max_price")));
		o.put("goods_lgsj", str(g, "goods_lgsj"));
		o.put("goods_yxq", day(g.getString("goods_validtime")));
		o.put("goods_content", str(g, "goods_contents"));
		o.put("goods_user_name", str(g, "name"));
		o.put("goods_user_mobile", str(g, "mobile"));
		o.put("goods_user_tel", str(g, "tel"));
		o.put("goods_image_list", urls(g.getString("goods_img_list")));
		o.put("bid_count", String.valueOf(bidCount(store, g)));
		return o;
	}

	/**
	 * Saves an offer: a new one (published, or a draft with draft "1"), or, with id, one of the
	 * caller's drafts (it stays a draft; set_bid_publish publishes it). Answers its id.
	 */
	static JSONObject publishGoods(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		JSONObject g = null;
		if (r.p("id").length() > 0) {
			g = r.store.get("goods", r.p("id"));
			if (g == null || !g.getString("userid").equals(caller)) {
				return fail("1", "货盘不存在");
			}
			if (!g.getString("status").equals("5")) {
				return fail("2", "只能编辑未发布的货盘");
			}
		}
		boolean draft = g != null || r.p("draft").equals("1");
		JSONObject row = new JSONObject(true);
		for (String k : new String[] { "name", "mobile", "tel", "goods_zzgk", "goods_xzgk", "goods_hwlx", "goods_hwzl",
				"goods_max_price", "goods_min_price", "goods_load_date", "goods_cxyq", "goods_validtime",
				"goods_contents", "goods_img", "goods_img_list", "load_date_float", "goods_lgsj" }) {
			row.put(k, r.p(k).trim());
		}
		if (row.getString("goods_img").length() == 0) {
			row.put("goods_img", urls(row.getString("goods_img_list")).isEmpty() ? ""
					: urls(row.getString("goods_img_list")).getString(0));
		}
		String refused = checkGoods(r.store, row, !draft);
		if (refused != null) {
			return fail("3", refused);
		}
		if (g == null) {
			g = new JSONObject(true);
			g.put("userid", caller);
			g.put("status", draft ? "5" : "1");
			g.putAll(row);
			g.put("createtime", BackendServer.now());
			g.put("publishtime", draft ? "" : BackendServer.now());
			g.put("cancel_reason", "");
			r.store.insert("goods", g);
		} else {
			g.putAll(row);
		}
		JSONObject o = ok(draft ? "暂存成功" : "发布成功");
		o.put("id", g.getString("id"));
		return o;
	}

	/**
	 * The checks of the publishing form, on an offer's values: null when it may be saved, else
	 * the reason. Publishing also needs a last day for bids that has not passed.
	 */
	static String checkGoods(Store store, JSONObject g, boolean publishing) {
		if (g.getString("name").length() == 0) {
			return "联系人不能为空";
		}
		if (!g.getString("mobile").matches("1\\d{10}")) {
			return "手机号码不合法";
		}
		for (String k : new String[] { "goods_zzgk", "goods_xzgk" }) {
			if (g.getString(k).length() > 0 && store.get("port", g.getString(k)) == null) {
				return "港口不存在";
			}
		}
		if (store.get("goods_type", g.getString("goods_hwlx")) == null) {
			return "货物类型不能为空";
		}
		if (g.getString("goods_cxyq").length() > 0 && store.get("ship_type", g.getString("goods_cxyq")) == null) {
			return "船型要求不存在";
		}
		if (!g.getString("goods_hwzl").matches("\\d{1,9}") || Long.parseLong(g.getString("goods_hwzl")) < 500) {
			return "货物重量不能少于500吨";
		}
		String min = g.getString("goods_min_price");
		String max = g.getString("goods_max_price");
		if (!min.matches("\\d{0,12}") || !max.matches("\\d{0,12}")) {
			return "价格格式错误";
		}
		if (min.length() > 0 && max.length() > 0 && Long.parseLong(min) > Long.parseLong(max)) {
			return "招标上限不能低于招标下限";
		}
		long load = num(g.getString("goods_load_date"));
		long valid = num(g.getString("goods_validtime"));
		if (load <= 0) {
			return "货物装载日期不能为空";
		}
		if (!g.getString("load_date_float").matches("\\d{1,3}")) {
			return "装载日期上下浮动天数不能为空";
		}
		if (valid <= 0) {
			return "截止日期不能为空";
		}
		if (valid > load) {
			return "截止日期不能大于受载日期";
		}
		if (publishing && valid + DAY <= System.currentTimeMillis() / 1000) {
			return "截止日期不能小于今天";
		}
		if (g.getString("goods_img").length() == 0) {
			return "请添加货物图片";
		}
		return null;
	}

	/** stype "1": publishes one of the caller's drafts; stype "2" is ShipApi's. */
	static JSONObject setBidPublish(Request r) {
		if (r.p("stype").equals("2")) {
			return ShipApi.setBidPublish(r);
		}
		JSONObject g = ownGoods(r);
		if (g == null) {
			return r.caller().length() == 0 ? fail("401", "请先登录") : fail("1", "货盘不存在");
		}
		if (!g.getString("status").equals("5")) {
			return fail("2", "该货盘已发布");
		}
		String refused = checkGoods(r.store, g, true);
		if (refused != null) {
			return fail("3", refused);
		}
		g.put("status", "1");
		g.put("publishtime", BackendServer.now());
		return ok("发布成功");
	}

	/**
	 * stype "1": cancels one of the caller's open offers, giving a reason; its waiting bids are
	 * not won. stype "2" is ShipApi's.
	 */
	static JSONObject cancelBid(Request r) {
		if (r.p("stype").equals("2")) {
			return ShipApi.cancelBid(r);
		}
		expire(r.store);
		JSONObject g = ownGoods(r);
		if (g == null) {
			return r.caller().length() == 0 ? fail("401", "请先登录") : fail("1", "货盘不存在");
		}
		if (!g.getString("status").equals("1")) {
			return fail("2", "只能取消竞标中的货盘");
		}
		if (r.p("reason").trim().length() == 0) {
			return fail("3", "取消原因不能为空");
		}
		for (JSONObject b : r.store.find("goods_bid", "goods_id", g.getString("id"))) {
			if (b.getString("status").equals("1")) {
				MessageApi.send(r.store, b.getString("userid"), "货盘已取消", "您报价的货盘"
						+ name(r.store, "port", g.getString("goods_zzgk")) + "-" + name(r.store, "port", g.getString("goods_xzgk"))
						+ "已被货主取消: " + r.p("reason").trim(), "cancel_goods_bid", g.getString("id"));
			}
		}
		g.put("status", "3");
		g.put("cancel_reason", r.p("reason").trim());
		endBids(r.store, g);
		return ok("取消成功");
	}

	/** stype "1": deletes one of the caller's drafts; stype "2" is ShipApi's. */
	static JSONObject cancelInterimBid(Request r) {
		if (r.p("stype").equals("2")) {
			return ShipApi.cancelInterimBid(r);
		}
		JSONObject g = ownGoods(r);
		if (g == null) {
			return r.caller().length() == 0 ? fail("401", "请先登录") : fail("1", "货盘不存在");
		}
		if (!g.getString("status").equals("5")) {
			return fail("2", "只能删除未发布的货盘");
		}
		r.store.remove("goods", g.getString("id"));
		return ok("删除成功");
	}

	/** The caller's goods offer named by id, or null. */
	private static JSONObject ownGoods(Request r) {
		JSONObject g = r.store.get("goods", r.p("id"));
		return g != null && g.getString("userid").equals(r.caller()) ? g : null;
	}

	/**
	 * types "1": the caller's goods offers, newest first, 10 a page; status "0" (or nothing) all,
	 * else that status. types "2" is ShipApi's.
	 */
	static JSONObject myPublishBidList(Request r) {
		if (r.p("types").equals("2")) {
			return ShipApi.myPublishBidList(r);
		}
		String cursor = cursor(r.p("next_id"));
		String caller = r.caller();
		if (caller.length() == 0) {
			JSONObject o = fail("401", "请先登录");
			o.put("next_id", cursor);
			return o;
		}
		expire(r.store);
		String status = r.p("status");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : r.store.find("goods", "userid", caller)) {
			if (status.length() == 0 || status.equals("0") || status.equals(g.getString("status"))) {
				rows.add(g);
			}
		}
		sortNewest(rows, "createtime");
		JSONArray list = new JSONArray();
		String next = cursor;
		for (JSONObject g : page(rows, cursor)) {
			JSONObject row = new JSONObject(true);
			row.put("id", g.getString("id"));
			row.put("load_port", name(r.store, "port", g.getString("goods_zzgk")));
			row.put("unload_port", name(r.store, "port", g.getString("goods_xzgk")));
			row.put("goods_type", name(r.store, "goods_type", g.getString("goods_hwlx")));
			row.put("load_time", day(g.getString("goods_load_date")));
			row.put("load_time_float", str(g, "load_date_float"));
			row.put("weight", tons(g));
			row.put("end_time", day(g.getString("goods_validtime")));
			row.put("bid_count", String.valueOf(bidCount(r.store, g)));
			row.put("head_img", str(g, "goods_img"));
			row.put("status", g.getString("status"));
			row.put("setatus", g.getString("status"));
			list.add(row);
			next = g.getString("id");
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next);
		o.put("bid_info_list", list);
		return o;
	}

	// ---------------------------------------------------------------- bids on goods offers

	/**
	 * A ship owner bids on an open offer with bound ships of their own: once per offer, not on
	 * their own offer, at a price within the offer's bounds.
	 */
	static JSONObject pubBidGoods(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		expire(r.store);
		JSONObject g = r.store.get("goods", r.p("id"));
		if (g == null || g.getString("status").equals("5")) {
			return fail("1", "货盘不存在");
		}
		if (!g.getString("status").equals("1")) {
			return fail("2", "该货盘已结束报价");
		}
		if (g.getString("userid").equals(caller)) {
			return fail("3", "这是您自己发布的货盘");
		}
		if (bidOf(r.store, g, caller) != null) {
			return fail("4", "您已报价");
		}
		String price = r.p("ship_price").trim();
		if (!price.matches("\\d{1,12}") || Long.parseLong(price) <= 0) {
			return fail("5", "报价不能为空");
		}
		long p = Long.parseLong(price);
		long min = num(g.getString("goods_min_price"));
		long max = num(g.getString("goods_max_price"));
		if (min > 0 && p < min) {
			return fail("5", "报价不能小于" + yuan(min) + "元/吨");
		}
		if (max > 0 && p > max) {
			return fail("5", "报价不能大于" + yuan(max) + "元/吨");
		}
		List<String> ships = new ArrayList<String>();
		for (String id : r.p("ship_list").split(",")) {
			id = id.trim();
			if (id.length() == 0 || ships.contains(id)) {
				continue;
			}
			JSONObject ship = r.store.get("ship", id);
			if (ship == null || !caller.equals(ship.getString("userid"))) {
				return fail("6", "船舶不存在");
			}
			if (!"2".equals(ship.getString("status"))) {
				return fail("6", "船舶" + str(ship, "ship_name") + "尚未通过认证");
			}
			ships.add(id);
		}
		if (ships.isEmpty()) {
			return fail("6", "请选择承运船舶");
		}
		if (r.p("bidder_name").trim().length() == 0) {
			return fail("7", "联系人不能为空");
		}
		if (!r.p("bidder_mobile").trim().matches("1\\d{10}")) {
			return fail("7", "无效的手机号");
		}
		JSONObject b = new JSONObject(true);
		b.put("id", newBidId(r.store));
		b.put("goods_id", g.getString("id"));
		b.put("userid", caller);
		b.put("status", "1");
		b.put("ship_price", price);
		b.put("ship_price_memo", r.p("ship_price_memo").trim());
		b.put("ship_head_img", r.p("ship_head_img").trim());
		b.put("ship_img_list", r.p("ship_img_list").trim());
		b.put("ship_list", join(ships, ","));
		b.put("bidder_name", r.p("bidder_name").trim());
		b.put("bidder_mobile", r.p("bidder_mobile").trim());
		b.put("bidder_tel", r.p("bidder_tel").trim());
		b.put("createtime", BackendServer.now());
		r.store.insert("goods_bid", b);
		MessageApi.send(r.store, g.getString("userid"), "您的货盘有新报价", name(r.store, "port", g.getString("goods_zzgk"))
				+ "-" + name(r.store, "port", g.getString("goods_xzgk")) + "的货盘收到" + b.getString("bidder_name") + "的报价"
				+ yuan(p) + "元/吨。", "join_goods_bid", g.getString("id"));
		return ok("报价成功");
	}

	/**
	 * The bids on one offer (id), newest first, 10 a page: the price, the ships (id, name, type,
	 * dead weight), the bidder's contact, avatar and average review as a ship owner.
	 */
	static JSONObject goodsBidList(Request r) {
		String cursor = cursor(r.p("next_id"));
		expire(r.store);
		JSONObject g = r.store.get("goods", r.p("id"));
		if (g == null || (g.getString("status").equals("5") && !g.getString("userid").equals(r.caller()))) {
			JSONObject o = fail("1", "货盘不存在");
			o.put("next_id", cursor);
			return o;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(r.store.find("goods_bid", "goods_id", g.getString("id")));
		sortNewest(rows, "createtime");
		JSONArray list = new JSONArray();
		String next = cursor;
		for (JSONObject b : page(rows, cursor)) {
			JSONObject bidder = r.store.get("user", b.getString("userid"));
			String avg = average(reviewsOf(r.store, b.getString("userid"), "2"));
			JSONObject row = new JSONObject(true);
			row.put("id", b.getString("id"));
			row.put("goods_id", g.getString("id"));
			row.put("status", b.getString("status"));
			row.put("ship_price", b.getString("ship_price"));
			row.put("ship_yunli_text", str(b, "ship_price_memo"));
			row.put("ship_list", shipInfo(r.store, b));
			row.put("user_name", str(b, "bidder_name"));
			row.put("user_mobile", str(b, "bidder_mobile"));
			row.put("user_tel", str(b, "bidder_tel"));
			row.put("user_image_url", bidder == null ? "" : str(bidder, "head_img"));
			row.put("avg_score", avg.length() == 0 ? "0" : avg);
			row.put("createtime", b.getString("createtime"));
			list.add(row);
			next = b.getString("id");
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next);
		o.put("item", list);
		return o;
	}

	/**
	 * types "1": the caller's bids on goods offers, newest first, 10 a page, and count, the number
	 * of them all; the page only with show_list "1". types "2" is ShipApi's.
	 */
	static JSONObject myBidList(Request r) {
		if (r.p("types").equals("2")) {
			return ShipApi.myBidList(r);
		}
		String cursor = cursor(r.p("next_id"));
		String caller = r.caller();
		if (caller.length() == 0) {
			JSONObject o = fail("401", "请先登录");
			o.put("next_id", cursor);
			o.put("count", "0");
			return o;
		}
		expire(r.store);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : r.store.find("goods_bid", "userid", caller)) {
			if (r.store.get("goods", b.getString("goods_id")) != null) {
				rows.add(b);
			}
		}
		sortNewest(rows, "createtime");
		JSONArray list = new JSONArray();
		String next = cursor;
		for (JSONObject b : page(rows, cursor)) {
			JSONObject g = r.store.get("goods", b.getString("goods_id"));
			JSONObject row = new JSONObject(true);
			row.put("id", b.getString("id"));
			row.put("goods_id", g.getString("id"));
			row.put("load_port", name(r.store, "port", g.getString("goods_zzgk")));
			row.put("unload_port", name(r.store, "port", g.getString("goods_xzgk")));
			row.put("weight", tons(g));
			row.put("load_time", day(g.getString("goods_load_date")));
			row.put("load_time_float", str(g, "load_date_float"));
			row.put("goods_type", name(r.store, "goods_type", g.getString("goods_hwlx")));
			row.put("ship_price", b.getString("ship_price"));
			row.put("bid_count", String.valueOf(bidCount(r.store, g)));
			row.put("status", b.getString("status"));
			row.put("status_name", bidStatusName(b, g));
			row.put("bid_head_img", str(b, "ship_head_img"));
			list.add(row);
			next = b.getString("id");
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next);
		o.put("count", String.valueOf(rows.size()));
		if (r.p("show_list").equals("1")) {
			o.put("bid_info_list", list);
		}
		return o;
	}

	/**
	 * One bid, for its bidder and the offer's owner: bid_a the goods offer, bid_b the bid (also
	 * with the load under the names of the other bid screen). An id that is no goods bid is a
	 * ship bid's (ShipApi).
	 */
	static JSONObject myBidDetail(Request r) {
		JSONObject b = r.store.get("goods_bid", r.p("id"));
		if (b == null) {
			return ShipApi.myBidDetail(r);
		}
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		expire(r.store);
		JSONObject g = r.store.get("goods", b.getString("goods_id"));
		if (g == null || !(caller.equals(b.getString("userid")) || caller.equals(g.getString("userid")))) {
			return fail("1", "报价不存在");
		}
		JSONObject a = goodsFields(r.store, g);
		JSONObject bid = new JSONObject(true);
		bid.put("id", b.getString("id"));
		bid.put("status", b.getString("status"));
		bid.put("status_name", bidStatusName(b, g));
		bid.put("userid", b.getString("userid"));
		bid.put("price", b.getString("ship_price"));
		bid.put("price_memo", str(b, "ship_price_memo"));
		bid.put("ship_head_img", str(b, "ship_head_img"));
		bid.put("ship_img_list", urls(b.getString("ship_img_list")));
		bid.put("ship_info", shipInfo(r.store, b));
		bid.put("bidder_name", str(b, "bidder_name"));
		bid.put("bidder_mobile", str(b, "bidder_mobile"));
		bid.put("bidder_tel", str(b, "bidder_tel"));
		bid.put("load_port", a.getString("goods_zzgk"));
		bid.put("unload_port", a.getString("goods_xzgk"));
		bid.put("goods_type", a.getString("goods_hwlx"));
		bid.put("weight", a.getString("goods_hwzl"));
		bid.put("ship_type", a.getString("goods_cxyq"));
		bid.put("load_time", a.getString("time"));
		bid.put("work_time", a.getString("goods_lgsj"));
		bid.put("goods_description", a.getString("goods_content"));
		bid.put("goods_img_list", a.getJSONArray("goods_image_list"));
		bid.put("createtime", b.getString("createtime"));
		JSONObject o = ok("获取成功");
		o.put("bid_a", a);
		o.put("bid_b", bid);
		return o;
	}

	/** The ships of a bid: id, name, type (its name), ship_weight (dead weight), head_img. */
	static JSONArray shipInfo(Store store, JSONObject b) {
		JSONArray ships = new JSONArray();
		for (String id : b.getString("ship_list").split(",")) {
			JSONObject ship = store.get("ship", id.trim());
			if (ship != null) {
				JSONObject s = new JSONObject(true);
				s.put("id", ship.getString("id"));
				s.put("name", str(ship, "ship_name"));
				s.put("type", name(store, "ship_type", ship.getString("ship_type")));
				s.put("ship_weight", str(ship, "ship_zzl"));
				s.put("head_img", str(ship, "head_img"));
				ships.add(s);
			}
		}
		return ships;
	}

	static String bidStatusName(JSONObject b, JSONObject g) {
		switch (b.getString("status")) {
		case "1":
			return "竞标中";
		case "2":
			return "已中标";
		default:
			return g.getString("status").equals("3") ? "已取消" : g.getString("status").equals("4") ? "已流标" : "未中标";
		}
	}

	/**
	 * A new bid id above every goods_bid and ship_bid id, so the two kinds of bid never share an
	 * id (my_bid_detail gets only the id).
	 */
	static String newBidId(Store store) {
		long max = 0;
		for (String t : new String[] { "goods_bid", "ship_bid" }) {
			for (JSONObject row : store.table(t)) {
				max = Math.max(max, num(row.getString("id")));
			}
		}
		return String.valueOf(max + 1);
	}

	/** The user's bid on the offer, or null. */
	static JSONObject bidOf(Store store, JSONObject g, String userid) {
		if (userid == null || userid.length() == 0) {
			return null;
		}
		for (JSONObject b : store.find("goods_bid", "goods_id", g.getString("id"))) {
			if (userid.equals(b.getString("userid"))) {
				return b;
			}
		}
		return null;
	}

	static int bidCount(Store store, JSONObject g) {
		return store.find("goods_bid", "goods_id", g.getString("id")).size();
	}

	/** The waiting bids of an offer that was cancelled or failed are not won. */
	static void endBids(Store store, JSONObject g) {
		for (JSONObject b : store.find("goods_bid", "goods_id", g.getString("id"))) {
			if (b.getString("status").equals("1")) {
				b.put("status", "3");
			}
		}
	}

	/** Open offers whose last day for bids has passed fail (已流标), and so do their bids. */
	static void expire(Store store) {
		long now = System.currentTimeMillis() / 1000;
		for (JSONObject g : store.table("goods")) {
			long valid = num(g.getString("goods_validtime"));
			if (g.getString("status").equals("1") && valid > 0 && valid + DAY <= now) {
				g.put("status", "4");
				endBids(store, g);
			}
		}
	}

	/**
	 * Back office and tests: makes a goods bid the winner, as choosing it does: its status "2",
	 * the offer's other waiting bids "3", the offer "2". Null if the bid or its offer is missing.
	 */
	public static JSONObject awardBid(Store store, String bidId) {
		synchronized (store) {
			JSONObject bid = store.get("goods_bid", bidId);
			JSONObject g = bid == null ? null : store.get("goods", bid.getString("goods_id"));
			if (g == null) {
				return null;
			}
			for (JSONObject b : store.find("goods_bid", "goods_id", g.getString("id"))) {
				if (b == bid) {
					b.put("status", "2");
				} else if (b.getString("status").equals("1")) {
					b.put("status", "3");
				}
			}
			g.put("status", "2");
			return bid;
		}
	}

	// ---------------------------------------------------------------- verification

	/** Personal verification: name, mobile, tel, card (ID number), cardimg (the 2 ID photos). */
	static JSONObject personAuth(Request r) {
		if (!r.p("card").trim().toUpperCase().matches("\\d{17}[\\dX]")) {
			return fail("3", "身份证号码不正确");
		}
		if (urls(r.p("cardimg")).size() != 2) {
			return fail("4", "请上传身份证正反面照片");
		}
		return submitAuth(r, "1");
	}

	/** Company verification: name, mobile, tel, scope, description, netaddress, cardimg (licence). */
	static JSONObject companyAuth(Request r) {
		if (r.p("scope").trim().length() == 0) {
			return fail("3", "业务范围不能为空");
		}
		if (urls(r.p("cardimg")).isEmpty()) {
			return fail("4", "请上传营业执照");
		}
		return submitAuth(r, "2");
	}

	private static JSONObject submitAuth(Request r, String types) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		JSONObject last = lastAuth(r.store, caller);
		if (last != null && last.getString("status").equals("1")) {
			return fail("1", "您的实名认证正在审核中");
		}
		if (last != null && last.getString("status").equals("2")) {
			return fail("1", "您已通过实名认证");
		}
		if (r.p("name").trim().length() == 0) {
			return fail("2", "名称不能为空");
		}
		if (!r.p("mobile").trim().matches("1\\d{10}")) {
			return fail("2", "手机号码不合法");
		}
		JSONObject a = new JSONObject(true);
		a.put("userid", caller);
		a.put("types", types);
		a.put("status", "1");
		for (String k : new String[] { "name", "mobile", "tel", "card", "cardimg", "scope", "description", "netaddress" }) {
			a.put(k, r.p(k).trim());
		}
		a.put("card", a.getString("card").toUpperCase());
		a.put("createtime", BackendServer.now());
		a.put("checktime", "");
		r.store.insert("auth", a);
		return ok("提交成功，请等待审核");
	}

	/**
	 * types "1": the real-name (goods owner) state, from the latest verification request; "2":
	 * the ship owner state, from the caller's ships (ShipApi.shipAuthState). is_authed "0" none,
	 * "1" under review, "2" passed, "3" refused; authed_name its text.
	 */
	static JSONObject myIdAuth(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		String state;
		String text;
		if (r.p("types").equals("1")) {
			JSONObject last = lastAuth(r.store, caller);
			state = last == null ? "0" : last.getString("status");
			text = state.equals("1") ? "实名认证审核中" : state.equals("2") ? "已实名认证"
					: state.equals("3") ? "实名认证未通过" : "未实名认证";
		} else if (r.p("types").equals("2")) {
			state = ShipApi.shipAuthState(r.store, caller);
			text = ShipApi.shipAuthName(state);
		} else {
			return fail("1", "认证类型错误");
		}
		JSONObject o = ok("获取成功");
		o.put("is_authed", state);
		o.put("authed_name", text);
		return o;
	}

	/** The user's latest verification request, or null. */
	static JSONObject lastAuth(Store store, String userid) {
		List<JSONObject> rows = store.find("auth", "userid", userid);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/**
	 * Back office: passes the user's verification under review; the user's profile takes its
	 * type ("1" personal, "2" company), name, card, tel, scope, description and netaddress.
	 * False if none is under review.
	 */
	public static boolean approveAuth(Store store, String userid) {
		synchronized (store) {
			JSONObject a = lastAuth(store, userid);
			JSONObject u = store.get("user", userid);
			if (a == null || u == null || !a.getString("status").equals("1")) {
				return false;
			}
			a.put("status", "2");
			a.put("checktime", BackendServer.now());
			u.put("type", a.getString("types"));
			for (String k : new String[] { "name", "card", "tel", "scope", "description", "netaddress" }) {
				u.put(k, a.getString(k));
			}
			return true;
		}
	}

	/** Back office: refuses the user's verification under review. False if none is under review. */
	public static boolean refuseAuth(Store store, String userid) {
		synchronized (store) {
			JSONObject a = lastAuth(store, userid);
			if (a == null || !a.getString("status").equals("1")) {
				return false;
			}
			a.put("status", "3");
			a.put("checktime", BackendServer.now());
			return true;
		}
	}

	// ---------------------------------------------------------------- reviews and deals

	/**
	 * The reviews a user (tuid, else the caller) received as a goods owner (types "1") or as a
	 * ship owner (types "2"), newest first, 10 a page: comments_avg (mean score, "0" when none),
	 * comments_count, comments_list of {id, uname, createtime (yyyy-MM-dd HH:mm), contents,
	 * avg_score}.
	 */
	static JSONObject userComments(Request r) {
		String cursor = cursor(r.p("next_id"));
		String user = r.p("tuid").length() > 0 ? r.p("tuid") : r.caller();
		String types = r.p("types");
		if (!types.equals("1") && !types.equals("2")) {
			JSONObject o = fail("1", "评价类型错误");
			o.put("next_id", cursor);
			o.put("comments_count", "0");
			return o;
		}
		List<JSONObject> rows = reviewsOf(r.store, user, types);
		sortNewest(rows, "createtime");
		JSONArray list = new JSONArray();
		String next = cursor;
		for (JSONObject c : page(rows, cursor)) {
			JSONObject from = r.store.get("user", str(c, "userid"));
			String uname = from == null ? "" : str(from, "name");
			JSONObject row = new JSONObject(true);
			row.put("id", c.getString("id"));
			row.put("uname", uname.length() > 0 ? uname : from == null ? "匿名" : str(from, "mobile"));
			row.put("createtime", time(str(c, "createtime")));
			row.put("contents", str(c, "contents"));
			row.put("avg_score", score(c));
			list.add(row);
			next = c.getString("id");
		}
		String avg = average(rows);
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next);
		o.put("comments_count", String.valueOf(rows.size()));
		o.put("comments_avg", avg.length() == 0 ? "0" : avg);
		o.put("comments_list", list);
		return o;
	}

	/**
	 * The reviews of a user's side of their orders: as the goods owner (uid_a, types "1") or as
	 * the ship owner (uid_b, types "2"), given by the order's other party.
	 */
	static List<JSONObject> reviewsOf(Store store, String user, String types) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (user.length() == 0) {
			return rows;
		}
		String side = types.equals("1") ? "uid_a" : "uid_b";
		String other = types.equals("1") ? "uid_b" : "uid_a";
		// target_type names the reviewing side: "1" the goods owner, "2" the ship owner.
		String by = types.equals("1") ? "2" : "1";
		for (JSONObject c : store.table("comment")) {
			JSONObject order = store.get("order", str(c, "order_id"));
			if (order == null || !user.equals(str(order, side))) {
				continue;
			}
			if (str(c, "target_type").equals(by) && str(c, "userid").equals(str(order, other))) {
				rows.add(c);
			}
		}
		return rows;
	}

	/**
	 * The latest deals of a user (uid) as the goods owner (types "goods") or as the ship owner
	 * (types "ship"): their 10 newest orders, in lists.list.
	 */
	static JSONObject endOrderList(Request r) {
		String side;
		if (r.p("types").equals("goods")) {
			side = "uid_a";
		} else if (r.p("types").equals("ship")) {
			side = "uid_b";
		} else {
			return fail("1", "类型错误");
		}
		List<JSONObject> orders = new ArrayList<JSONObject>(r.store.find("order", side, r.p("uid")));
		sortNewest(orders, "createtime");
		JSONArray list = new JSONArray();
		for (JSONObject order : page(orders, "0")) {
			JSONObject row = new JSONObject(true);
			row.put("order_id", order.getString("id"));
			row.put("order_amount_real", String.valueOf(num(str(order, "order_amount_real"))));
			row.put("goods_hwzl", orderTons(order));
			row.put("createtime", String.valueOf(num(str(order, "createtime"))));
			row.put("load_port", name(r.store, "port", str(order, "goods_zzgk")));
			row.put("unload_port", name(r.store, "port", str(order, "goods_xzgk")));
			row.put("goods_hwlx", name(r.store, "goods_type", str(order, "goods_hwlx")));
			row.put("load_time", day(str(order, "goods_load_date")));
			row.put("work_time", str(order, "goods_lgsj"));
			row.put("goods_head_img", str(order, "goods_img"));
			row.put("order_type", str(order, "order_type"));
			list.add(row);
		}
		JSONObject lists = new JSONObject(true);
		lists.put("list", list);
		JSONObject o = ok(list.isEmpty() ? "暂无成交" : "获取成功");
		o.put("lists", lists);
		return o;
	}

	/**
	 * types "1" (id a goods offer): its owner's goods-side record, the orders finished (transport
	 * done, bit 32), their tons and the owner's average review rounded to whole stars. types "2"
	 * (a ship offer) is ShipApi's.
	 */
	static JSONObject userOrderCount(Request r) {
		if (r.p("types").equals("2")) {
			return ShipApi.userOrderCount(r);
		}
		JSONObject g = r.store.get("goods", r.p("id"));
		if (g == null) {
			return fail("1", "货盘不存在");
		}
		String owner = g.getString("userid");
		int count = 0;
		long weight = 0;
		for (JSONObject order : r.store.find("order", "uid_a", owner)) {
			if ((num(str(order, "status")) & 32) != 0) {
				count++;
				weight += num(str(order, "goods_hwzl"));
			}
		}
		String avg = average(reviewsOf(r.store, owner, "1"));
		JSONObject o = ok("获取成功");
		o.put("order_suc_count", String.valueOf(count));
		o.put("order_goods_weight", String.valueOf(weight));
		o.put("avg_score", avg.length() == 0 ? "0" : new BigDecimal(avg).setScale(0, RoundingMode.HALF_UP).toPlainString());
		return o;
	}

	/** A review's score, "" when it has none. */
	static String score(JSONObject c) {
		String s = str(c, "avg_score");
		return s.matches("\\d+(\\.\\d+)?") ? s : "";
	}

	/** The mean score of the reviews with one decimal, "" when none has a score. */
	static String average(List<JSONObject> reviews) {
		BigDecimal sum = BigDecimal.ZERO;
		int n = 0;
		for (JSONObject c : reviews) {
			if (score(c).length() > 0) {
				sum = sum.add(new BigDecimal(score(c)));
				n++;
			}
		}
		return n == 0 ? "" : sum.divide(new BigDecimal(n), 1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** An order's weight as "<tons>吨". */
	private static String orderTons(JSONObject order) {
		return num(str(order, "goods_hwzl")) + "吨";
	}

	// ---------------------------------------------------------------- helpers

	/** "0" for a missing cursor. */
	static String cursor(String next) {
		return next.length() == 0 ? "0" : next;
	}

	/**
	 * The page after the row whose id is the cursor ("0": the first page); past the end, or for
	 * an id not in the list, nothing.
	 */
	static List<JSONObject> page(List<JSONObject> rows, String cursor) {
		int from = 0;
		if (!cursor.equals("0")) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getString("id").equals(cursor)) {
					from = i + 1;
				}
			}
		}
		return rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	/** Sorts by the time field, newest first, then by id, highest first. */
	static void sortNewest(List<JSONObject> rows, final String timeField) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(num(b.getString(timeField)), num(a.getString(timeField)));
				return c != 0 ? c : Long.compare(num(b.getString("id")), num(a.getString("id")));
			}
		});
	}

	/** The number in the text, 0 when it is none. */
	static long num(String s) {
		try {
			return Long.parseLong(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The field as text, "" when missing. */
	static String str(JSONObject row, String key) {
		String v = row.getString(key);
		return v == null ? "" : v;
	}

	/** A day as yyyy-MM-dd from Unix seconds; "" for none. */
	static String day(String seconds) {
		long s = num(seconds);
		return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(s * 1000));
	}

	/** A time as yyyy-MM-dd HH:mm from Unix seconds; "" for none. */
	static String time(String seconds) {
		long s = num(seconds);
		return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000));
	}

	/** A price bound in fen, "0" when there is none. */
	static String price(String fen) {
		return fen == null || fen.length() == 0 ? "0" : fen;
	}

	/** Fen as yuan text without trailing zeros: 15000 gives "150". */
	static String yuan(long fen) {
		return new BigDecimal(fen).divide(new BigDecimal(100)).stripTrailingZeros().toPlainString();
	}

	/** An offer's weight as "<tons>吨". */
	static String tons(JSONObject g) {
		return str(g, "goods_hwzl") + "吨";
	}

	/** The name of a dictionary row ("port", "goods_type", "ship_type"), "" for none. */
	static String name(Store store, String table, String id) {
		JSONObject row = id == null || id.length() == 0 ? null : store.get(table, id);
		return row == null ? "" : str(row, "name");
	}

	/** URLs joined with "|" as an array, without empty ones. */
	static JSONArray urls(String joined) {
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

	static String join(List<String> parts, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(p);
		}
		return sb.toString();
	}
}
