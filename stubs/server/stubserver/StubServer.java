package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had here: a small working server on the JDK's
 * HttpServer, run in-process by the tests and the start command. It listens on a free local port
 * and points the JVM's HTTP proxy at itself, so the app's fixed URLs reach it unchanged:
 * m.service-host.example/api/... (every API call, see {@link Api}), its images (/img/...) and
 * download (/download/...); api.example/api/system/uploadAvatar (the avatar upload); and the web
 * pages on m.app.example and m.shop-service.example. Its state lives in memory, seeded from
 * seed.json beside this file.
 */
public class StubServer {

	private static final String SEED = "stubs/server/stubserver/seed.json";
	private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

	private final Api mApi;
	private final HttpServer mServer;
	private final Map<String, String> mSavedProxy = new HashMap<String, String>();

	/**
	 * Starts a server on a free port of 127.0.0.1 and sets the JVM's HTTP and HTTPS proxy to it.
	 */
	public static StubServer start() {
		try {
			return new StubServer();
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	private StubServer() throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			in = new FileInputStream(new File(SEED));
		}
		try {
			mApi = new Api(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} finally {
			in.close();
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		for (String key : PROXY_KEYS) {
			mSavedProxy.put(key, System.getProperty(key));
			System.setProperty(key, key.endsWith("Host") ? "127.0.0.1" : String.valueOf(port()));
		}
		System.out.println("[StubServer] listening on 127.0.0.1:" + port());
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** Stops the server and puts the proxy settings back as they were. */
	public void stop() {
		mServer.stop(0);
		for (String key : PROXY_KEYS) {
			if (mSavedProxy.get(key) == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, mSavedProxy.get(key));
			}
		}
	}

	/** The last SMS code sent to this mobile, or null. */
	public String smsCode(String mobile) {
		synchronized (mApi) {
			return mApi.mCodes.get(mobile);
		}
	}

	/** A member's live row, found by member_id, mobile or nickname; null if none. */
	public JSONObject member(String idMobileOrNickname) {
		synchronized (mApi) {
			for (String key : new String[] {"member_id", "mobile", "nickname"}) {
				JSONObject m = mApi.find("members", key, idMobileOrNickname);
				if (m != null) {
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * The live rows of a table: members, friends, cities, tags, keywords, shops, offers, ads, coupons,
	 * cards, posts, messages, cash_log, accounts, bank_cards, collects, version, and those writes
	 * add: suggestions, accusations, robs.
	 */
	public List<JSONObject> table(String name) {
		synchronized (mApi) {
			return mApi.t(name);
		}
	}

	/** The first live row of a table whose key has this value; null if none. */
	public JSONObject row(String table, String key, String value) {
		synchronized (mApi) {
			return mApi.find(table, key, value);
		}
	}

	/**
	 * Logs a member in as /member/login would and returns its answer (token, key, member_id, mobile),
	 * for tests that start from a logged-in app.
	 */
	public JSONObject login(String idMobileOrNickname) {
		synchronized (mApi) {
			try {
				return mApi.session(member(idMobileOrNickname));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			String path = uri.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (host.equals("api.example")) {
				answer(ex, upload(ex, body));
			} else if (host.equals("m.app.example") || host.equals("m.shop-service.example")) {
				send(ex, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				byte[] image;
				synchronized (mApi) {
					image = mApi.mUploads.get(path.substring(5));
				}
				send(ex, "image/png", image != null ? image : png(path));
			} else if (path.startsWith("/download/")) {
				send(ex, "application/vnd.android.package-archive", "stub apk".getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
				String api = path.startsWith("/api/") ? path.substring(4) : path;
				JSONObject out;
				synchronized (mApi) {
					out = mApi.answer(api, params);
				}
				System.out.println("[StubServer] " + api + " -> " + out.getJSONObject("status").getString("code"));
				answer(ex, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static void answer(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Takes the "img" file part out of a multipart body and stores it. */
	private JSONObject upload(HttpExchange ex, byte[] body) throws Exception {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		// ISO-8859-1 maps bytes to chars one to one, so indexes in the text are indexes in body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"img\"");
		if (part < 0) {
			return new JSONObject("{\"status\":{\"code\":\"0001\",\"msg\":\"没有收到图片\"}}");
		}
		int nameAt = text.indexOf("filename=\"", part) + 10;
		String fileName = text.substring(nameAt, text.indexOf('"', nameAt));
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] image = new byte[end - start];
		System.arraycopy(body, start, image, 0, image.length);
		synchronized (mApi) {
			return mApi.upload(image, fileName);
		}
	}

	/** The web pages the app opens: about, FAQ, service terms, and a shop's page. */
	private String page(String path) {
		String title;
		String text;
		if (path.endsWith("/system/about")) {
			title = "关于我们";
			text = "分享身边商家的优惠，赚取现金、优惠券和会员卡。";
		} else if (path.endsWith("/system/question")) {
			title = "常见问题";
			text = "问：分享后奖励什么时候到账？答：分享成功后立即到账。<br>"
					+ "问：如何提现？答：在我的-余额中提现到支付宝。";
		} else if (path.endsWith("/system/service")) {
			title = "服务协议";
			text = "使用本应用即表示你同意遵守本协议。";
		} else if (path.contains("/business/")) {
			synchronized (mApi) {
				JSONObject shop = mApi.find("shops", "business_id", path.substring(path.lastIndexOf('/') + 1));
				title = shop == null ? "店铺不存在" : shop.optString("business_name");
				text = shop == null ? "" : shop.optString("introduction") + "<br>" + shop.optString("address");
			}
		} else {
			title = "页面不存在";
			text = path;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}

	/** A small solid-colour PNG, its colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
