/*
 * Part of the stand-in of the newsletter server: POST /subscribe with the form fields name,
 * email and app. Each valid sign-up is appended as a line to target/signups.txt (answer 200);
 * one without a valid e-mail is refused with 400.
 */
package localserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SignUpHandler implements HttpHandler {

	static final String STORE = "target/signups.txt";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		Map<String, String> form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		String email = form.getOrDefault("email", "");
		int status = 400;
		if ("POST".equals(exchange.getRequestMethod()) && EMAIL.matcher(email).matches()) {
			synchronized (SignUpHandler.class) {
				new File(STORE).getParentFile().mkdirs();
				try (Writer out = new FileWriter(STORE, StandardCharsets.UTF_8, true)) {
					out.write(form.getOrDefault("name", "") + "\t" + email + "\t"
							+ form.getOrDefault("app", "") + "\n");
				}
			}
			status = 200;
		}
		byte[] body = (status == 200 ? "OK" : "invalid e-mail").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
