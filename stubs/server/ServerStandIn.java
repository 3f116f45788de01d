package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on loopback that
 * answers as that server does. It takes each POST on the paths the SDK posts to, keeps its body
 * and answers 200 with the server's "alreza" and "Server-Time" headers. Its token endpoint
 * (GET /app/&lt;package&gt;/token) is a licence server and always refuses. Any other request is
 * answered 404.
 */
public class ServerStandIn {
    private static final String[] POST_PATHS = { "/uid", "/pubkey", "/config", "/upload" };
    private final HttpServer mServer;
    private final List<String> mPosted = new ArrayList<>();

    public ServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    /**
     * The address to give the SDK with setCommunicationSettings.
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The bodies of the POSTs taken so far, each as ISO-8859-1 text so that any bytes survive.
     */
    public synchronized List<String> posted() {
        return new ArrayList<>(mPosted);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 404;
        if (exchange.getRequestMethod().equals("GET") && path.matches("/app/[^/]+/token")) {
            status = 403;
        } else if (exchange.getRequestMethod().equals("POST") && List.of(POST_PATHS).contains(path)) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                mPosted.add(new String(body, "ISO-8859-1"));
            }
            exchange.getResponseHeaders().add("alreza", "1");
            exchange.getResponseHeaders().add("Server-Time", Long.toString(System.currentTimeMillis() / 1000));
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
