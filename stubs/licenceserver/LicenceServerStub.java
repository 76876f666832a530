/*
 * Stand-in for the SDK licence server, which is not part of this build. It listens on this
 * machine only and refuses every request: each answer is a refusal (response_code 404), never a
 * licence.
 */
package licenceserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServerStub {
    private static final String REFUSAL = "{\"response_code\":404,\"response\":\"Unknown licence\"}";

    private final HttpServer server;

    /**
     * @param port the port, 0 for any free one
     */
    public LicenceServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(body);
            }
        });
        server.start();
    }

    /**
     * The root URL for EvmetiaSdk.setLicenseRootUrl: environment and licence id go in the path.
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/%s/sdklicense?license_id=%s";
    }

    public void stop() {
        server.stop(0);
    }
}
