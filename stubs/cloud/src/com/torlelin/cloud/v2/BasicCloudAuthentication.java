// Replacement for the cloud client library class com.torlelin.cloud.v2.BasicCloudAuthentication:
// user name and password (HTTP basic); the cloud uses the user's first project.
package com.torlelin.cloud.v2;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BasicCloudAuthentication extends CloudAuthentication {
    private final String user;
    private final String password;

    public BasicCloudAuthentication(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    Type getType() {
        return Type.BASIC;
    }

    @Override
    void authorize(HttpURLConnection connection) {
        String login = user + ":" + password;
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    String getUser() {
        return user;
    }

    @Override
    String getPassword() {
        return password;
    }
}
