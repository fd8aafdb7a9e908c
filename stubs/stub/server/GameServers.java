// Stand-in for the game's servers: service.example (passwords, survey, daily password, counter),
// apps.example (app list, icons, campaign), www.flyers.example (flyers) and www.studio.example (info page).
// Runs and tests point those names at 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
package stub.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A local HTTP server on 127.0.0.1 port 80 that answers the game's requests from ServerData,
 * choosing the answer by the Host header and the path. Text answers are the comma-terminated
 * fields the game splits; images are solid-colour PNGs. It runs on daemon threads for the life
 * of the JVM.
 */
public final class GameServers {
	private static final String SERVICE = "service.example";
	private static final String APPS = "apps.example";
	private static final String FLYERS = "www.flyers.example";
	private static final String STUDIO = "www.studio.example";

	private static final String STARTED = "stub.server.GameServers.started";

	private static HttpServer server;
	private static final List<Map<String, String>> surveys = new ArrayList<Map<String, String>>();
	private static final Map<String, Integer> counters = new HashMap<String, Integer>();
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private static final List<String> requests = new ArrayList<String>();

	private GameServers() {
	}

	/**
	 * Binds 127.0.0.1:80 and starts serving. Does nothing if it already runs in this JVM (also when
	 * another class loader started it).
	 */
	public static synchronized void start() throws IOException {
		if (server != null || System.getProperty(STARTED) != null) {
			return;
		}
		final HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), 80), 0);
		} catch (java.net.BindException e) {
			// Another run of this stand-in (another test JVM) serves the address already.
			return;
		}
		s.createContext("/", new Dispatcher());
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "game-servers");
				t.setDaemon(true);
				return t;
			}
		});
		s.setExecutor(pool);
		// The server's dispatcher thread takes its daemon state from the thread that starts it.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				s.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
		System.setProperty(STARTED, "true");
	}

	/** The surveys received so far, each as its decoded query parameters. */
	public static synchronized List<Map<String, String>> surveys() {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : surveys) {
			copy.add(new LinkedHashMap<String, String>(m));
		}
		return copy;
	}

	/** The requests received since the last call, each as its method, host and path. */
	public static synchronized List<String> takeRequests() {
		List<String> taken = new ArrayList<String>(requests);
		requests.clear();
		return taken;
	}

	/** How often the counter of that name was added to. */
	public static synchronized int counter(String name) {
		Integer n = counters.get(name);
		return n == null ? 0 : n.intValue();
	}

	private static final class Dispatcher implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				drain(ex.getRequestBody());
				String host = ex.getRequestHeaders().getFirst("Host");
				if (host == null) {
					host = "";
				}
				int colon = host.indexOf(':');
				if (colon >= 0) {
					host = host.substring(0, colon);
				}
				host = host.toLowerCase();
				String path = ex.getRequestURI().getRawPath();
				synchronized (GameServers.class) {
					requests.add(ex.getRequestMethod() + " " + host + ex.getRequestURI());
				}
				Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
				if (host.equals(SERVICE)) {
					service(ex, path, query);
				} else if (host.equals(APPS)) {
					apps(ex, path, query);
				} else if (host.equals(FLYERS)) {
					flyers(ex, path);
				} else if (host.equals(STUDIO) && path.equals("/info/tokushou.html")) {
					send(ex, 200, "text/html; charset=UTF-8", ServerData.INFO_PAGE);
				} else {
					notFound(ex);
				}
			} finally {
				ex.close();
			}
		}
	}

	private static void service(HttpExchange ex, String path, Map<String, String> query) throws IOException {
		String dir = "/app/nekoatsume/";
		if (path.equals(dir + "neko_aikotoba.php")) {
			sendText(ex, password(query.get("aiko"), ServerData.DAILY));
		} else if (path.equals(dir + "neko_aikotoba_en.php")) {
			sendText(ex, password(query.get("aiko"), ServerData.DAILY_EN));
		} else if (path.equals(dir + "neko_daily.php")) {
			sendText(ex, daily(ServerData.DAILY));
		} else if (path.equals(dir + "neko_daily_en.php")) {
			sendText(ex, daily(ServerData.DAILY_EN));
		} else if (path.equals(dir + "neko_enquete.php")) {
			sendText(ex, survey(query));
		} else if (path.equals(dir + "add_counter.php")) {
			sendText(ex, count(query.get("name")));
		} else {
			notFound(ex);
		}
	}

	private static void apps(HttpExchange ex, String path, Map<String, String> query) throws IOException {
		String dir = "/app/appadv/";
		if (path.equals(dir + "get_appadv_url.php")) {
			sendText(ex, appList(query));
		} else if (path.equals("/app/nekoatsume/get_camadv_url_test2.php")) {
			sendText(ex, ServerData.CAMPAIGN_ID + "," + ServerData.CAMPAIGN_RATE + "," + ServerData.CAMPAIGN_URL + ",");
		} else if (path.startsWith(dir + "icon/") && path.endsWith(".png")) {
			String name = path.substring((dir + "icon/").length(), path.length() - 4);
			for (ServerData.App app : ServerData.APPS) {
				if (app.icon.equals(name)) {
					sendPng(ex, "icon/" + name, 144, 144, app.color);
					return;
				}
			}
			notFound(ex);
		} else if (path.startsWith(dir + "campaign/") && path.endsWith(".png")) {
			String id = path.substring((dir + "campaign/").length(), path.length() - 4);
			for (int i = 0; i < ServerData.CAMPAIGN_IMAGES.length; i++) {
				if (String.valueOf(ServerData.CAMPAIGN_IMAGES[i]).equals(id)) {
					sendPng(ex, "campaign/" + id, 320, 240, ServerData.CAMPAIGN_COLORS[i]);
					return;
				}
			}
			notFound(ex);
		} else {
			notFound(ex);
		}
	}

	private static void flyers(HttpExchange ex, String path) throws IOException {
		if (path.equals("/app/ex_cat/ex_flyer_v3.html")) {
			StringBuilder sb = new StringBuilder();
			sb.append(ServerData.FLYERS.length).append(',');
			for (ServerData.Flyer f : ServerData.FLYERS) {
				sb.append(f.id).append(',').append(f.chance).append(',').append(f.progress).append(',');
				sb.append(f.text).append(',').append(f.url).append(',');
			}
			sendText(ex, sb.toString());
			return;
		}
		String url = "http://" + FLYERS + path;
		for (ServerData.Flyer f : ServerData.FLYERS) {
			if (f.url.equals(url)) {
				sendPage(ex, f.text);
				return;
			}
		}
		if (ServerData.CAMPAIGN_URL.equals(url)) {
			sendPage(ex, "Campaign " + ServerData.CAMPAIGN_ID);
			return;
		}
		notFound(ex);
	}

	/**
	 * Today's daily password gives "2,word,smallFish,goldFish,"; a password of the table gives
	 * "1,kind,smallFish,goldFish,id,type,"; anything else "0,".
	 */
	private static String password(String aiko, ServerData.Daily[] dailies) {
		if (aiko == null || aiko.equals("")) {
			return "0,";
		}
		ServerData.Daily d = dailies[today(dailies)];
		if (d.word.equalsIgnoreCase(aiko)) {
			return "2," + d.word + "," + d.smallFish + "," + d.goldFish + ",";
		}
		for (ServerData.Password p : ServerData.PASSWORDS) {
			if (p.word.equalsIgnoreCase(aiko)) {
				return "1," + p.kind + "," + p.smallFish + "," + p.goldFish + "," + p.id + "," + p.type + ",";
			}
		}
		return "0,";
	}

	/** "1,word,id,hint," for today's daily password. */
	private static String daily(ServerData.Daily[] dailies) {
		int i = today(dailies);
		return "1," + dailies[i].word + "," + (i + 1) + "," + dailies[i].hint + ",";
	}

	/** The index of today's daily password: the days take the table's entries in turn. */
	private static int today(ServerData.Daily[] dailies) {
		return (int) (LocalDate.now().toEpochDay() % dailies.length);
	}

	/** Records a survey with a message and answers "0,"; one without a message gets "1,". */
	private static synchronized String survey(Map<String, String> query) {
		String mes = query.get("mes");
		if (mes == null || mes.equals("")) {
			return "1,";
		}
		surveys.add(query);
		return "0,";
	}

	/** Adds one to the named counter and answers its new value. */
	private static synchronized String count(String name) {
		if (name == null || name.equals("")) {
			return "0,";
		}
		int n = counter(name) + 1;
		counters.put(name, Integer.valueOf(n));
		return n + ",";
	}

	/** "n,(id,icon,link)×n," for at most getlimit apps other than the asking one. */
	private static String appList(Map<String, String> query) {
		int limit = ServerData.APPS.length;
		try {
			limit = Integer.parseInt(query.get("getlimit"));
		} catch (NumberFormatException e) {
			// no limit given: list them all
		}
		String self = query.get("app");
		StringBuilder items = new StringBuilder();
		int n = 0;
		for (ServerData.App app : ServerData.APPS) {
			if (n >= limit) {
				break;
			}
			if (app.icon.equals(self)) {
				continue;
			}
			items.append(app.id).append(',').append(app.icon).append(',').append(app.link).append(',');
			n++;
		}
		return n + "," + items;
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void drain(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		while (in.read(buf) >= 0) {
		}
	}

	private static void sendPng(HttpExchange ex, String key, int w, int h, int rgb) throws IOException {
		byte[] png;
		synchronized (images) {
			png = images.get(key);
			if (png == null) {
				BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				png = out.toByteArray();
				images.put(key, png);
			}
		}
		send(ex, 200, "image/png", png);
	}

	private static void sendPage(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"></head><body><p>"
				+ text.replace("%r", "<br>") + "</p></body></html>");
	}

	private static void sendText(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/plain; charset=UTF-8", text);
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=UTF-8", "not found");
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Always sends a Content-Length: the game's image reader refuses a body without one. */
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
