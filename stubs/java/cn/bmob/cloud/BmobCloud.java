package cn.bmob.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the Bmob cloud: serves the tables, objects and files under a folder (stubs/data)
 * over HTTP on loopback, and points the system property bmob.server at itself.
 */
public class BmobCloud {
	public static void start(final File root) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("bmob.server", "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/");
	}
}
