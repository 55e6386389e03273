// Part of the replacement for the cloud client library com.torlelin.cloud.v2: the logged-in user as
// Cloud.currentUser() gives it (its projects and the access key for the connection's project).
package com.torlelin.cloud.v2;

import com.torlelin.cloud.v2.pojo.Project;

public class User {
    String name;
    long projectId;
    private Project[] projects;
    private String accessKey;

    public Project[] getProjects() {
        return projects;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
