/*
 * Stand-in for the news server, which can't be had here: a plain JDK HTTP server that serves the
 * files of one folder (section feeds, picture-list JSON, article pages, pictures), and the login
 * page of the Weibo stand-in at /oauth/authorize.
 * Start: java newsserver.NewsServer [port [folder]] (8765 and stubs/sample by default).
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import weibo4android.Weibo;

public class NewsServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File folder = new File(args.length > 1 ? args[1] : "stubs/sample");
		start(port, folder);
		System.out.println("news server on http://127.0.0.1:" + port + "/ serving " + folder);
	}

	/** Serves folder on the loopback address at port until the process ends. */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File f = new File(folder, URLDecoder.decode(ex.getRequestURI().getRawPath(), "utf-8"));
				if (!f.getCanonicalPath().startsWith(folder.getCanonicalPath()) || !f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes("utf-8"));
				} else {
					send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
				}
			}
		});
		server.createContext("/oauth/authorize", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				String back = Weibo.authorize(q.get("oauth_token"), q.get("user"));
				if (back != null) {
					ex.getResponseHeaders().set("Location", back);
					send(ex, 302, "text/plain", new byte[0]);
				} else {
					String page = "<html><body><form><input type='hidden' name='oauth_token' value='"
							+ q.get("oauth_token") + "'>用户名 <input name='user'>"
							+ "<input type='submit' value='登录'></form></body></html>";
					send(ex, 200, "text/html; charset=utf-8", page.getBytes("utf-8"));
				}
			}
		});
		server.start();
		return server;
	}

	/** Pictures go as plain bytes, which every client reads as a stream. */
	private static String type(String name) {
		if (name.endsWith(".xml"))
			return "text/xml; charset=utf-8";
		if (name.endsWith(".json"))
			return "application/json; charset=utf-8";
		if (name.endsWith(".html"))
			return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
