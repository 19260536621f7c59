package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * keeps its records in memory (Store, filled from stubs/server/seed.json) and computes every
 * answer from them.
 *
 * Every path is routed by its last segment, the endpoint name the app joins to its base_url
 * ("/login", "/box_detail", ...), in GET and POST alike (AccountApi takes a password by POST
 * only); "/files/<name>" serves uploaded files.
 * Every answer is a JSON object with HTTP 200 that carries "ErrorCode" ("0" on success) and
 * "message". An unknown endpoint answers ErrorCode "404" and is logged; an exception in a handler
 * answers ErrorCode "500" with the exception text.
 *
 * Start it alone with: java backend.BackendServer [port] (default 8765), or in-process from a
 * test with BackendServer.start(port) and stop().
 */
public class BackendServer {

	public final Store store = new Store();
	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	/** Logs each request and its ErrorCode to stdout (on when started from main). */
	public volatile boolean log;

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		store.loadSeed();
		AccountApi.register(this);
		CommonApi.register(this);
		ShipApi.register(this);
		OrderApi.register(this);
		MessageApi.register(this);
		GoodsApi.register(this);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				api(ex);
			}
		});
		http.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				file(ex);
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port; see port()). */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("backend could not start on port " + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Registers the handler of an endpoint name (areas call this from their register). */
	public void on(String endpoint, Handler handler) {
		handlers.put(endpoint, handler);
	}

	/** A success answer: ErrorCode "0" and the message; the handler adds its fields. */
	public static JSONObject ok(String message) {
		JSONObject o = new JSONObject(true);
		o.put("ErrorCode", "0");
		o.put("message", message);
		return o;
	}

	/** A failure answer: a non-zero ErrorCode and the message shown to the user. */
	public static JSONObject fail(String code, String message) {
		JSONObject o = new JSONObject(true);
		o.put("ErrorCode", code);
		o.put("message", message);
		return o;
	}

	/** The time now in Unix seconds, as text. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		JSONObject answer;
		Request r = null;
		try {
			r = Request.read(ex, name, store);
			Handler h = handlers.get(name);
			if (h == null) {
				System.out.println("[backend] unknown endpoint: " + ex.getRequestMethod() + " " + path);
				answer = fail("404", "unknown endpoint: " + name);
			} else {
				synchronized (store) {
					answer = h.handle(r);
				}
			}
		} catch (Exception e) {
			System.out.println("[backend] " + name + " failed: " + e);
			e.printStackTrace(System.out);
			answer = fail("500", String.valueOf(e));
		}
		if (log) {
			System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " "
					+ (r == null ? "" : r.params) + " -> " + answer.getString("ErrorCode") + " "
					+ answer.getString("message"));
		}
		byte[] body = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, body);
	}

	private void file(HttpExchange ex) throws IOException {
		Request.readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data = store.file(name);
		if (log) {
			System.out.println("[backend] " + ex.getRequestMethod() + " " + path + (data == null ? " -> not found" : ""));
		}
		if (data == null) {
			send(ex, 404, ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		send(ex, 200, data);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		if (!head) {
			out.write(body);
		}
		out.close();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		BackendServer s = start(port);
		s.log = true;
		System.out.println("[backend] listening on " + s.store.baseUrl + " (seed " + Store.seedFile() + ")");
	}
}
