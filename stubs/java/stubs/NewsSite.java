package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the news site http://news.example/ that the app reads (the feed, the material pages
 * and the pictures): serves the files of one folder by their path on 127.0.0.1 port 80. It also
 * serves the video thumbnails that DisplayMaterial asks of i.ytimg.com (as vi/ID/0.jpg). The JVM
 * finds both hosts here through stubs/hosts, given as -Djdk.net.hosts.file.
 */
public class NewsSite {

	public static HttpServer start(Path folder) throws IOException {
		Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file);
			String name = file.getFileName().toString();
			String type = name.endsWith(".xml") ? "text/xml; charset=utf-8"
					: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
