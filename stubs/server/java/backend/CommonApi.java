package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Ports (all_port, my_port, append_my_port, del_my_port), port weather (port_weather_list,
 * port_weather), the info lists (box, box_detail) and the image upload (imgUpload).
 */
public class CommonApi {

	/** Rows per page of box. */
	static final int PAGE = 10;

	public static void register(BackendServer s) {
		s.on("all_port", CommonApi::allPort);
		s.on("my_port", CommonApi::myPort);
		s.on("append_my_port", CommonApi::appendMyPort);
		s.on("del_my_port", CommonApi::delMyPort);
		s.on("port_weather_list", CommonApi::portWeatherList);
		s.on("port_weather", CommonApi::portWeather);
		s.on("box", CommonApi::box);
		s.on("box_detail", CommonApi::boxDetail);
		s.on("imgUpload", CommonApi::imgUpload);
	}

	/** Every port, ordered by first letter and then pinyin. */
	static JSONObject allPort(Request r) {
		List<JSONObject> ports = new ArrayList<JSONObject>(r.store.table("port"));
		Collections.sort(ports, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = a.getString("fst_letter").compareTo(b.getString("fst_letter"));
				return c != 0 ? c : a.getString("pinyin").compareTo(b.getString("pinyin"));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject p : ports) {
			list.add(Store.pick(p, "id", "name", "fst_letter", "pinyin"));
		}
		JSONObject o = ok("获取成功");
		o.put("port_list", list);
		return o;
	}

	/**
	 * The caller's common ports: id is the port's id, delete_id the id of the entry (what
	 * del_my_port takes). Nobody has none.
	 */
	static JSONObject myPort(Request r) {
		JSONArray list = new JSONArray();
		for (JSONObject mine : r.store.find("my_port", "userid", r.caller())) {
			JSONObject port = r.store.get("port", mine.getString("port_id"));
			if (port != null) {
				JSONObject row = new JSONObject(true);
				row.put("id", port.getString("id"));
				row.put("name", port.getString("name"));
				row.put("delete_id", mine.getString("id"));
				list.add(row);
			}
		}
		JSONObject o = ok("获取成功");
		o.put("port_list", list);
		return o;
	}

	static JSONObject appendMyPort(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		String portId = r.p("port_id");
		if (r.store.get("port", portId) == null) {
			return fail("1", "港口不存在");
		}
		for (JSONObject mine : r.store.find("my_port", "userid", caller)) {
			if (mine.getString("port_id").equals(portId)) {
				return fail("2", "港口数据已存在");
			}
		}
		JSONObject mine = new JSONObject(true);
		mine.put("userid", caller);
		mine.put("port_id", portId);
		r.store.insert("my_port", mine);
		return ok("添加常用港口成功");
	}

	/** id is the delete_id of one of the caller's common ports. */
	static JSONObject delMyPort(Request r) {
		String caller = r.caller();
		if (caller.length() == 0) {
			return fail("401", "请先登录");
		}
		JSONObject mine = r.store.get("my_port", r.p("id"));
		if (mine == null || !mine.getString("userid").equals(caller)) {
			return fail("1", "常用港口不存在");
		}
		r.store.remove("my_port", mine.getString("id"));
		return ok("删除成功");
	}

	/** The latest weather row of a port (by date) with the port's name, or null. */
	private static JSONObject weatherOf(Store store, String portId) {
		JSONObject port = store.get("port", portId);
		if (port == null) {
			return null;
		}
		JSONObject latest = null;
		for (JSONObject w : store.find("weather", "port_id", portId)) {
			if (latest == null || w.getString("date").compareTo(latest.getString("date")) >= 0) {
				latest = w;
			}
		}
		if (latest == null) {
			return null;
		}
		JSONObject row = Store.pick(latest, "port_id", "weather", "temperature", "wind", "water_level", "date");
		row.put("port_name", port.getString("name"));
		return row;
	}

	/** Without port_id every port's weather; with port_id "a,b" those ports' in that order. */
	static JSONObject portWeatherList(Request r) {
		List<String> ids = new ArrayList<String>();
		if (r.p("port_id").trim().length() == 0) {
			for (JSONObject p : r.store.table("port")) {
				ids.add(p.getString("id"));
			}
		} else {
			for (String id : r.p("port_id").split(",")) {
				ids.add(id.trim());
			}
		}
		JSONArray list = new JSONArray();
		for (String id : ids) {
			JSONObject w = weatherOf(r.store, id);
			if (w != null) {
				list.add(w);
			}
		}
		JSONObject o = ok("获取成功");
		o.put("weather_list", list);
		return o;
	}

	/** One port's weather, its fields at the top level of the answer. */
	static JSONObject portWeather(Request r) {
		JSONObject w = weatherOf(r.store, r.p("port_id").trim());
		if (w == null) {
			return fail("1", "暂无该港口的天气");
		}
		JSONObject o = ok("获取成功");
		o.putAll(w);
		return o;
	}

	/**
	 * The articles of one type ("1" 资讯, "2" 水位, "3" 安全预警, "4" 航线), newest first, 10 a
	 * page. next_id is the id of the last row sent; sent back, it gives the rows after that one.
	 * "0" or nothing gives the first page; past the end the list is empty and next_id stays.
	 */
	static JSONObject box(Request r) {
		String cursor = r.p("next_id");
		if (cursor.length() == 0) {
			cursor = "0";
		}
		String types = r.p("types");
		if (!types.matches("[1-4]")) {
			JSONObject o = fail("1", "资讯类型错误");
			o.put("next_id", cursor);
			return o;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(r.store.find("box", "types", types));
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.getString("createtime").compareTo(a.getString("createtime"));
				return c != 0 ? c : Long.compare(Long.parseLong(b.getString("id")), Long.parseLong(a.getString("id")));
			}
		});
		int from = 0;
		if (!cursor.equals("0")) {
			from = rows.size();
			for (int i = 0; i < rows.size(); i++) {
				if (rows.get(i).getString("id").equals(cursor)) {
					from = i + 1;
				}
			}
		}
		JSONArray list = new JSONArray();
		String next = cursor;
		for (int i = from; i < rows.size() && list.size() < PAGE; i++) {
			list.add(Store.pick(rows.get(i), "id", "title", "source", "createtime"));
			next = rows.get(i).getString("id");
		}
		JSONObject o = ok(list.isEmpty() ? "没有更多了" : "获取成功");
		o.put("next_id", next);
		o.put("lists", list);
		return o;
	}

	static JSONObject boxDetail(Request r) {
		JSONObject a = r.store.get("box", r.p("id"));
		if (a == null) {
			return fail("1", "资讯不存在");
		}
		JSONObject o = ok("获取成功");
		o.putAll(Store.pick(a, "id", "types", "title", "source", "createtime", "contents"));
		return o;
	}

	/**
	 * Keeps the file of the multipart field "upimage" (types "1" goods, "2" ships, "3" id and
	 * avatar) and answers its URL as img_url.
	 */
	static JSONObject imgUpload(Request r) {
		byte[] data = r.files.get("upimage");
		if (data == null || data.length == 0) {
			return fail("1", "没有收到图片");
		}
		String url = r.store.saveFile(r.fileNames.get("upimage"), data);
		JSONObject up = new JSONObject(true);
		up.put("userid", r.caller());
		up.put("types", r.p("types"));
		up.put("name", r.fileNames.get("upimage"));
		up.put("url", url);
		r.store.insert("upload", up);
		JSONObject o = ok("上传成功");
		o.put("img_url", url);
		return o;
	}
}
