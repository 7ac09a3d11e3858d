// Stand-in for the idea image server, which can't be had here: a plain file server on the
// loopback address that answers GET /PATH with the bytes of FOLDER/PATH (404 when there is no
// such file). Run: java stubs/server/ImageServer.java PORT stubs/ideas (see README); tests call start().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ImageServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts serving folder on 127.0.0.1:port (0 = a free port); the caller stops it. */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
                byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (body != null) {
                        out.write(body);
                    }
                }
            }
        });
        server.start();
        return server;
    }
}
