/*
 * Stand-in for the app's back end (every *.example host of the code, mapped to this machine by
 * stubs/hosts): one JDK HttpServer on port 80 of the address that file gives localhost. It routes by path, case-insensitively, then by
 * the xytid, state, start, action or mod parameter (query or form body). The handlers keep their data
 * in the Store, seeded from the files in stubs/server/data, so each write changes later reads.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
	/** The parameters that pick a handler within one path, in the order they are looked for. */
	private static final String[] KEYS = { "xytid", "state", "start", "action", "mod" };
	private static final String RUNNING = "stubserver.running";

	public interface Handler {
		/** Returns the body: a String (UTF-8 text), byte[] or a Reply. */
		Object handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String get(String name) {
			String value = params.get(name);
			if (value == null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
				}
			}
			return value;
		}

		public String get(String name, String fallback) {
			String value = get(name);
			return value == null ? fallback : value;
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (RuntimeException e) {
				return fallback;
			}
		}
	}

	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		/** Bytes sent each 20 ms (0: all at once), for files that come at a phone network's pace. */
		int pace;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply xml(String xml) {
			return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply file(String type, byte[] body) {
			return new Reply(body == null ? 404 : 200, type, body == null ? new byte[0] : body);
		}
	}

	private final Map<String, Map<String, Handler>> routes = new HashMap<String, Map<String, Handler>>();
	public final Store store = new Store();

	/** Adds a handler for the path (case-insensitive; one ending in "/" also takes the files in it) and a value of its key parameter ("" for any). */
	public void on(String path, String keyValue, Handler handler) {
		String p = path.toLowerCase(Locale.ROOT);
		if (!routes.containsKey(p)) routes.put(p, new HashMap<String, Handler>());
		routes.get(p).put(keyValue, handler);
	}

	/** Starts a fresh server with freshly seeded data, stopping one that an earlier test started. */
	public static synchronized StubServer start() {
		Object old = System.getProperties().get(RUNNING);
		if (old instanceof HttpServer) ((HttpServer) old).stop(0);
		StubServer server = new StubServer();
		Handlers.register(server);
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 50);
			http.createContext("/", server::serve);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.getProperties().put(RUNNING, http);
		} catch (IOException e) {
			throw new IllegalStateException("the server stand-in needs port 80 of localhost", e);
		}
		return server;
	}

	private Handler find(Request request) {
		String path = request.path.replaceAll("/+", "/").toLowerCase(Locale.ROOT);
		Map<String, Handler> byKey = routes.get(path);
		// a path with no handler of its own goes to its folder's ("/UserPhoto/" serves /UserPhoto/<file>)
		if (byKey == null) byKey = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
		if (byKey == null) return null;
		for (String key : KEYS) {
			String value = request.get(key);
			if (value != null && byKey.containsKey(value)) return byKey.get(value);
		}
		return byKey.get("");
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath());
			request.params.putAll(decodeForm(exchange.getRequestURI().getRawQuery()));
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = readAll(exchange.getRequestBody());
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				Multipart.parse(type, body, request);
			} else if (body.length > 0) {
				request.params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
			}
			Handler handler = find(request);
			if (handler == null) {
				System.err.println("stub server: no handler for " + request.path + " " + request.params);
				reply = new Reply(404, "text/plain; charset=utf-8", new byte[0]);
			} else {
				Object result;
				synchronized (store) {
					result = handler.handle(request);
				}
				if (result instanceof Reply) reply = (Reply) result;
				else if (result instanceof byte[]) reply = Reply.file("application/octet-stream", (byte[]) result);
				else reply = new Reply(200, "text/plain; charset=utf-8",
						String.valueOf(result).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			int step = reply.pace > 0 ? reply.pace : reply.body.length;
			for (int at = 0; at < reply.body.length; at += step) {
				out.write(reply.body, at, Math.min(step, reply.body.length - at));
				out.flush();
				if (reply.pace > 0) pause();
			}
			out.close();
		}
		exchange.close();
	}

	private static void pause() throws IOException {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	static Map<String, String> decodeForm(String raw) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) return result;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				result.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				result.put(name, value);
			}
		}
		return result;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
