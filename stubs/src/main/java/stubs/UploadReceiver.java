/*
 * Stand-in for the upload web page, which this machine can't reach: a small receiver on this
 * machine. It takes the MIDlet's form-encoded POST at one path, answers 400 when handyid or code is
 * missing and 404 on any other path, and records each upload: printed and appended to a file.
 * Start: java -cp counter-stubs.jar stubs.UploadReceiver <port> <path> <record file>
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class UploadReceiver implements HttpHandler {

	private final String path;
	private final File record;

	private UploadReceiver(String path, File record) {
		this.path = path;
		this.record = record;
	}

	public static HttpServer start(int port, String path, File record) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/", new UploadReceiver(path, record));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], new File(args[2]));
		System.out.println("Upload receiver at http://localhost:" + args[0] + args[1]);
	}

	/**
	 * Answers after a moment, as a web page does. MicroEmulator shows an Alert at once but other
	 * screens through its event queue, so an instant answer could put the result alert up before
	 * the MIDlet's progress screen, which would then cover it.
	 */
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int status = 404;
		if (path.equals(exchange.getRequestURI().getPath())) {
			Map<String, String> fields = decode(readAll(exchange.getRequestBody()));
			status = 400;
			if (fields.containsKey("handyid") && fields.containsKey("code")) {
				write(fields);
				status = 200;
			}
		}
		byte[] body = (status == 200 ? "OK" : "Error " + status).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Pairs split at '&' and at the first '='; the MIDlet escapes '&', '=' and '%' in values as %XX. */
	private static Map<String, String> decode(byte[] body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				for (int i = eq + 1; i < pair.length(); i++) {
					char c = pair.charAt(i);
					if (c == '%' && i + 2 < pair.length()) {
						value.write(Integer.parseInt(pair.substring(i + 1, i + 3), 16));
						i += 2;
					} else {
						value.write(c);
					}
				}
				fields.put(pair.substring(0, eq), new String(value.toByteArray(), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private void write(Map<String, String> fields) throws IOException {
		StringBuilder entry = new StringBuilder();
		entry.append("handyid=").append(fields.get("handyid")).append(" code=").append(fields.get("code"))
				.append(" count_name=").append(fields.get("count_name")).append('\n');
		for (int i = 1; i <= 10; i++) {
			String n = Integer.toString(i % 10);
			entry.append("  c").append(n).append(' ').append(fields.get("n" + n)).append(": ")
					.append(fields.get("c" + n)).append('\n');
		}
		System.out.print("Upload: " + entry);
		OutputStream out = new FileOutputStream(record, true);
		try {
			out.write(entry.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}
}
