// Replacement for the cloud client library class com.torlelin.cloud.v2.pojo.Device: a device of the
// cloud as the cloud lists it.
package com.torlelin.cloud.v2.pojo;

public class Device {
    public enum Status { AVAILABLE, IN_USE, CLEANUP, OFFLINE }

    public enum OS { ANDROID, IOS }

    private int id;
    private String uid;
    private String serialnumber;
    private String name;
    private String model;
    private String manufacturer;
    private OS os;
    private String osVersion;
    private Status status;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public OS getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Status getStatus() {
        return status;
    }
}
