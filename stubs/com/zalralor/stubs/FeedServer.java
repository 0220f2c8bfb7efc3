/*
 * Maps each request path onto the folder and answers 404 for paths outside it or for anything that
 * is not a regular file. start() returns the running server so that callers can stop it.
 */
package com.zalralor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stand-in for the app's feed server, which is not here: serves the files of one folder (JSON
 * feeds, images, audio) over HTTP on this machine, each with its content type.
 * Arguments: port (default 8927) and folder (default stubs/feeds).
 */
public class FeedServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		final String root = folder.getCanonicalPath();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				if (!file.isFile() || !file.getPath().startsWith(root)) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					String type = URLConnection.guessContentTypeFromName(file.getName());
					exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8927;
		File folder = new File(args.length > 1 ? args[1] : "stubs/feeds");
		start(port, folder);
		System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
	}
}
