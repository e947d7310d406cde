/*
 * Stand-in for the translation service that the app names
 * (https://ajax.googleapis.com/ajax/services/language/translate), which no longer exists.
 * An HTTPS server on 127.0.0.1:443, reached by name through stubs/hosts with the key store that
 * the build makes; it translates for real with Debian's apertium and answers in the service's
 * JSON form.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationServer implements HttpHandler {

	private static HttpsServer sServer;

	/** The installed apertium modes, such as eng-spa. */
	private final List<String> mModes;

	TranslationServer(List<String> modes) {
		mModes = modes;
	}

	/** Starts the server once per JVM (or again after stop); later calls do nothing. */
	public static synchronized void start() throws IOException, GeneralSecurityException, InterruptedException {
		if (sServer != null) {
			return;
		}
		char[] password = System.getProperty("stubs.password").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		sServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		List<String> modes = Arrays.asList(apertium("", "-l").trim().split("\\s+"));
		sServer.createContext("/ajax/services/language/translate", new TranslationServer(modes));
		sServer.start();
	}

	/** Takes the service away, as a lost connection; start brings it back. */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = BugReportServer.decodeForm(exchange);
		String[] pair = form.getOrDefault("langpair", "|").split("\\|", -1);
		try {
			String answer = translate(form.getOrDefault("q", ""), pair[0], pair[pair.length - 1]).toString();
			BugReportServer.respond(exchange, "application/json", answer);
		} catch (JSONException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The service's answer for one request. An empty from detects the source; a pair with no
	 * installed apertium mode answers responseStatus 400 with the reason.
	 */
	JSONObject translate(String text, String from, String to)
			throws IOException, InterruptedException, JSONException {
		JSONObject data = new JSONObject();
		String source;
		if (from.length() == 0) {
			source = detect(text, mModes);
			data.put("detectedSourceLanguage", twoLetter(source));
		} else {
			source = threeLetter(from);
		}
		String mode = source + "-" + threeLetter(to);

		JSONObject answer = new JSONObject();
		if (mModes.contains(mode)) {
			data.put("translatedText", escape(apertium(text, "-u", mode)));
			answer.put("responseData", data);
			answer.put("responseDetails", JSONObject.NULL);
			answer.put("responseStatus", 200);
		} else {
			answer.put("responseData", JSONObject.NULL);
			answer.put("responseDetails", "invalid translation language pair: no apertium mode " + mode);
			answer.put("responseStatus", 400);
		}
		return answer;
	}

	/** The installed source language whose mode marks the fewest words of the text unknown. */
	static String detect(String text, List<String> modes) throws IOException, InterruptedException {
		String best = null;
		int fewest = Integer.MAX_VALUE;
		List<String> tried = new ArrayList<String>();
		for (String mode : modes) {
			String source = mode.split("-")[0];
			if (tried.contains(source)) {
				continue;
			}
			tried.add(source);
			int unknown = 0;
			for (String word : apertium(text, mode).split("\\s+")) {
				if (word.startsWith("*")) {
					unknown++;
				}
			}
			if (unknown < fewest) {
				fewest = unknown;
				best = source;
			}
		}
		return best;
	}

	/** apertium's ISO 639-3 name of an ISO 639-1 code such as en or zh-CN. */
	static String threeLetter(String code) {
		return new Locale(code.split("-")[0]).getISO3Language();
	}

	static String twoLetter(String threeLetter) {
		for (String code : Locale.getISOLanguages()) {
			if (new Locale(code).getISO3Language().equals(threeLetter)) {
				return code;
			}
		}
		return threeLetter;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Runs apertium with the given arguments on the text; a line break it adds at the end is dropped. */
	static String apertium(String text, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add("apertium");
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(text.getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return out.endsWith("\n") && !text.endsWith("\n") ? out.substring(0, out.length() - 1) : out;
	}
}
