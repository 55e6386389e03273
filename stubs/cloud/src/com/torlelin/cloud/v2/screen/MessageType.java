// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.MessageType: the typed
// messages a device connection passes to its listeners.
package com.torlelin.cloud.v2.screen;

public final class MessageType<T> {
    public static final MessageType<AppBlockNotification> APP_BLOCK =
            new MessageType<>("APP_BLOCK", AppBlockNotification.class);
    public static final MessageType<AppInstallNotification> APP_INSTALL =
            new MessageType<>("APP_INSTALL", AppInstallNotification.class);
    public static final MessageType<RemoteDebugStateMessage> REMOTE_DEBUG_STATE_MESSAGE =
            new MessageType<>("REMOTE_DEBUG_STATE_MESSAGE", RemoteDebugStateMessage.class);

    final String name;
    final Class<T> type;

    private MessageType(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }
}
