/*
 * Stand-in for the bug-report server that the app names (http://bugreport.example/report/accept),
 * which does not exist. An HTTP server on 127.0.0.1:80, reached by name through stubs/hosts: it
 * decodes each posted report, keeps it and prints it, so that a run can read what arrived.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BugReportServer implements HttpHandler {

	private static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<Map<String, String>>();
	private static HttpServer sServer;

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			sServer.createContext("/report/accept", new BugReportServer());
			sServer.start();
		}
	}

	/** Every report received so far, oldest first. */
	public static List<Map<String, String>> reports() {
		return REPORTS;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> report = decodeForm(exchange);
		REPORTS.add(report);
		System.out.println("Bug report received: " + report);
		respond(exchange, "text/plain", "OK");
	}

	/** The fields of an application/x-www-form-urlencoded request body. */
	static Map<String, String> decodeForm(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String field : body.split("&")) {
			if (field.length() > 0) {
				String[] nameValue = field.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	static void respond(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
