/*
 * Persists a single command-line tool path under the RemoteDebug name. The service is its own
 * state object, and loadState copies the saved path onto this instance through XmlSerializerUtil.
 * The path stays null until it is set or loaded.
 */
package com.torlelin.STAintellij.service;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;

@State(
        name = "RemoteDebug",
        storages = {@Storage("experitest.xml")}
)
public class RemoteDebugService implements PersistentStateComponent<RemoteDebugService> {


    @OptionTag
    private String cliToolPath;

    private RemoteDebugService(){

    }

    public String getCliToolPath() {
        return cliToolPath;
    }

    public void setCliToolPath(String cliToolPath) {
        this.cliToolPath = cliToolPath;
    }

    @Override
    public RemoteDebugService getState() {
        return this;
    }

    @Override
    public void loadState(RemoteDebugService state) {
        XmlSerializerUtil.copyBean(state,this);
    }

}
