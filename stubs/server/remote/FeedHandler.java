/*
 * Stand-in for the photo feed host (the Flickr3907 section's RSS feed): serves /feed/photos.rss, an
 * RSS 2.0 feed built from the photos it serves, and the photos themselves, /feed/photo1.jpg to
 * /feed/photo6.jpg, each a solid-colour JPEG painted here. The items name their photo in turn as
 * media:content, media:thumbnail, enclosure and an img tag in the description.
 */
package remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

final class FeedHandler {
    private static final String[] COLOURS = {"red", "green", "blue", "yellow", "cyan", "magenta"};
    private static final Color[] PAINTS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    private FeedHandler() {
    }

    static void register(HttpServer server) {
        server.createContext("/feed/", FeedHandler::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = null;
        if (path.equals("/feed/photos.rss")) {
            body = feed("http://" + exchange.getRequestHeaders().getFirst("Host") + "/feed/").getBytes(StandardCharsets.UTF_8);
            type = "application/rss+xml; charset=utf-8";
        } else if (path.matches("/feed/photo[1-6]\\.jpg")) {
            body = photo(PAINTS[path.charAt(11) - '1']);
            type = "image/jpeg";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String feed(String base) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
                + "<title>Photos</title>\n<link>" + base + "</link>\n<description>Placeholder photos</description>\n");
        for (int i = 0; i < COLOURS.length; i++) {
            String url = base + "photo" + (i + 1) + ".jpg";
            String text = "A " + COLOURS[i] + " square.";
            rss.append("<item>\n<title>Photo ").append(i + 1).append("</title>\n")
                    .append("<link>").append(base).append("photo").append(i + 1).append("</link>\n")
                    .append("<pubDate>Fri, 1").append(i).append(" Dec 2026 12:00:00 +0000</pubDate>\n");
            switch (i % 4) {
                case 0:
                    rss.append("<media:content url=\"").append(url).append("\" type=\"image/jpeg\"/>\n");
                    break;
                case 1:
                    rss.append("<media:thumbnail url=\"").append(url).append("\"/>\n");
                    break;
                case 2:
                    rss.append("<enclosure url=\"").append(url).append("\" type=\"image/jpeg\" length=\"0\"/>\n");
                    break;
                default:
                    text = "<img src=\"" + url + "\"/> " + text;
                    break;
            }
            rss.append("<description><![CDATA[<p>").append(text).append("</p>]]></description>\n</item>\n");
        }
        return rss.append("</channel>\n</rss>\n").toString();
    }

    private static byte[] photo(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
