/*
 * Stand-in for the more-games and newsletter server: a small local HTTP server that answers
 * the module's games and news requests from its data files (stubs/server/data), serves the
 * images those files name, and takes newsletter sign-ups (SignUpHandler).
 * Run: mvn -B -o -q test-compile exec:java -Dexec.mainClass=localserver.ContentServer
 *      -Dexec.classpathScope=test   (or ContentServer.start(8642) from a test)
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

	/** Relative to the working directory, the project root in Maven runs. */
	static final File DATA = new File("stubs/server/data");

	private final HttpServer mServer;

	private ContentServer(HttpServer server) {
		mServer = server;
	}

	public static ContentServer start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			// games: the request's pid and catalog must be those of the file; news: its pid
			server.createContext("/games", new ListHandler("games.xml", "pid", "catalog"));
			server.createContext("/news", new ListHandler("news.xml", "pid"));
			server.createContext("/images/", new ImageHandler());
			server.createContext("/subscribe", new SignUpHandler());
			server.start();
			return new ContentServer(server);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port);
		System.out.println("Content server on http://127.0.0.1:" + port + "/ (data: " + DATA.getAbsolutePath() + ")");
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers a data file when each named request parameter equals the root element's attribute. */
	static class ListHandler implements HttpHandler {

		private final String mFile;
		private final String[] mKeys;

		ListHandler(String file, String... keys) {
			mFile = file;
			mKeys = keys;
		}

		public void handle(HttpExchange exchange) throws IOException {
			String xml = new String(Files.readAllBytes(new File(DATA, mFile).toPath()), StandardCharsets.UTF_8);
			Map<String, String> params = query(exchange);
			for (String key : mKeys) {
				Matcher m = Pattern.compile("<\\w+ [^>]*" + key + "=\"([^\"]*)\"").matcher(xml);
				if (!m.find() || !m.group(1).equals(params.get(key))) {
					answer(exchange, 400, "text/plain", ("unknown " + key + "\n").getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			answer(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	static class ImageHandler implements HttpHandler {

		public void handle(HttpExchange exchange) throws IOException {
			String name = exchange.getRequestURI().getPath().substring("/images/".length());
			File file = new File(DATA, "images/" + name);
			if (name.contains("/") || !file.isFile()) {
				answer(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			answer(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
		}
	}
}
