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
    /** Key of the running server in the JVM's system properties, shared by every test sandbox's class loader. */
    private static final String KEY = "remote.LocalServer";

    private LocalServer() {
    }

    /** Starts the server once per process; later calls do nothing while it runs. */
    public static synchronized void start() throws IOException {
        if (System.getProperties().get(KEY) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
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
        System.getProperties().put(KEY, server);
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(KEY);
        if (server != null) {
            ((HttpServer) server).stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }
}
