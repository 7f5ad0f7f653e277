package me.myfont.note;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import me.myfont.note.api.ApiUrls;

/**
 * An app server that answers every request with a success holding no data: the app points at it
 * while it is open, and at the former server again after close.
 */
public final class EmptyServer implements AutoCloseable {

    private final HttpServer server;
    private final String formerBaseUrl = ApiUrls.getBaseUrl();

    public EmptyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":\"1000\",\"msg\":\"\",\"resultData\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        ApiUrls.setBaseUrl(formerBaseUrl);
        server.stop(0);
    }
}
