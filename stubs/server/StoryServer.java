/*
 * StoryServer: a stand-in for the BabyStory story server, for runs and tests on this machine.
 *
 * JDK only (com.sun.net.httpserver, with its own tiny JSON reader and writer). Start it from the
 * project root with `java stubs/server/StoryServer.java PORT`, or in a test with
 * StoryServer.start(0). Its data is stubs/server/storydata.json (or the file named by the system
 * property story.data); icons and media files are made on the fly.
 *
 *   POST /babyServer/touch_do.asp   form fields ClientOS, Action, ArgLen, Arg1..ArgN (GBK);
 *                                   answers JSON text in GBK (see action() for the actions)
 *   GET  /babyServer/apps.asp       the recommended apps
 *   GET  /upfiles/catapics/NAME     a tiny PNG
 *   GET  /media/NAME                the story or web song whose Url ends with /media/NAME: "Size" bytes
 *
 * It also stands in for the web search site that SogouParser reads (mp3.sogou.com, port 80: run it
 * on port 80, with a hosts file mapping that name to 127.0.0.1), answering from the WebSongs list:
 *   GET  /music.so?query=Q          a GBK page: <table id="songlist">, a row each song whose title holds Q
 *   GET  /down.so?id=N              the song's download page: <div class="dl"><a href="URL"> when it has a Url
 *
 * String values in the data that start with "/" are paths on this server: they are answered as
 * "http://" + the request's Host header + the path. A story's media file is named by its Id
 * (http://media.example/media/108.mp3), the name under which the app keeps it on the SD card;
 * SearchStorys answers the same Urls on the story server's own host, story.storyhost.example.
 */
package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class StoryServer {
	private static final Charset GBK = Charset.forName("GBK");

	private final HttpServer server;
	private final Map<String, Object> data;

	private StoryServer(HttpServer server, Map<String, Object> data) {
		this.server = server;
		this.data = data;
	}

	/** Reads the data and starts serving on 127.0.0.1:port (0 = a free port). */
	@SuppressWarnings("unchecked")
	public static StoryServer start(int port) {
		try {
			// The default path is relative, so it resolves only when the working directory is the
			// project root.
			String file = System.getProperty("story.data", "stubs/server/storydata.json");
			// The file's top level must be a JSON object; anything else fails this cast.
			Map<String, Object> data = (Map<String, Object>) new JsonReader(
					Files.readString(Path.of(file), StandardCharsets.UTF_8)).value();
			// This binds to loopback only, so other machines cannot reach it. A backlog of 0 means
			// the system default.
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			StoryServer storyServer = new StoryServer(http, data);
			// One context serves every path, and handle() dispatches by path.
			http.createContext("/", storyServer::handle);
			// No executor is set, so the thread started here handles requests one at a time.
			// Nothing writes to data after this.
			http.start();
			return storyServer;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		StoryServer storyServer = start(Integer.parseInt(args[0]));
		System.out.println("StoryServer: http://127.0.0.1:" + storyServer.getPort() + "/babyServer/touch_do.asp");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestHeaders().getFirst("Host");
			// Without a Host header, rewritten paths still point back at this server's actual
			// port.
			if (host == null)
				host = "127.0.0.1:" + getPort();
			Map<String, Object> story;
			if (path.equals("/babyServer/touch_do.asp") && exchange.getRequestMethod().equals("POST")) {
				// ISO-8859-1 turns each byte into one char, so the %XX escapes reach URLDecoder
				// unchanged and are decoded there as GBK.
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				send(exchange, 200, "text/html; charset=GBK", action(parseForm(body), host).getBytes(GBK));
			} else if (path.equals("/babyServer/apps.asp")) {
				send(exchange, 200, "text/html; charset=GBK", toJson(data.get("Apps"), host).getBytes(GBK));
			} else if (path.startsWith("/upfiles/catapics/") && path.length() > 18) {
				send(exchange, 200, "image/png", icon(path));
			} else if (path.equals("/music.so")) {
				send(exchange, 200, "text/html; charset=GBK", songList(query(exchange, "query")).getBytes(GBK));
			} else if (path.equals("/down.so")) {
				send(exchange, 200, "text/html; charset=GBK", downloadPage(query(exchange, "id"), host).getBytes(GBK));
			} else if (path.startsWith("/media/") && (story = findMedia(path)) != null) {
				send(exchange, 200, "audio/mpeg", media(path, number(story.get("Size"))));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
			}
		} finally {
			// The exchange is closed even when a handler throws, such as on a field missing from
			// the data.
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// -1: no body at all (0 would mean a chunked body)
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		// Closing the body stream completes the response.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The form fields of a URL-encoded body; the client encodes them in GBK. */
	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		// An empty body splits into [""], which is skipped. In "a=b=c" the key is "a" and the
		// value is "b=c". Pairs without a key or '=' are dropped, and a repeated key keeps its
		// last value.
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), GBK), URLDecoder.decode(pair.substring(eq + 1), GBK));
		}
		return form;
	}

	/** A field of the request's query, URL-encoded in GBK as the app sends it; "" when missing. */
	private static String query(HttpExchange exchange, String name) {
		// The raw query is used so that %XX escapes decode as GBK, not UTF-8.
		String query = exchange.getRequestURI().getRawQuery();
		return query == null ? "" : parseForm(query).getOrDefault(name, "");
	}

	// ---- the web search site ----

	/** The result page: a row of the cells SogouParser.parseHTML reads for each song holding keyword. */
	private String songList(String keyword) {
		StringBuilder page = new StringBuilder("<html><body>\n<table id=\"songlist\">\n");
		for (Map<String, Object> song : list("WebSongs")) {
			// An empty keyword is contained in every title, so it lists all songs.
			if (!((String) song.get("Title")).contains(keyword))
				continue;
			page.append("<tr><td  class=\"cbbox\"><input type=\"checkbox\"/></td>")
					.append("<td><a href=\"#\">").append(song.get("Title")).append("</a></td>")
					.append("<td>&nbsp;").append(song.get("Author")).append("</td>")
					.append("<td>").append(song.get("Album")).append("&nbsp;</td><td></td><td></td>")
					.append("<td><a onclick=\"window.open('/down.so?id=").append(song.get("Id")).append("','_blank')\">下载</a></td>")
					.append("<td></td><td>").append(String.format(Locale.ROOT, "%.1fM", number(song.get("Size")) / 1048576.0)).append("</td>")
					.append("<td> ").append(song.get("Format")).append(" </td>")
					.append("<td><span class=\"spdbar").append(song.get("Speed")).append("\"></span></td></tr>\n");
		}
		return page.append("</table>\n</body></html>").toString();
	}

	/** The download page of song id: its link when the song has a file, none when it is gone. */
	private String downloadPage(String id, String host) {
		// A non-numeric id, like a missing one, gets the "gone" page.
		Map<String, Object> song = id.matches("\\d+") ? find("WebSongs", "Id", Long.parseLong(id)) : null;
		if (song == null || song.get("Url") == null)
			return "<html><body><div class=\"dl\">该歌曲已失效</div></body></html>";
		return "<html><body><div class=\"dl\"><a href=\"" + onHost((String) song.get("Url"), host) + "\">下载</a></div></body></html>";
	}

	// ---- touch_do.asp actions ----

	private String action(Map<String, String> form, String host) {
		// A missing Action becomes "null" and gets the unknown-action error.
		String action = String.valueOf(form.get("Action"));
		try {
			switch (action) {
			case "GetStoryCategorysWithNewVersion":
				return categories(intArg(form, 1), intArg(form, 2), host);
			case "GetStorysWithNewVersion":
				return stories(intArg(form, 1), intArg(form, 2), host);
			case "SearchStorys":
				return search(arg(form, 2), host);
			case "GetMenu":
				return toJson(data.get("Menu"), host);
			case "GetAD":
				return toJson(data.get("Promos"), host);
			case "Report":
				// TabPlaying reports each play (url, 0 = played / 1 = failed) and ignores the answer
				return "";
			default:
				return error(1, "未知的操作：" + action);
			}
		} catch (IllegalArgumentException e) {
			return error(2, "参数错误");
		}
	}

	/** The children of parentId; empty when the client already holds version v. */
	private String categories(long parentId, long clientVersion, String host) {
		long version;
		// Parent 0 is the root, whose version is RootVersion rather than a category's.
		if (parentId == 0) {
			version = number(data.get("RootVersion"));
		} else {
			Map<String, Object> parent = find("Categories", "Id", parentId);
			if (parent == null)
				return error(3, "分类不存在");
			version = number(parent.get("Version"));
		}
		if (clientVersion == version)
			return "";
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> c : list("Categories")) {
			if (number(c.get("Parent")) != parentId)
				continue;
			int children = children(number(c.get("Id")));
			// A category with a Stories list counts its stories; otherwise it counts its child
			// categories.
			int total = c.containsKey("Stories") ? ((List<?>) c.get("Stories")).size() : children;
			items.add(map("Id", c.get("Id"), "Title", c.get("Title"), "Total", total, "HasChild", children > 0,
					"IconUrl", c.get("IconUrl"), "Version", c.get("Version")));
		}
		return toJson(map("Version", version, "Items", items), host);
	}

	/** The stories of a category; empty when the client already holds version v. */
	private String stories(long categoryId, long clientVersion, String host) {
		Map<String, Object> category = find("Categories", "Id", categoryId);
		if (category == null)
			return error(3, "分类不存在");
		long version = number(category.get("Version"));
		if (clientVersion == version)
			return "";
		List<Object> items = new ArrayList<>();
		// Ids keep their listed order. An id with no matching story adds null, which is written as
		// JSON null.
		for (Object id : (List<?>) category.getOrDefault("Stories", List.of()))
			items.add(find("Stories", "Id", number(id)));
		return toJson(map("Version", version, "Items", items), host);
	}

	/**
	 * The stories whose title holds the keyword; [] when none. Their Urls name the story server's
	 * own host (story.storyhost.example, same path): TabSearch plays only those directly.
	 */
	private String search(String keyword, String host) {
		List<Object> found = new ArrayList<>();
		for (Map<String, Object> s : list("Stories")) {
			if (!((String) s.get("Title")).contains(keyword))
				continue;
			// This is a copy, so the rewritten Url never changes the shared data.
			Map<String, Object> story = new LinkedHashMap<>(s);
			story.put("Url", ((String) s.get("Url")).replace("//media.example/", "//story.storyhost.example/"));
			found.add(story);
		}
		return toJson(found, host);
	}

	/** The answer ResponseError.parseJson reads: exactly Code and Message. */
	private static String error(int code, String message) {
		// A null host keeps a message starting with "/" from being turned into a URL.
		return toJson(map("Code", code, "Message", message), null);
	}

	private static long intArg(Map<String, String> form, int n) {
		// trim() lets " 5" parse. An empty value throws NumberFormatException.
		return Long.parseLong(arg(form, n).trim());
	}

	private static String arg(Map<String, String> form, int n) {
		String value = form.get("Arg" + n);
		if (value == null)
			throw new IllegalArgumentException("Arg" + n);
		return value;
	}

	// ---- data ----

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) data.get(key);
	}

	/** The first entry of data[key] whose field equals value, or null. */
	private Map<String, Object> find(String key, String field, long value) {
		// Every entry must hold the field as a number; a missing one throws.
		return list(key).stream().filter(e -> number(e.get(field)) == value).findFirst().orElse(null);
	}

	private int children(long id) {
		return (int) list("Categories").stream().filter(c -> number(c.get("Parent")) == id).count();
	}

	private Map<String, Object> findMedia(String path) {
		return Stream.concat(list("Stories").stream(), list("WebSongs").stream())
				.filter(s -> s.get("Url") != null && ((String) s.get("Url")).endsWith(path)).findFirst().orElse(null);
	}

	/** A map of the given keys and values, in that order (the order they are written in). */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static long number(Object value) {
		// Doubles are truncated toward zero, so 3.9 gives 3.
		return ((Number) value).longValue();
	}

	// ---- made-up files ----

	/** A 16x16 PNG in one colour chosen by the name. */
	private static byte[] icon(String name) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// The low 24 bits of the hash become the RGB value, so the same name always gets the same
		// colour.
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** size bytes: the name, repeated. */
	private static byte[] media(String name, long size) {
		byte[] pattern = name.getBytes(StandardCharsets.UTF_8);
		// Size must fit in an int, and the whole file is built in memory. A Size of 0 gives an
		// empty body, which send() writes as no body.
		byte[] bytes = new byte[(int) size];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = pattern[i % pattern.length];
		return bytes;
	}

	// ---- JSON ----

	/** Writes maps, lists, strings, numbers, booleans; strings starting with "/" get "http://" + host. */
	private static String toJson(Object value, String host) {
		if (value instanceof Map)
			return ((Map<?, ?>) value).entrySet().stream()
					.map(e -> quote(e.getKey().toString()) + ":" + toJson(e.getValue(), host))
					.collect(Collectors.joining(",", "{", "}"));
		if (value instanceof List)
			return ((List<?>) value).stream().map(v -> toJson(v, host)).collect(Collectors.joining(",", "[", "]"));
		if (value instanceof String)
			return quote(onHost((String) value, host));
		// Numbers, booleans and null are written as Java prints them, unquoted.
		return String.valueOf(value);
	}

	/** A value starting with "/" is a path on this server: "http://" + host + it (when host is known). */
	private static String onHost(String value, String host) {
		return value.startsWith("/") && host != null ? "http://" + host + value : value;
	}

	/** A JSON string; '<' and '>' are escaped, since the client strips any "<...>" text. */
	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20 || c == '<' || c == '>')
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.append('"').toString();
	}

	/** Reads JSON: objects become LinkedHashMaps, arrays ArrayLists, numbers Longs or Doubles. */
	private static final class JsonReader {
		private final String text;
		private int pos;

		JsonReader(String text) {
			this.text = text;
		}

		Object value() {
			if (take('{')) {
				Map<String, Object> map = new LinkedHashMap<>();
				if (take('}'))
					return map;
				do {
					// A non-string key fails this cast. A repeated key keeps its last value.
					String key = (String) value();
					expect(':');
					map.put(key, value());
				} while (!end('}'));
				return map;
			}
			if (take('[')) {
				List<Object> list = new ArrayList<>();
				if (take(']'))
					return list;
				do {
					list.add(value());
				} while (!end(']'));
				return list;
			}
			if (take('"'))
				return string();
			// The literals are tried before the number scan, which would read none of their
			// letters.
			for (String word : new String[] { "true", "false", "null" }) {
				if (text.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = pos;
			while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0)
				pos++;
			String number = text.substring(start, pos);
			if (number.isEmpty())
				throw new IllegalStateException("storydata: expected a value at " + pos);
			// "42" becomes a Long, while "4.2" and "1e3" become Doubles.
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		}

		private String string() {
			StringBuilder out = new StringBuilder();
			while (true) {
				// A string with no closing quote runs past the end and throws.
				char c = text.charAt(pos++);
				if (c == '"')
					return out.toString();
				if (c != '\\') {
					out.append(c);
					continue;
				}
				c = text.charAt(pos++);
				switch (c) {
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'n': out.append('\n'); break;
				case 'r': out.append('\r'); break;
				case 't': out.append('\t'); break;
				case 'u': out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
				// This covers \", \\ and \/, which each stand for the character itself.
				default: out.append(c);
				}
			}
		}

		/** After an item: false on ',', true on the closing bracket. */
		private boolean end(char close) {
			if (take(','))
				return false;
			expect(close);
			return true;
		}

		private void expect(char c) {
			if (!take(c))
				throw new IllegalStateException("storydata: expected '" + c + "' at " + pos);
		}

		/** Skips white space, then steps over c if it comes next. */
		private boolean take(char c) {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
			if (pos < text.length() && text.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}
	}
}
