package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad server that the ad client talks to (an ad service, not rebuilt here). It
 * answers a path such as /ad with the file ad.json from the folder it is given (or with the file
 * named by the path itself, for downloads), answers 404 when there is none, and prints and keeps
 * every request it receives.
 * Run: java -cp target/classes adserver.AdServer FOLDER PORT
 */
public class AdServer implements HttpHandler {

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final File folder;
	private final HttpServer server;

	public AdServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String uri = exchange.getRequestURI().toString();
		System.out.println("[ad server] " + exchange.getRequestMethod() + " " + uri);
		requests.add(uri);
		String path = exchange.getRequestURI().getPath();
		File file = new File(folder, path);
		if (!file.isFile()) {
			file = new File(folder, path + ".json");
		}
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new AdServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("[ad server] serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
