/*
 * Stand-in, for tests, for every server the app talks to:
 *  - the vendor's login and module server fl-alpha.vendor.example (interface.php login,
 *    validate.php intruder-picture upload, pic/<n>.png the stored pictures);
 *  - the weibo share server upload.example (interface.php?zlib=T);
 *  - the photo upload pages 203.0.113.12:8080 facedetecthtml5.php and matchhtml5.php and
 *    203.0.113.17 android/fastiv/Submit.asp (multipart/form-data);
 *  - the offer-wall ad server api.offerwall.example:5224 (userInfo, banner, getPoint, spendPoint,
 *    installed, bannerImage/<id>.png) and its pages offers.example:5224 (showOfferList, showPage,
 *    download/<package>.apk, also without the .apk).
 * It listens on 127.0.0.1 and sets http.proxyHost/http.proxyPort to itself, so those fixed hosts
 * are never contacted. Signed requests carry sig = md5("VIDEO&^%" + body) (403 when wrong); the
 * vendor's replies are zlib-compressed XML. The ad inventory is offers 1..3 (package
 * com.example.offer<n>, banner id n). Points are kept per IMEI: a device starts with 100 when it
 * first reaches the ad server, spending takes the amount off when the balance covers it (else -1),
 * and the first reported install of an offer's package credits 100.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {
	/** A file part of a multipart upload. */
	public record Upload(String field, String fileName, String contentType, byte[] bytes) {}
	/** A weibo share: the app's name, its download URL and its decoded icon. */
	public record Share(String name, String url, byte[] icon) {}
	/** An intruder or self-match picture: the request's kind (SearchFail, SelfMatch...) and the PNG. */
	public record Picture(String kind, byte[] png) {}
	/** An install reported to the ad server. */
	public record Install(String imei, String packageName, String adType, String adId) {}

	static final String VENDOR = "http://fl-alpha.vendor.example", API = "http://api.offerwall.example:5224",
			OFFERS = "http://offers.example:5224";
	static final int OFFER_COUNT = 3, START_POINTS = 100, INSTALL_POINTS = 100;
	static final Map<String, Integer> AD_COMMANDS = Map.of("/userInfo", 10000, "/banner", 10001,
			"/installed", 10005, "/getPoint", 10006, "/spendPoint", 10007);
	private static StandInServer running;

	private final HttpServer http;
	private final Map<String, Picture> pictures = new ConcurrentHashMap<>();
	private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
	private final List<Share> shares = new CopyOnWriteArrayList<>();
	private final List<Install> installs = new CopyOnWriteArrayList<>();
	private final Map<String, Integer> points = new ConcurrentHashMap<>();
	private final Map<String, Integer> logins = new ConcurrentHashMap<>();
	private final Set<String> credited = ConcurrentHashMap.newKeySet();

	private record Reply(int code, String type, byte[] body) {}

	private StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts the server once (later calls return it) and points the JVM's HTTP proxy at it. */
	public static synchronized StandInServer start() {
		try {
			if (running == null) running = new StandInServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last file stored by an upload page, by its path (e.g. "/matchhtml5.php"), or null. */
	public Upload lastUpload(String path) {
		return uploads.get(path);
	}

	/** Stored intruder pictures by the URL the upload's reply named. */
	public Map<String, Picture> pictures() {
		return pictures;
	}

	public List<Share> shares() {
		return shares;
	}

	public List<Install> installs() {
		return installs;
	}

	/** A device's balance, or null when the device never reached the ad server. */
	public Integer points(String imei) {
		return points.get(imei);
	}

	/** A banner's solid colour (ARGB), as its PNG is drawn. */
	public static int bannerColor(int id) {
		return Color.HSBtoRGB(id / 8f, 1f, 1f);
	}

	private void handle(HttpExchange x) throws IOException {
		Reply r;
		try {
			URI u = x.getRequestURI();
			String path = u.getPath(), post = x.getRequestMethod().equals("POST") ? path : "GET " + path;
			byte[] body = x.getRequestBody().readAllBytes();
			r = switch (post) {
				case "/interface.php" -> "upload.example".equals(u.getHost()) ? weibo(u, body) : login(u, body);
				case "/validate.php" -> intruder(u, body);
				case "/facedetecthtml5.php", "/matchhtml5.php", "/android/fastiv/Submit.asp" ->
						upload(path, x.getRequestHeaders().getFirst("Content-Type"), body);
				case "GET /facedetecthtml5.php", "GET /matchhtml5.php", "GET /android/fastiv/Submit.asp" -> html(
						"<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\""
								+ (path.endsWith(".asp") ? "Appbgimg" : "faceimg") + "\"><input type=\"submit\"></form>");
				case "/userInfo", "/banner", "/getPoint", "/spendPoint", "/installed" ->
						ad(path, x.getRequestHeaders().getFirst("cmdMain"), body);
				case "GET /showOfferList" -> offerList(u);
				case "GET /showPage" -> showPage(u);
				default -> get(path);
			};
		} catch (Exception e) {
			r = new Reply(400, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
		x.getResponseHeaders().set("Content-Type", r.type());
		x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		x.getResponseBody().write(r.body());
		x.close();
	}

	// ---- vendor servers: signed XML in, zlib XML out ----

	private Reply login(URI u, byte[] body) throws Exception {
		if (!signed(u, body)) return new Reply(403, "text/plain", new byte[0]);
		Document d = xml(body);
		if (!tag(d, "k").equals("UserLogin")) return new Reply(400, "text/plain", new byte[0]);
		String imei = tag(d, "b1").isEmpty() ? tag(d, "a1") : tag(d, "b1"), cell = tag(d, "jz");
		int level = logins.merge(imei, 1, Integer::sum);
		return zlib("<md><mn>IFValidateFail</mn><url>" + VENDOR + "/validate.php?sig=</url></md>"
				+ "<user>" + el("userid", imei) + el("nickname", tag(d, "c2")) + el("sex", "") + el("birthday", "")
				+ el("age", "") + el("city", cell.split(",")[0]) + el("level", String.valueOf(level))
				+ el("image", "") + el("mobile", tag(d, "e1")) + el("address", cell) + "</user>"
				+ "<whitelist>" + el("wlurl", VENDOR + "/whitelist.php?userid=" + imei)
				+ el("Parseurl", VENDOR + "/checkwhite.php?userid=" + imei) + "</whitelist>");
	}

	private Reply intruder(URI u, byte[] body) throws Exception {
		if (!signed(u, body)) return new Reply(403, "text/plain", new byte[0]);
		Document d = xml(body);
		byte[] png = Base64.getMimeDecoder().decode(tag(d, "img"));
		if (png.length < 8 || !new String(png, 1, 3, ISO_8859_1).equals("PNG"))
			return new Reply(400, "text/plain", "img is no PNG".getBytes(UTF_8));
		String url;
		synchronized (pictures) {
			url = VENDOR + "/pic/" + (pictures.size() + 1) + ".png";
			pictures.put(url, new Picture(tag(d, "k"), png));
		}
		return zlib("<s3>OK</s3>" + el("imageurl", url));
	}

	private Reply weibo(URI u, byte[] body) throws Exception {
		if (!signed(u, body)) return new Reply(403, "text/plain", new byte[0]);
		Document d = xml(body);
		if (!tag(d, "k").equals("SendWeibo") || tag(d, "name").isEmpty() || tag(d, "url").isEmpty())
			return new Reply(400, "text/plain", new byte[0]);
		shares.add(new Share(tag(d, "name"), tag(d, "url"), Base64.getMimeDecoder().decode(tag(d, "img"))));
		return zlib("<s3>OK</s3>");
	}

	private static boolean signed(URI u, byte[] body) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update("VIDEO&^%".getBytes(UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest(body)) hex.append(String.format("%02x", b & 0xff));
		return hex.toString().equals(param(u, "sig"));
	}

	private static Document xml(byte[] body) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	private static String tag(Document d, String name) {
		var nodes = d.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply zlib(String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
			out.write(("<?xml version='1.0' encoding='utf-8'?><c>" + content + "</c>").getBytes(UTF_8));
		}
		return new Reply(200, "application/octet-stream", bytes.toByteArray());
	}

	// ---- photo upload pages: multipart/form-data ----

	private Reply upload(String path, String contentType, byte[] body) {
		String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] data = concat("\r\n".getBytes(ISO_8859_1), body), delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		List<Upload> files = new ArrayList<>();
		int at = indexOf(data, delim, 0);
		while (at >= 0 && data.length > at + delim.length + 1 && data[at + delim.length] != '-') {
			int start = indexOf(data, "\r\n".getBytes(ISO_8859_1), at + delim.length) + 2;
			int next = indexOf(data, delim, start), headEnd = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(data, start, headEnd - start, UTF_8);
			String fileName = header(head, "filename=\"([^\"]*)\"");
			if (fileName != null) files.add(new Upload(header(head, "[; ]name=\"([^\"]*)\""), fileName,
					header(head, "(?i)content-type:\\s*([^\\r\\n]+)"), Arrays.copyOfRange(data, headEnd + 4, next)));
			at = next;
		}
		if (files.isEmpty()) return new Reply(400, "text/plain", "no file part".getBytes(UTF_8));
		StringBuilder page = new StringBuilder("<p>Stored:</p><ul>");
		for (Upload f : files) {
			uploads.put(path, f);
			page.append("<li>").append(esc(f.field() + ": " + f.fileName() + " (" + f.contentType() + ", "
					+ f.bytes().length + " bytes)")).append("</li>");
		}
		return html(page + "</ul>");
	}

	private static String header(String head, String regex) {
		var m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1).trim() : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	// ---- ad server: 4-byte length + DataOutput fields in, bare DataOutput fields out ----

	private synchronized Reply ad(String path, String cmdMain, byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		if (!AD_COMMANDS.get(path).toString().equals(cmdMain) || in.readInt() != body.length - 4)
			return new Reply(400, "text/plain", "bad command or length".getBytes(UTF_8));
		int bannerId = path.equals("/banner") ? in.readInt() : 0;
		String imei = in.readUTF();
		for (int i = 0; i < 12; i++) in.readUTF(); // the rest of the customer: IMSI, device, screen, locale, net, app
		points.putIfAbsent(imei, START_POINTS);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		switch (path) {
			case "/userInfo" -> {
				out.writeUTF("/showOfferList");
				out.writeInt(OFFER_COUNT);
				out.writeUTF("/banner");
				for (int id = 1; id <= OFFER_COUNT; id++) out.writeInt(id);
				out.writeUTF("/getPoint");
				out.writeUTF("/spendPoint");
				out.writeUTF("/installed");
			}
			case "/banner" -> {
				if (bannerId < 1 || bannerId > OFFER_COUNT) return new Reply(404, "text/plain", new byte[0]);
				out.writeUTF(OFFERS + "/showPage?imei=" + imei + "&d=" + bannerId);
				out.writeUTF(API + "/bannerImage/" + bannerId + ".png");
			}
			case "/spendPoint" -> {
				int amount = in.readInt(), balance = points.get(imei);
				if (amount > 0 && amount <= balance) points.put(imei, balance - amount);
				out.writeInt(amount > 0 && amount <= balance ? balance - amount : -1);
			}
			case "/installed" -> {
				Install i = new Install(imei, in.readUTF(), in.readUTF(), in.readUTF());
				installs.add(i);
				if (offer(i.packageName()) > 0 && credited.add(imei + " " + i.packageName()))
					points.merge(imei, INSTALL_POINTS, Integer::sum);
				out.writeInt(points.get(imei));
			}
			default -> out.writeInt(points.get(imei)); // /getPoint
		}
		return new Reply(200, "application/octet-stream", bytes.toByteArray());
	}

	/** The offer number of an offer's package, or 0. */
	private static int offer(String packageName) {
		for (int n = 1; n <= OFFER_COUNT; n++) if (packageName.equals("com.example.offer" + n)) return n;
		return 0;
	}

	private Reply offerList(URI u) {
		String imei = param(u, "imei");
		if (!param(u, "cmdmain").equals("10002") || imei.isEmpty()) return new Reply(400, "text/plain", new byte[0]);
		StringBuilder page = new StringBuilder("<p>Points: " + points.getOrDefault(imei, START_POINTS) + "</p><ul>");
		for (int n = 1; n <= OFFER_COUNT; n++)
			page.append("<li><a href=\"load://com.example.offer").append(n).append(";").append(OFFERS)
					.append("/showPage?imei=").append(esc(imei)).append("&amp;d=").append(n).append("\">Offer ")
					.append(n).append("</a> +").append(INSTALL_POINTS).append(" points</li>");
		return html(page + "</ul>");
	}

	private Reply showPage(URI u) {
		int n = param(u, "d").matches("\\d+") ? Integer.parseInt(param(u, "d")) : 0;
		if (n < 1 || n > OFFER_COUNT) return new Reply(404, "text/plain", new byte[0]);
		return html("<h1>Offer " + n + "</h1><p>Install it for " + INSTALL_POINTS + " points.</p><a href=\""
				+ OFFERS + "/download/com.example.offer" + n + ".apk\">Download</a>");
	}

	private Reply get(String path) throws IOException {
		Picture picture = pictures.get(VENDOR + path);
		if (picture != null) return new Reply(200, "image/png", picture.png());
		var m = Pattern.compile("/bannerImage/(\\d+)\\.png|/download/(.+?)(?:\\.apk)?").matcher(path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (m.matches() && m.group(1) != null && offer("com.example.offer" + m.group(1)) > 0) {
			BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 50; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, bannerColor(Integer.parseInt(m.group(1))));
			ImageIO.write(image, "png", bytes);
			return new Reply(200, "image/png", bytes.toByteArray());
		}
		if (m.matches() && m.group(2) != null && offer(m.group(2)) > 0) {
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(("<manifest package=\"" + m.group(2) + "\"/>").getBytes(UTF_8));
			}
			return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
		}
		return new Reply(404, "text/plain", new byte[0]);
	}

	private static Reply html(String content) {
		return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + content + "</body></html>").getBytes(UTF_8));
	}

	private static String param(URI u, String name) {
		if (u.getRawQuery() != null)
			for (String p : u.getRawQuery().split("&"))
				if (p.startsWith(name + "=")) return URLDecoder.decode(p.substring(name.length() + 1), UTF_8);
		return "";
	}
}
