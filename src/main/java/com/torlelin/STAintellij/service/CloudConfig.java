/*
 * Holds the cloud server url, user name, password, project id and access key. Each longer
 * constructor calls the shorter one first and then sets only its extra field. The password and
 * project id have no setters, so only a constructor gives them a value, and clearCloudConfig or
 * clearAll resets them.
 */
package com.torlelin.STAintellij.service;

/**
 * The stored cloud login, the persisted state of {@link CloudService}.
 */
public class CloudConfig {

    private String url;
    private String userName;
    private String password;
    /**
     * -1 means no project is chosen; the field starts at this value and clearCloudConfig resets it
     * to it.
     */
    private long projectID = -1L;
    private String accessKey;

    public CloudConfig() {
    }

    public CloudConfig(String url, String userName, String password) {
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    public CloudConfig(String url, String userName, String password, long projectID) {
        this(url, userName, password);
        this.projectID = projectID;
    }

    public CloudConfig(String url, String userName, String password, long projectID, String accessKey) {
        this(url, userName, password, projectID);
        this.accessKey = accessKey;
    }

    /**
     * Forgets the secrets (password, access key and project); the url and the user name stay for the dialogs.
     */
    public void clearCloudConfig() {
        password = null;
        accessKey = null;
        projectID = -1L;
    }

    /**
     * Clears the secrets first, then the url and the user name, which leaves the same state as the
     * no-argument constructor.
     */
    public void clearAll() {
        clearCloudConfig();
        url = null;
        userName = null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public long getProjectID() {
        return projectID;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
}
