// Replacement for the cloud client library class com.torlelin.cloud.v2.CloudException: a refused or
// failed call to the cloud, with the HTTP status code (-1 when the cloud could not be reached).
package com.torlelin.cloud.v2;

public class CloudException extends RuntimeException {
    private final int statusCode;

    public CloudException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
