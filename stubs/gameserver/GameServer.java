/*
 * Stand-in for the game's server (a game's server is not rebuilt here): a small HTTP server on
 * 127.0.0.1 that serves a folder. A folder asked for as NAME.zip is answered zipped. stubs/hosts
 * points the code's host names here; stubs/gameserver/www is the folder the start serves.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer implements HttpHandler {

	public static final File FOLDER = new File("stubs/gameserver/www");

	private final HttpServer server;
	private final Path root;

	private GameServer(Path root, int port) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Serves root on 127.0.0.1:port until stop. */
	public static GameServer start(File root, int port) throws IOException {
		return new GameServer(root.toPath(), port);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String path = URI.create(exchange.getRequestURI().getRawPath()).getPath();
		Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
		if (file.startsWith(root)) {
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			} else if (path.endsWith(".zip")) {
				Path folder = file.resolveSibling(file.getFileName().toString().replaceFirst("\\.zip$", ""));
				if (Files.isDirectory(folder)) {
					body = zip(folder);
				}
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
			for (Path file : (Iterable<Path>) files.sorted()::iterator) {
				if (Files.isRegularFile(file)) {
					zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
					zip.write(Files.readAllBytes(file));
					zip.closeEntry();
				}
			}
		}
		return bytes.toByteArray();
	}
}
