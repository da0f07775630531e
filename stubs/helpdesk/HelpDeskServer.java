/*
 * Stand-in for the help desk at support.example, which can't be had here. It takes the support
 * dialog's POST /requests on this machine and records each request it receives, fields as
 * received. Start it with: java -cp target/classes helpdesk.HelpDeskServer [port]  (80 by default)
 */
package helpdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HelpDeskServer {

	private final HttpServer server;
	private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

	public HelpDeskServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/requests", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equals(exchange.getRequestMethod())) {
					exchange.sendResponseHeaders(405, -1);
					return;
				}
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> fields = new LinkedHashMap<String, String>();
				for (String pair : body.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
					}
				}
				requests.add(fields);
				System.out.println("help desk request " + requests.size() + ": " + fields);
				byte[] reply = ("{\"request\":" + requests.size() + "}").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(201, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public List<Map<String, String>> requests() {
		return requests;
	}

	public static void main(String[] args) throws IOException {
		new HelpDeskServer(args.length > 0 ? Integer.parseInt(args[0]) : 80).start();
	}
}
