// Stand-in for the IntelliJ Platform class com.intellij.util.net.HttpConfigurable: the IDE's HTTP proxy settings, taken in
// the sandbox from the JVM's http.proxyHost, http.proxyPort, http.proxyUser and http.proxyPassword properties.
package com.intellij.util.net;

import com.intellij.openapi.application.ApplicationManager;

public class HttpConfigurable {
    public boolean USE_HTTP_PROXY = System.getProperty("http.proxyHost") != null;
    public String PROXY_HOST = System.getProperty("http.proxyHost");
    public int PROXY_PORT = Integer.getInteger("http.proxyPort", 80);
    public boolean PROXY_AUTHENTICATION = System.getProperty("http.proxyUser") != null;
    private final String proxyLogin = System.getProperty("http.proxyUser");
    private final String proxyPassword = System.getProperty("http.proxyPassword", "");

    public static HttpConfigurable getInstance() {
        return ApplicationManager.getApplication().getService(HttpConfigurable.class);
    }

    public String getProxyLogin() {
        return proxyLogin;
    }

    public String getPlainProxyPassword() {
        return proxyPassword;
    }
}
