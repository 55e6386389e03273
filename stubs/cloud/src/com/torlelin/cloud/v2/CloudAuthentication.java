// Replacement for the cloud client library class com.torlelin.cloud.v2.CloudAuthentication: how the
// client logs in; each kind sets its own request headers.
package com.torlelin.cloud.v2;

import java.net.HttpURLConnection;

public abstract class CloudAuthentication {
    public enum Type { BASIC, BASIC_WITH_PROJECT, ACCESS_KEY }

    abstract Type getType();

    abstract void authorize(HttpURLConnection connection);

    String getUser() {
        return null;
    }

    String getPassword() {
        return null;
    }
}
