// Stand-in for the vendor's backend, which can't be had here: a small HTTPS server that answers
// GET /website/android/client/register.asp, records each registration and prints it.
// Start it on its own: java -Djavax.net.ssl.keyStore=target/appvendor.p12
//   -Djavax.net.ssl.keyStorePassword=changeit -cp target/classes backend.RegisterServer
package backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class RegisterServer {
	/** Each registration received, as its query parameters (email, regid, contactno, type). */
	public static final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
	private static HttpsServer server;

	/** Serves on the port with the default SSL context, which reads javax.net.ssl.keyStore. */
	public static synchronized void start(int port) throws Exception {
		if (server != null) {
			return;
		}
		server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/website/android/client/register.asp", exchange -> {
			Map<String, String> got = new LinkedHashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				got.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			registrations.add(got);
			System.out.println("register.asp got " + got);
			byte[] body = ("registered " + got.get("email") + " " + got.get("contactno"))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/** Stops serving, as when the backend can't be reached; start serves again. */
	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws Exception {
		start(443);
		System.out.println("register.asp stand-in serving on port 443");
	}
}
