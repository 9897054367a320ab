// Replacement for the app's backend server (the /json/.../*.aspx paths), which can't be had: a small
// HTTP server with an in-memory store, seeded from seed.json beside this file. Run it with
// `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend [-Dbackend.port=8051]`
// and point the app at it with -Dwuhan.server=http://127.0.0.1:PORT.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {

	/** One path of the server: its answer is sent as JSON, or as it is when it is a String. */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	/** The parameters of a request (query string, form body and multipart parts) and its uploaded files. */
	public static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		/** part name to the URL where the uploaded file is served */
		final Map<String, String> files = new LinkedHashMap<String, String>();

		/** The value of a parameter, or null when it is missing or empty. */
		public String param(String name) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? null : value;
		}

		public String file(String name) {
			return files.get(name);
		}
	}

	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private final HttpServer server;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Path uploads;
	private long nextId = 1000;

	public Backend(int port) throws IOException {
		uploads = Files.createTempDirectory("backend-uploads");
		String seed = new String(Files.readAllBytes(new File("stubs/server/backend/seed.json").toPath()), StandardCharsets.UTF_8);
		Map<String, List<Map<String, Object>>> seeded = GSON.fromJson(seed,
				new TypeToken<Map<String, List<Map<String, Object>>>>() {
				}.getType());
		tables.putAll(seeded);
		Content.register(this);
		Members.register(this);
		Events.register(this);
		People.register(this);
		SmsGateway.register(this);
		Personal.register(this);
		Orders.register(this);
		Shop.register(this);
		ShopOwner.register(this);
		Square.register(this);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(Integer.getInteger("backend.port", 8051));
		System.out.println("backend at " + backend.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		for (File file : uploads.toFile().listFiles()) {
			file.delete();
		}
		uploads.toFile().delete();
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	// ---- the store: tables of rows, each row a map with an "id" ----

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, Object>>();
			tables.put(name, table);
		}
		return table;
	}

	/** Adds a row with a new id and returns it. */
	public synchronized Map<String, Object> insert(String name, Map<String, Object> row) {
		row.put("id", nextId++);
		table(name).add(row);
		return row;
	}

	/** The rows whose field has the value, compared as text. */
	public synchronized List<Map<String, Object>> where(String name, String field, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(name)) {
			if (value != null && String.valueOf(value).equals(String.valueOf(row.get(field)))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row whose field has the value, or null. */
	public synchronized Map<String, Object> find(String name, String field, Object value) {
		List<Map<String, Object>> rows = where(name, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// ---- answers ----

	public static Map<String, Object> hint(int res, String msg) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("res", res);
		answer.put("msg", msg);
		return answer;
	}

	/** res 1 with the rows as elements and their count. */
	public static Map<String, Object> list(List<? extends Map<String, Object>> rows) {
		Map<String, Object> answer = hint(1, "");
		answer.put("count", rows.size());
		answer.put("elements", rows);
		return answer;
	}

	/** Metres from the request's lng/lat to the member's, or null when either is unknown. */
	public static Double meters(Map<String, Object> member, Backend.Request request) {
		try {
			double lng1 = Math.toRadians(Double.parseDouble(request.param("lng")));
			double lat1 = Math.toRadians(Double.parseDouble(request.param("lat")));
			double lng2 = Math.toRadians(Double.parseDouble(String.valueOf(member.get("lng"))));
			double lat2 = Math.toRadians(Double.parseDouble(String.valueOf(member.get("lat"))));
			double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
					+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
			return 2 * 6371000 * Math.asin(Math.sqrt(a));
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/** The distance as the lists show it: "350m", "1.2km", or "" when unknown. */
	public static String distance(Double meters) {
		return meters == null ? "" : meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000);
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/upload/")) {
				body = Files.readAllBytes(uploads.resolve(path.substring("/upload/".length()).replace("/", "")));
				type = "application/octet-stream";
			} else {
				Handler handler = routes.get(path);
				if (handler == null) {
					status = 404;
					body = ("no such path " + path).getBytes(StandardCharsets.UTF_8);
				} else {
					Request request = read(exchange);
					Object answer;
					synchronized (this) {
						answer = handler.handle(request);
					}
					if (answer instanceof String) {
						type = "text/xml; charset=utf-8";
						body = ((String) answer).getBytes(StandardCharsets.UTF_8);
					} else {
						body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
					}
				}
			}
		} catch (Exception e) {
			status = e instanceof java.nio.file.NoSuchFileException ? 404 : 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
			parseMultipart(bytes.toByteArray(), boundary, request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
		} else if (bytes.size() > 0) {
			parseQuery(new String(bytes.toByteArray(), StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	private static void parseQuery(String query, Map<String, String> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary, Request request, String host) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headStart);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = between(head, "name=\"", "\"");
			String filename = between(head, "filename=\"", "\"");
			if (filename == null) {
				request.params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				String stored = (nextId++) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
				Files.write(uploads.resolve(stored), content);
				request.files.put(name, host + "/upload/" + stored);
			}
			start = next;
		}
	}

	private static String between(String text, String from, String to) {
		int start = text.indexOf(from);
		if (start < 0) {
			return null;
		}
		start += from.length();
		return text.substring(start, text.indexOf(to, start));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
