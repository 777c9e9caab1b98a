// Stand-in for the app's own API server (which can't be had here): a small JDK HTTP server on 127.0.0.1.
// For each request path it answers the JSON body that the run gave it for that path, else a plain
// success in the app's BaseJson shape; it records every request so a test can read what the app sent.
package apistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiStandIn {
	public static final String PLAIN_SUCCESS = "{\"Code\":\"10000\",\"Msg\":\"成功\"}";

	public static class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query) + (body.length() == 0 ? "" : " " + body);
		}
	}

	private final HttpServer mServer;
	private final Map<String, String> mAnswers = new HashMap<String, String>();
	private final Map<String, Integer> mStatus = new HashMap<String, Integer>();
	private final List<Request> mRequests = new ArrayList<Request>();

	private ApiStandIn() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}

	/** Starts a stand-in on a free port of 127.0.0.1. */
	public static ApiStandIn start() {
		try {
			return new ApiStandIn();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The address to give the app (system property feimang.api). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Path without query, e.g. "api/FM_UserStudy/Login"; a trailing '*' matches every path it begins. */
	public synchronized ApiStandIn answer(String path, String json) {
		mAnswers.put(normalise(path), json);
		return this;
	}

	/** Answers that path with an HTTP status other than 200 (the body stays as given by answer). */
	public synchronized ApiStandIn status(String path, int status) {
		mStatus.put(normalise(path), status);
		return this;
	}

	/** Forgets the answers and the recorded requests. */
	public synchronized void reset() {
		mAnswers.clear();
		mStatus.clear();
		mRequests.clear();
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(mRequests);
	}

	/** The last request whose path is or (with a trailing '*') begins with the given one, or null. */
	public synchronized Request last(String path) {
		for (int i = mRequests.size() - 1; i >= 0; i--) {
			if (matches(normalise(path), mRequests.get(i).path)) {
				return mRequests.get(i);
			}
		}
		return null;
	}

	private static String normalise(String path) {
		String p = path.replaceAll("/+", "/");
		return p.startsWith("/") ? p.substring(1) : p;
	}

	private static boolean matches(String key, String path) {
		return key.endsWith("*") ? path.startsWith(key.substring(0, key.length() - 1)) : key.equals(path);
	}

	private synchronized String[] find(String path) {
		String best = null;
		for (String key : mAnswers.keySet()) {
			if (matches(key, path) && (best == null || !key.endsWith("*") || best.endsWith("*") && key.length() > best.length())) {
				best = key;
			}
		}
		Integer status = null;
		for (String key : mStatus.keySet()) {
			if (matches(key, path)) {
				status = mStatus.get(key);
			}
		}
		return new String[] { best == null ? PLAIN_SUCCESS : mAnswers.get(best), status == null ? "200" : status.toString() };
	}

	private void serve(HttpExchange exchange) throws IOException {
		// the app asks for "//api/...", which a URI reads as a host: take the request line's own text
		String target = exchange.getRequestURI().toString();
		int q = target.indexOf('?');
		String path = normalise(q < 0 ? target : target.substring(0, q));
		String query = q < 0 ? null : target.substring(q + 1);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		synchronized (this) {
			mRequests.add(new Request(exchange.getRequestMethod(), path, query, body.toString("UTF-8")));
		}
		String[] answer = find(path);
		byte[] out = answer[0].getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(Integer.parseInt(answer[1]), out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
