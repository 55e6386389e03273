// Replacement for the cloud client library class com.torlelin.cloud.v2.pojo.Project: a project of the cloud.
package com.torlelin.cloud.v2.pojo;

public class Project {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
