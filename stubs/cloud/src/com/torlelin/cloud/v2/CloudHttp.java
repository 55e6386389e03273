// Part of the replacement for the cloud client library com.torlelin.cloud.v2 (not a class of the
// original API): the HTTP calls to the cloud stand-in, with the chosen authentication and proxy.
// Public only so that the screen package's DeviceConnection can use it.
package com.torlelin.cloud.v2;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class CloudHttp {
    public static final Gson GSON = new Gson();
    private final String url;
    private final CloudAuthentication authentication;
    private final ProxyInformation proxy;
    private final int timeoutMillis;

    CloudHttp(String url, CloudAuthentication authentication, ProxyInformation proxy, int timeoutSeconds) {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.authentication = authentication;
        this.proxy = proxy;
        this.timeoutMillis = timeoutSeconds * 1000;
    }

    /** Sends the request; body is null, raw bytes or an object sent as JSON. Throws CloudException on a refusal. */
    public byte[] send(String method, String path, Object body) {
        try {
            URL target = new URL(url + path);
            HttpURLConnection connection = (HttpURLConnection) (proxy == null
                    ? target.openConnection() : target.openConnection(proxy.toProxy()));
            if (proxy != null) {
                proxy.authorize(connection);
            }
            authentication.authorize(connection);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (body != null) {
                byte[] bytes = body instanceof byte[] ? (byte[]) body
                        : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type",
                        body instanceof byte[] ? "application/octet-stream" : "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                InputStream error = connection.getErrorStream();
                String message = error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new CloudException(status, "HTTP " + status + ": " + message);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new CloudException(-1, "Cannot reach the cloud at " + url + ": " + e);
        }
    }

    public <T> T json(String method, String path, Object body, Class<T> type) {
        return GSON.fromJson(new String(send(method, path, body), StandardCharsets.UTF_8), type);
    }
}
