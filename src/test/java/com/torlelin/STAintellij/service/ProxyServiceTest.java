/*
 * Checks that the cloud connection goes through an HTTP proxy: first one set in the IDE's own
 * proxy settings, then one stored in ProxyConfig.json and read when the IDE starts. A loopback
 * ServerSocket acts as the proxy and forwards each connection to the cloud server. It copies the
 * bytes the client sends into the shared buffer sent, so the test can look for the proxied request
 * line and the Proxy-Authorization header.
 */
package com.torlelin.STAintellij.service;

import com.intellij.sandbox.Sandbox;
import com.intellij.util.net.HttpConfigurable;
import com.torlelin.STAintellij.SandboxTestBase;
import com.torlelin.STAintellij.controller.STAIntellijController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The IDE's proxy settings, or the stored proxy, carry the cloud connection. */
class ProxyServiceTest extends SandboxTestBase {
    /**
     * A StringBuffer because pipe threads append to it while the test thread reads it; it lives
     * across the restart and is emptied with setLength(0) in between.
     */
    private static final StringBuffer sent = new StringBuffer();

    @Test
    void theCloudIsReachedThroughTheProxy() throws Exception {
        // Port 0 takes a free port on loopback only. Closing the socket at the end of the try
        // makes accept throw, which ends the forwarder's loop.
        try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // A daemon thread, so a forwarder still blocked in accept does not keep the JVM alive.
            Thread forwarder = new Thread(() -> forward(proxy));
            forwarder.setDaemon(true);
            forwarder.start();

            HttpConfigurable ide = HttpConfigurable.getInstance();
            ide.USE_HTTP_PROXY = true;
            ide.PROXY_HOST = "127.0.0.1";
            ide.PROXY_PORT = proxy.getLocalPort();
            connect("ak-admin-default-5f2c9e71");
            waitUntil("the connection", () -> cloud().isCloudConnected());
            // A request sent through an HTTP proxy carries the absolute URL in its request line,
            // so "GET " plus the server URL appears only if the client really used the proxy.
            assertTrue(sent.toString().contains("GET " + server.getUrl() + "/api/user HTTP/1.1"), sent::toString);

            // a fresh IDE without proxy settings, a stored proxy with a login: the reconnect at start goes through it
            sent.setLength(0);
            // The IDE is stopped before the file is written, so the stored proxy is read at the
            // next start.
            Sandbox.stop();
            Files.writeString(new File(System.getProperty("idea.config.path"), "options/ProxyConfig.json").toPath(),
                    "{\"enable\": true, \"host\": \"127.0.0.1\", \"port\": " + proxy.getLocalPort()
                            + ", \"username\": \"joe\", \"password\": \"secret\"}");
            project = Sandbox.start(projectDir);
            assertTrue(cloud().isCloudConnected());
            // Basic proxy credentials are Base64 of "user:password", so the expected header is
            // built the same way from the values written above.
            String login = Base64.getEncoder().encodeToString("joe:secret".getBytes(StandardCharsets.UTF_8));
            assertTrue(sent.toString().contains("Proxy-Authorization: Basic " + login), sent::toString);
        }
    }

    private static CloudService cloud() {
        return STAIntellijController.INSTANCE().getCloudConnectService();
    }

    /** Forwards each connection to the cloud stand-in, noting what the client sent. */
    private static void forward(ServerSocket proxy) {
        try {
            while (true) {
                Socket client = proxy.accept();
                // Opens one server connection per accepted client and does not parse the request,
                // so the bytes pass through unchanged in both directions.
                Socket cloud = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
                // One pipe per direction; only the client-to-cloud side is noted, since the test
                // checks only what the plug-in sent.
                pipe(cloud.getInputStream(), client.getOutputStream(), false);
                pipe(client.getInputStream(), cloud.getOutputStream(), true);
            }
        } catch (IOException closed) {
            // the test is over
        }
    }

    /**
     * Copies on its own daemon thread until end of stream or an I/O error; the try closes both
     * streams, and so their sockets, when the copy ends.
     */
    private static void pipe(InputStream in, OutputStream out, boolean note) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try (in; out) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (note) {
                        // ISO-8859-1 maps each byte to one char, so any bytes decode without loss,
                        // and a header split across two reads still joins up in the buffer.
                        sent.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                    }
                    out.write(buffer, 0, n);
                    // Flushed after each chunk, so request and response move on at once and
                    // neither side waits on buffered bytes.
                    out.flush();
                }
            } catch (IOException closed) {
                // one side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
