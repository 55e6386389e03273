// Replacement for the cloud client library class com.torlelin.cloud.v2.ProxyInformation: the HTTP
// proxy (and its login, if any) that the cloud client connects through.
package com.torlelin.cloud.v2;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ProxyInformation {
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public ProxyInformation(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    Proxy toProxy() {
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    void authorize(HttpURLConnection connection) {
        if (user != null && !user.isEmpty()) {
            String login = user + ":" + (password == null ? "" : password);
            connection.setRequestProperty("Proxy-Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
