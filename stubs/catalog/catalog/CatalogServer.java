/*
 * Stand-in for the app's catalog server: a small HTTP server on localhost that answers from a
 * data file with one artist a line: genre TAB artist id TAB name TAB song titles separated by |.
 *
 *   GET /<genre>/artists[?index=I&size=N]  the genre's artists, all of them or that slice
 *   GET /<genre>/tracks?artist=<id>        that artist's songs
 *
 * Answers are {"result":"success","message":<total>,"data":[...]}, or
 * {"result":"error","message":"..."} for an unknown genre or artist.
 * By hand: java catalog.CatalogServer <data file> [port]   (port 8080 by default)
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogServer {

	private final HttpServer server;
	private final List<String[]> rows = new ArrayList<>();

	public CatalogServer(Path data, int port) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (!line.isBlank()) rows.add(line.split("\t", -1));
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new CatalogServer(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		String body = null;
		if (path.length == 3) {
			List<String[]> genre = new ArrayList<>();
			for (String[] row : rows) {
				if (row[0].equals(path[1])) genre.add(row);
			}
			if (path[2].equals("artists")) body = genre.isEmpty() ? error("Unknown genre " + path[1]) : artists(genre, query);
			else if (path[2].equals("tracks")) body = tracks(genre, query.get("artist"));
		}
		byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String artists(List<String[]> genre, Map<String, String> query) {
		int from = 0;
		int to = genre.size();
		if (query.containsKey("index") && query.containsKey("size")) {
			from = Math.min(Integer.parseInt(query.get("index")), to);
			to = Math.min(from + Integer.parseInt(query.get("size")), to);
		}
		List<String> data = new ArrayList<>();
		for (String[] row : genre.subList(from, to)) {
			data.add("{\"id\":" + quote(row[1]) + ",\"name\":" + quote(row[2]) + "}");
		}
		return success(genre.size(), data);
	}

	private static String tracks(List<String[]> genre, String artist) {
		for (String[] row : genre) {
			if (row[1].equals(artist)) {
				List<String> data = new ArrayList<>();
				for (String title : row[3].split("\\|")) {
					if (!title.isEmpty()) data.add("{\"title\":" + quote(title) + "}");
				}
				return success(data.size(), data);
			}
		}
		return error("Unknown artist " + artist);
	}

	private static String success(int total, List<String> data) {
		return "{\"result\":\"success\",\"message\":" + total + ",\"data\":[" + String.join(",", data) + "]}";
	}

	private static String error(String message) {
		return "{\"result\":\"error\",\"message\":" + quote(message) + "}";
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
}
