package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AdsData;

/**
 * Stand-in for the other-apps feed server: a loopback HTTP server that answers every page
 * (start_video.html, exit_video.html) with the given body, a JSON object whose frame_img_list
 * entries hold Icon, Name and Package. Starting it points the {@link AdsData#FEED_URL_PROPERTY}
 * setting at it.
 */
public class OtherAppsFeed {
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    public OtherAppsFeed(String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(AdsData.FEED_URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(AdsData.FEED_URL_PROPERTY);
    }
}
