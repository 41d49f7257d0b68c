/*
 * Every exchange goes through handle. A GET ending in .png gets the one picture. Next, a one-shot
 * error page set by answerNextWithErrorPage wins. Then a POST to /NNN goes to Service. Anything
 * else, or a null answer, becomes a 404.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A stand-in of the app's own backend (APIContainer's endpoints /001../033), not the real server:
 * a small HTTP server on the loopback address that answers each POST from in-memory state seeded from a data file
 * (system property "standin.data", default stubs/backend/data.json), and serves one placeholder
 * picture (placeholder.png beside the data file) for every GET /<name>.png.
 */
public class StandInBackend {

	private final HttpServer mServer;
	private final Service mService;
	private final byte[] mPicture;
	private volatile String mErrorPageFor;

	private StandInBackend(int port) throws IOException {
		File data = new File(System.getProperty("standin.data", "stubs/backend/data.json"));
		mService = new Service(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		mPicture = Files.readAllBytes(new File(data.getAbsoluteFile().getParentFile(), "placeholder.png").toPath());
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public static StandInBackend start(int port) throws IOException {
		return new StandInBackend(port);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * Stands for a store purchase (or its refund) of the account; nothing else but a 022 report
	 * makes an account paid.
	 */
	public void setPaid(String account, boolean paid) {
		mService.setPaid(account, paid);
	}

	/** Answers the next request to the endpoint (such as "001") with an HTML error page, as a failing server would. */
	public void answerNextWithErrorPage(String endpoint) {
		mErrorPageFor = endpoint;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12002;
		StandInBackend backend = start(port);
		System.out.println("Stand-in backend listening on http://127.0.0.1:" + backend.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if ("GET".equals(method) && path.endsWith(".png")) {
				send(exchange, 200, "image/png", mPicture);
				return;
			}
			if (path.substring(1).equals(mErrorPageFor)) {
				mErrorPageFor = null;
				send(exchange, 502, "text/html; charset=UTF-8", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject reply = null;
			if ("POST".equals(method) && path.matches("/\\d{3}")) {
				reply = mService.handle(path.substring(1), parse(read(exchange.getRequestBody())));
			}
			if (reply == null) {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** A blank or non-object body counts as an empty request. */
	private static JsonObject parse(String body) {
		try {
			JsonElement element = JsonParser.parseString(body);
			if (element.isJsonObject()) return element.getAsJsonObject();
		} catch (RuntimeException e) {
			// not JSON
		}
		return new JsonObject();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
