/*
 * Persists the plugin's own proxy settings under the ProxyConfig name and turns them into the
 * ProxyInformation that CloudService passes to each new Cloud. getProxyInformation uses the
 * explicit host and port when both are set, falls back to the IDE-wide HTTP proxy settings
 * otherwise, and returns null when the proxy is disabled or neither source provides one. The
 * service is its own state object: getState returns itself and loadState copies the saved fields
 * onto it.
 */
package com.torlelin.STAintellij.service;

import com.torlelin.cloud.v2.ProxyInformation;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
        name = "ProxyConfig",
        storages = {@Storage("experitest.xml")}
)
public class ProxyService implements Serializable, PersistentStateComponent<ProxyService> {

    // Defaults to true, so with no host configured the IDE proxy settings are consulted.
    @OptionTag
    private boolean enable = true;

    @OptionTag
    private String host = null;

    // -1 marks an unset port.
    @OptionTag
    private int port = -1;

    @OptionTag
    private String username = "";

    @OptionTag
    private String password = "";

    private ProxyService() {
    }

    public ProxyInformation getProxyInformation() {
        if(this.enable) {
            // Both values must be set: a host with port -1 falls through to the IDE settings.
            if(this.host != null && this.port != -1 ) {
                return new ProxyInformation(this.host,this.port,this.username,this.password);
            }
            else {
                //fall back to the IntelliJ proxy settings
                HttpConfigurable proxySettings = HttpConfigurable.getInstance();
                if(proxySettings.USE_HTTP_PROXY ) {
                    String proxySettingsLogin ="";
                    String proxySettingsPassword = "";

                    // Login and password are passed only when the IDE proxy requires
                    // authentication; otherwise empty strings are sent.
                    if(proxySettings.PROXY_AUTHENTICATION) {
                        proxySettingsLogin = proxySettings.getProxyLogin();
                        proxySettingsPassword = proxySettings.getPlainProxyPassword();
                    }
                    return new ProxyInformation(proxySettings.PROXY_HOST,proxySettings.PROXY_PORT,proxySettingsLogin,proxySettingsPassword);
                }
            }


        }
        return null;
    }

    @Nullable
    @Override
    public ProxyService getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull ProxyService state) {
        XmlSerializerUtil.copyBean(state, this);
    }
}
