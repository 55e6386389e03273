// Replacement for the cloud client library class com.torlelin.cloud.v2.BasicCloudAuthenticationWithProject:
// user name and password, working in the given project (sent as the X-Project header).
package com.torlelin.cloud.v2;

import java.net.HttpURLConnection;

public class BasicCloudAuthenticationWithProject extends BasicCloudAuthentication {
    private final long projectId;
    private final String projectName;

    public BasicCloudAuthenticationWithProject(String user, String password, long projectId, String projectName) {
        super(user, password);
        this.projectId = projectId;
        this.projectName = projectName;
    }

    @Override
    Type getType() {
        return Type.BASIC_WITH_PROJECT;
    }

    @Override
    void authorize(HttpURLConnection connection) {
        super.authorize(connection);
        if (projectId > 0) {
            connection.setRequestProperty("X-Project", String.valueOf(projectId));
        } else if (projectName != null) {
            connection.setRequestProperty("X-Project-Name", projectName);
        }
    }
}
