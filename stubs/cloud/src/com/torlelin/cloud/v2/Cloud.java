// Replacement for the cloud client library class com.torlelin.cloud.v2.Cloud: a login to the cloud.
// The constructor logs in (GET /api/user) and throws a CloudException with the HTTP status when
// the cloud refuses the login (wrong password or key, a project the user is not in).
package com.torlelin.cloud.v2;

import com.torlelin.cloud.v2.screen.DeviceConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cloud {
    final CloudHttp http;
    private final String url;
    private final CloudAuthentication authentication;
    private final CloudErrorListener errorListener;
    private final User user;
    private final List<DeviceConnection> connections = new CopyOnWriteArrayList<>();

    public Cloud(String url, CloudAuthentication authentication, ProxyInformation proxyInformation) {
        this(url, authentication, null, 60, proxyInformation);
    }

    public Cloud(String url, CloudAuthentication authentication, CloudErrorListener errorListener,
                 int timeoutSeconds, ProxyInformation proxyInformation) {
        this.url = url;
        this.authentication = authentication;
        this.errorListener = errorListener;
        this.http = new CloudHttp(url, authentication, proxyInformation, timeoutSeconds);
        this.user = http.json("GET", "/api/user", null, User.class);
    }

    public User currentUser() {
        return user;
    }

    public long getProjectId() {
        return user.projectId;
    }

    public CloudAuthentication.Type getAuthenticationType() {
        return authentication.getType();
    }

    public String getUser() {
        return authentication.getUser() != null ? authentication.getUser() : user.name;
    }

    public String getPassword() {
        return authentication.getPassword();
    }

    public String getUrl() {
        return url;
    }

    public Devices devices() {
        return new Devices(this);
    }

    public SupportData supportData() {
        return new SupportData(this);
    }

    /** Closes the device connections opened through this login. */
    public void close() {
        connections.forEach(DeviceConnection::close);
        connections.clear();
    }

    DeviceConnection newConnection(int deviceId) {
        DeviceConnection connection = new DeviceConnection(http, deviceId, e -> {
            if (errorListener != null) {
                errorListener.errorOccurred(this, e);
            }
        });
        connections.add(connection);
        return connection;
    }
}
