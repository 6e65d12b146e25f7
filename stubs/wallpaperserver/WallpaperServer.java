/*
 * Stand-in for the maker's wallpaper server, which can't be had here: an HTTP server on 127.0.0.1
 * that answers the app's customWallpaper.php5 request with a JPEG of exactly the requested width
 * and height, drawn from the request: the type gives the Earth's shape, the span its margin, and
 * zoom marks the zoomed point. A request it can't serve gets an error status. It keeps each
 * request's full URI. The app reaches it through the JVM's http.proxyHost and http.proxyPort.
 * Alone: java stubs/wallpaperserver/WallpaperServer.java PORT
 */
package wallpaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public final class WallpaperServer {

	public final List<URI> requests = new CopyOnWriteArrayList<URI>();
	private final HttpServer server;

	public WallpaperServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = new WallpaperServer(Integer.parseInt(args[0])).getPort();
		System.out.println("wallpaper server on 127.0.0.1:" + port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri);
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : String.valueOf(uri.getQuery()).split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		int width = number(query.get("width"));
		int height = number(query.get("height"));
		int span = Math.max(0, number(query.get("span")));
		if (!uri.getPath().endsWith("/customWallpaper.php5") || width <= 0 || height <= 0) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x2060c0));
		if ("rectangular".equals(query.get("type"))) {
			graphics.fillRect(span, span, width - 2 * span, height - 2 * span);
		} else {
			int diameter = Math.min(width, height) - 2 * span;
			graphics.fillOval((width - diameter) / 2, (height - diameter) / 2, diameter, diameter);
		}
		if ("true".equals(query.get("zoom"))) {
			graphics.setColor(Color.RED);
			graphics.fillOval(number(query.get("zoomX")) - 4, number(query.get("zoomY")) - 4, 8, 8);
		}
		graphics.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, jpeg.size());
		exchange.getResponseBody().write(jpeg.toByteArray());
		exchange.close();
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
