/*
 * Stand-in for the update server, which can't be had here: a small HTTP server on this machine (the JDK's)
 * that serves the files of one folder, the update information and the APK, with their lengths and the
 * byte ranges ("Range: bytes=from-to") that the update download asks for.
 */
package cn.solratra.update.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class UpdateServer implements HttpHandler {
	private final File folder;
	private final HttpServer server;

	public UpdateServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** the address of the folder, "http://host:port" */
	public String getAddress() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0;
		int to = data.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			from = Integer.parseInt(bounds[0]);
			if (bounds[1].length() > 0) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			status = 206;
		}
		exchange.sendResponseHeaders(status, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		out.write(data, from, to - from + 1);
		out.close();
	}
}
