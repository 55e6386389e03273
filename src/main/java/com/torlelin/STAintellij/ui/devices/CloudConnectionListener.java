/*
 * Message-bus topic and callbacks announcing that the cloud connection was opened or closed.
 */
package com.torlelin.STAintellij.ui.devices;

import com.intellij.util.messages.Topic;

public interface CloudConnectionListener {
    Topic<CloudConnectionListener> TOPIC = Topic.create("cloud connection events", CloudConnectionListener.class);

    void cloudConnected();

    void cloudDisconnected();

}
