/*
 * Files are read from disk on each request, so edits apply at once; a missing file gives 404, and
 * an empty body is sent with length -1, meaning none.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the update server: serves a folder over HTTP on 127.0.0.1, on a port taken at run time.
 * While maintain is set it answers every request with 503 and those lines.
 */
public class UpdateServer {
    private final HttpServer mServer;
    public volatile List<String> maintain = null;

    public UpdateServer(final File root) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                int code = 404;
                byte[] body = new byte[0];
                if (maintain != null) {
                    code = 503;
                    body = String.join("\n", maintain).getBytes(StandardCharsets.UTF_8);
                } else if (file.isFile()) {
                    code = 200;
                    body = Files.readAllBytes(file.toPath());
                }
                exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        mServer.start();
    }

    public String root() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }
}
