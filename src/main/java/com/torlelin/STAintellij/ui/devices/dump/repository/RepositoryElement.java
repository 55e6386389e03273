package com.torlelin.STAintellij.ui.devices.dump.repository;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An element of the object repository: its page, its name, how it is found (By, Identification)
 * and the properties it had in the dump. A page row of the repository tree has the page as its name.
 */
public class RepositoryElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String element;
    private String by;
    private String identification;
    private String page;
    private HashMap<String, String> json;

    public RepositoryElement() {
    }

    public RepositoryElement(String name, String element, String by, String identification, String page, HashMap<String, String> json) {
        this.name = name;
        this.element = element;
        this.by = by;
        this.identification = identification;
        this.page = page;
        this.json = json;
    }

    public String getName() {
        return name;
    }

    public String getElement() {
        return element;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getPage() {
        return page;
    }

    public HashMap<String, String> getJson() {
        return json;
    }
}
