/*
 * Stand-in for the app's remote side: one small HTTP server on this machine (JDK only) that plays
 * the photo feed host (FeedHandler) and the Twitter REST API (TwitterHandler). The app's string
 * resources and twitter4j.properties point at http://127.0.0.1:18329/.
 */
package remote;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class LocalServer {
    public static final int PORT = 18329;
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once per process; later calls do nothing while it runs. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        FeedHandler.register(server);
        TwitterHandler.register(server);
        // Any other path answers a plain page naming it: the web sections' configured pages.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("<html><head><title>" + path + "</title></head><body><h1>" + path
                    + "</h1><p><a href=\"" + path + "/next\">Next page</a></p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }
}
