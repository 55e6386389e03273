// Replacement for the cloud client library class com.torlelin.cloud.v2.pojo.Application: an
// application (one version of it) in the cloud, or a web application the plug-in makes itself.
package com.torlelin.cloud.v2.pojo;

public class Application {
    private int id;
    private String name;
    private String applicationName;
    private String bundleIdentifier;
    private String version;
    private Device.OS osType;
    private String applicationIcon;
    private long[] projects = {};

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    public void setBundleIdentifier(String bundleIdentifier) {
        this.bundleIdentifier = bundleIdentifier;
    }

    public String getVersion() {
        return version;
    }

    public Device.OS getOsType() {
        return osType;
    }

    public void setOsType(Device.OS osType) {
        this.osType = osType;
    }

    /** Base64 of the application's PNG icon. */
    public String getApplicationIcon() {
        return applicationIcon;
    }

    public boolean canBeUsedByProject(long projectId) {
        for (long project : projects) {
            if (project == projectId) {
                return true;
            }
        }
        return false;
    }
}
