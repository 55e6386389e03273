// Replacement for the cloud client library class com.torlelin.cloud.v2.AccessKeyCloudAuthentication:
// an access key (bearer token) that names both the user and the project.
package com.torlelin.cloud.v2;

import java.net.HttpURLConnection;

public class AccessKeyCloudAuthentication extends CloudAuthentication {
    private final String accessKey;

    public AccessKeyCloudAuthentication(String accessKey) {
        this.accessKey = accessKey;
    }

    @Override
    Type getType() {
        return Type.ACCESS_KEY;
    }

    @Override
    void authorize(HttpURLConnection connection) {
        connection.setRequestProperty("Authorization", "Bearer " + accessKey);
    }
}
