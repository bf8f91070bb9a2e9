/*
 * Stand-in for the SDK's ad server (app.adhost.example / ads.adhost.example), which is not
 * available here. A small HTTP server on the JDK's com.sun.net.httpserver that answers each
 * call of the SDK from what the request carries: it logs the start and the reports, serves
 * the offers wall, the feedback page, the offers' .apk files, the display ad and its image,
 * keeps each device's points (10 for each install report) and unzips gzip uploads.
 * Run: java stubs/AdServer.java [port, default 8765 as in src/main/AndroidManifest.xml]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import javax.imageio.ImageIO;

public class AdServer {
	// the offers: apk name, app package, open-in-browser flag of its display ad
	static final String[][] OFFERS = {
		{"fruit", "com.example.fruit", "1"},
		{"chess", "com.example.chess", ""},
		{"notes", "com.example.notes", ""},
	};
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	// device id -> packages it reported installed
	static final Map<String, List<String>> installs = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	public static HttpServer start(int port) throws IOException {
		log.clear();
		installs.clear();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AdServer::handle);
		server.start();
		System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/");
		return server;
	}

	static void log(String line) {
		System.out.println(line);
		log.add(line);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String udid = q.get("udid");
		List<String> installed = installs.computeIfAbsent(String.valueOf(udid), k -> Collections.synchronizedList(new ArrayList<String>()));
		if (path.equals("/connect")) {
			log("connect app_id=" + q.get("app_id") + " udid=" + udid);
			send(ex, 200, "text/plain", "ok");
		} else if (path.equals("/package_receiver") || path.equals("/notify_receiver")) {
			String id = path.equals("/package_receiver") ? "package=" + q.get("package") : "notify_id=" + q.get("notify_id");
			log(path.substring(1) + " " + id + " type=" + q.get("type") + " udid=" + udid);
			if (path.equals("/package_receiver") && "1".equals(q.get("type"))) {
				installed.add(q.get("package"));
			}
			send(ex, 200, "text/plain", "ok");
		} else if (path.equals("/offers")) {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>积分墙</title></head><body><h3>安装应用赚金币</h3>");
			for (String[] offer : OFFERS) {
				html.append("<p><a href=\"").append(base).append("apk/").append(offer[0]).append(".apk\">")
						.append(offer[0]).append("</a> +10 金币</p>");
			}
			send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
		} else if (path.equals("/feedback")) {
			if (q.get("text") != null) {
				log("feedback udid=" + udid + " text=" + q.get("text"));
			}
			send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>反馈</title></head><body>"
					+ "<form action=\"feedback\"><input type=\"hidden\" name=\"udid\" value=\"" + udid + "\">"
					+ "<textarea name=\"text\"></textarea><input type=\"submit\" value=\"提交\"></form></body></html>");
		} else if (path.startsWith("/apk/") && apk(path) != null) {
			byte[] body = apk(path);
			if (ex.getRequestMethod().equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", "" + body.length);
				ex.sendResponseHeaders(200, -1);
				ex.close();
			} else {
				send(ex, 200, "application/vnd.android.package-archive", body);
			}
		} else if (path.equals("/ad")) {
			String ad = "{}";
			for (String[] offer : OFFERS) {
				if (!installed.contains(offer[1])) {
					ad = "{\"click_url\":\"" + base + "offers?app=" + offer[1] + "\",\"package\":\"" + offer[1]
							+ "\",\"open_browser\":\"" + offer[2] + "\",\"image_url\":\"" + base + "ad.png\"}";
					break;
				}
			}
			send(ex, 200, "application/json; charset=utf-8", ad);
		} else if (path.equals("/ad.png")) {
			BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.ORANGE);
			g.fillRect(0, 0, 64, 32);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		} else if (path.equals("/points")) {
			send(ex, 200, "application/json; charset=utf-8", "{\"currency\":\"金币\",\"total\":" + installed.size() * 10 + "}");
		} else if (path.equals("/upload")) {
			log("upload " + new String(new GZIPInputStream(ex.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
			send(ex, 200, "text/plain", "ok");
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	// an offer's .apk: bytes made from its name
	static byte[] apk(String path) {
		for (String[] offer : OFFERS) {
			if (path.equals("/apk/" + offer[0] + ".apk")) {
				return ("stand-in apk of " + offer[1] + "\n").repeat(200).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
