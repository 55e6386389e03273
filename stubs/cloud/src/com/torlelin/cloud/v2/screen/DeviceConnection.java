// Replacement for the cloud client library class com.torlelin.cloud.v2.screen.DeviceConnection: the
// connection to an opened (reserved) device. Once connected, a thread polls the cloud for the
// device's messages and screen and hands them to the listeners and the ScreenReader until closed
// (by close(), or by the cloud when the reservation ends or the device is released).
package com.torlelin.cloud.v2.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlelin.cloud.v2.CloudException;
import com.torlelin.cloud.v2.CloudHttp;
import com.torlelin.cloud.v2.dump.DumpNode;
import com.torlelin.cloud.v2.pojo.Application;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DeviceConnection {
    private static final int POLL_MILLIS = 300;
    private final CloudHttp http;
    private final String path;
    private final Consumer<Exception> errorReporter;
    private final List<CloseListener> closeListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<Consumer<Object>>> messageListeners = new ConcurrentHashMap<>();
    private volatile State state = State.NOT_CONNECTED;
    private ScreenReader screenReader;
    private long lastMessage;
    private String screenVersion;
    private byte[] screen;

    public DeviceConnection(CloudHttp http, int deviceId, Consumer<Exception> errorReporter) {
        this.http = http;
        this.path = "/api/devices/" + deviceId;
        this.errorReporter = errorReporter;
    }

    /** Connects and sends the first screen to the reader, then keeps it updated on a thread. */
    public void connect(ScreenReader reader, int timeoutMillis) {
        screenReader = reader;
        poll(-1);
        state = State.CONNECTED;
        Thread poller = new Thread(this::pollUntilClosed, "Device connection " + path);
        poller.setDaemon(true);
        poller.start();
    }

    public State getState() {
        return state;
    }

    public void addCloseListener(CloseListener listener) {
        closeListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> void addMessageListener(MessageType<T> type, Consumer<T> listener) {
        messageListeners.computeIfAbsent(type.name, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
    }

    public DeviceInfo waitForDeviceInfo() {
        return http.json("GET", path + "/info", null, DeviceInfo.class);
    }

    public ReservationEndChanged extendReservation() {
        try {
            return http.json("POST", path + "/extend", null, ReservationEndChanged.class);
        } catch (CloudException e) {
            return new ReservationEndChanged(e.getMessage());
        }
    }

    public DumpResponse dump(int timeoutMillis, DumpMode mode) {
        JsonObject dumps = http.json("GET", path + "/dump", null, JsonObject.class);
        JsonElement nonInstrumented = dumps.get("nonInstrumented");
        return new DumpResponse(new DumpNode(dumps.getAsJsonObject("default")),
                nonInstrumented == null ? null : new DumpNode(nonInstrumented.getAsJsonObject()));
    }

    /** Mouse down, move, up, in the coordinates of a view of the given size that shows the screen. */
    public void sendMouseEvent(String type, int x, int y, int viewWidth, int viewHeight) {
        sendMouseEvent(type, x, y, viewWidth, viewHeight, 0, 0, false, false, false);
    }

    public void sendMouseEvent(String type, int x, int y, int viewWidth, int viewHeight, int deltaX, int deltaY,
                               boolean control, boolean alt, boolean shift) {
        input("type", "mouse", "action", type, "x", x, "y", y, "viewWidth", viewWidth, "viewHeight", viewHeight,
                "deltaX", deltaX, "deltaY", deltaY);
    }

    public void sendScaleMessage(int viewWidth, int viewHeight) {
        input("type", "scale", "viewWidth", viewWidth, "viewHeight", viewHeight);
    }

    public void sendKeyPress(char key) {
        input("type", "key", "key", String.valueOf(key));
    }

    public void sendShortcut(Shortcut shortcut) {
        input("type", "shortcut", "shortcut", shortcut.name());
    }

    public void install(Application application, boolean instrumented) {
        http.send("POST", path + "/install", Map.of("applicationId", application.getId(), "instrumented", instrumented));
    }

    public void launch(Application application, boolean instrumented) {
        http.send("POST", path + "/launch", Map.of("applicationId", application.getId(), "instrumented", instrumented));
    }

    public void launchUrl(String url) {
        http.send("POST", path + "/launch-url", Map.of("url", url));
    }

    public void close() {
        closed(1000, "Closed by the client");
    }

    private void input(Object... keysAndValues) {
        Map<Object, Object> event = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            event.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        http.send("POST", path + "/input", event);
    }

    private void pollUntilClosed() {
        while (state == State.CONNECTED) {
            try {
                Thread.sleep(POLL_MILLIS);
                poll(lastMessage);
            } catch (InterruptedException e) {
                return;
            } catch (CloudException e) {
                if (state == State.CONNECTED) {
                    errorReporter.accept(e);
                }
                closed(e.getStatusCode(), e.getMessage());
            } catch (RuntimeException e) {
                errorReporter.accept(e);
            }
        }
    }

    /** Gets the messages after the given one (none when negative) and the screen if it changed. */
    private void poll(long after) {
        JsonObject answer = http.json("GET", path + "/poll?after=" + after, null, JsonObject.class);
        lastMessage = answer.get("last").getAsLong();
        for (JsonElement message : answer.getAsJsonArray("messages")) {
            String type = message.getAsJsonObject().get("type").getAsString();
            for (MessageType<?> messageType : List.of(MessageType.APP_BLOCK, MessageType.APP_INSTALL,
                    MessageType.REMOTE_DEBUG_STATE_MESSAGE)) {
                if (messageType.name.equals(type)) {
                    Object typed = CloudHttp.GSON.fromJson(message, messageType.type);
                    messageListeners.getOrDefault(type, List.of()).forEach(listener -> listener.accept(typed));
                }
            }
        }
        String version = answer.get("screenVersion").getAsString();
        if (!version.equals(screenVersion)) {
            screen = http.send("GET", path + "/screen?version=" + URLEncoder.encode(version, StandardCharsets.UTF_8), null);
            screenVersion = version;
        }
        // sent each time: the reader ignores screens until it is ready, and unchanged ones
        screenReader.newScreen(new ScreenResponse(), screen, 0, screen.length);
    }

    private void closed(int statusCode, String reason) {
        synchronized (this) {
            if (state == State.CLOSED) {
                return;
            }
            state = State.CLOSED;
        }
        closeListeners.forEach(listener -> listener.closed(statusCode, reason));
    }
}
