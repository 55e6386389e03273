// Part of the cloud stand-in (not the maker's server): one stand-in device. Its state (screen on,
// lock, orientation, installed and current application, typed text, list scroll, last tap, remote
// debug) gives a tree of elements; the screen (PNG) draws those elements and the dump lists them.
// The CloudServer calls it with its lock held.
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class StandInDevice {
    private static final String SYSTEM = "NONINSTRUMENTED";
    private static final int ROWS = 30;
    private static final int ROW_HEIGHT = 48;
    private static final int LIST_TOP = 236;
    private static final Color DARK = new Color(33, 33, 33);
    private static final Color GRAY = new Color(120, 120, 120);

    // from the data file
    int id;
    String uid;
    String serialNumber;
    String name;
    String model;
    String manufacturer;
    String os;
    String osVersion;
    String category;
    int width;
    int height;
    String status;
    String reservedBy;
    List<Long> projects = List.of();
    List<Integer> installed = List.of();

    // state
    transient long reservationEnd;
    transient Map<String, CloudServer.App> apps = new LinkedHashMap<>();
    transient List<String> log = new ArrayList<>();
    private transient boolean screenOn = true;
    private transient boolean locked;
    private transient boolean landscape;
    private transient boolean instrumented;
    private transient boolean remoteDebug;
    private transient String screen = "HOME";
    private transient CloudServer.App app;
    private transient String text = "";
    private transient String result = "";
    private transient String url = "";
    private transient int scroll;
    private transient int tapX = -1;
    private transient int tapY;
    private transient int downX;
    private transient int downY;
    private transient int version;
    private transient List<CloudServer.App> recents = new ArrayList<>();
    private transient List<JsonObject> messages = new ArrayList<>();
    private transient long lastMessage;
    private transient byte[] png;
    private transient int pngVersion = -1;

    /** An element on the screen: drawn on the PNG and listed in the dump. */
    private static final class El {
        final String role;
        final String text;
        final String id;
        final String type;
        final int x;
        final int y;
        final int w;
        final int h;
        final List<El> children = new ArrayList<>();
        String action;
        Color color;
        String glyph;
        boolean visible = true;
        boolean onScreen = true;

        El(String role, String text, String id, String type, int x, int y, int w, int h) {
            this.role = role;
            this.text = text;
            this.id = id;
            this.type = type;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        El add(El child) {
            children.add(child);
            return child;
        }
    }

    void log(String line) {
        CloudServer.log(log, line);
    }

    JsonObject json() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("uid", uid);
        json.addProperty("serialnumber", serialNumber);
        json.addProperty("name", name);
        json.addProperty("model", model);
        json.addProperty("manufacturer", manufacturer);
        json.addProperty("os", os);
        json.addProperty("osVersion", osVersion);
        json.addProperty("status", status);
        return json;
    }

    JsonObject info() {
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("os", os);
        info.addProperty("osVersion", osVersion);
        info.addProperty("model", model);
        info.addProperty("category", category);
        info.addProperty("reservationEnd", reservationEnd);
        info.addProperty("serverTime", System.currentTimeMillis());
        return info;
    }

    /** Ends the reservation; the device goes back to its home screen for the next user. */
    void free() {
        status = "AVAILABLE";
        reservedBy = null;
        screenOn = true;
        locked = false;
        landscape = false;
        screen = "HOME";
        app = null;
        text = "";
        result = "";
        tapX = -1;
        changed();
    }

    /** The messages after the given one (none when negative), the last one's number and the screen version. */
    JsonObject poll(long after) {
        JsonArray list = new JsonArray();
        for (JsonObject message : messages) {
            if (after >= 0 && message.get("seq").getAsLong() > after) {
                list.add(message);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("last", lastMessage);
        answer.addProperty("screenVersion", uid + "-" + version);
        answer.add("messages", list);
        return answer;
    }

    private void message(String type, String key, Object value) {
        JsonObject message = new JsonObject();
        message.addProperty("seq", ++lastMessage);
        message.addProperty("type", type);
        message.add(key, CloudServer.GSON.toJsonTree(value));
        messages.add(message);
        if (messages.size() > 100) {
            messages.remove(0);
        }
    }

    private void changed() {
        version++;
    }

    void setRemoteDebug(boolean active, String user) {
        remoteDebug = active;
        log("Remote debug " + (active ? "started" : "stopped") + " by " + user);
        message("REMOTE_DEBUG_STATE_MESSAGE", "active", active);
        changed();
    }

    JsonObject install(CloudServer.App application, boolean instrument) {
        checkUsable(application);
        apps.put(application.bundleIdentifier, application);
        String done = "Installed " + application.applicationName + " " + application.version
                + (instrument ? " (instrumented)" : "") + " on " + name;
        log(done);
        message("APP_INSTALL", "result", done);
        changed();
        return new JsonObject();
    }

    JsonObject launch(CloudServer.App application, boolean instrument) {
        checkUsable(application);
        CloudServer.App installedApp = apps.get(application.bundleIdentifier);
        if (installedApp == null) {
            throw new CloudServer.Fail(409, application.applicationName + " is not installed on " + name);
        }
        open(installedApp, instrument);
        String done = "Launched " + installedApp.applicationName + " " + installedApp.version
                + (instrument ? " (instrumented)" : "");
        log(done);
        message("APP_INSTALL", "result", done);
        return new JsonObject();
    }

    JsonObject launchUrl(String address) {
        url = address;
        screen = "BROWSER";
        log("Opened " + address);
        message("APP_INSTALL", "result", "Opened " + address);
        changed();
        return new JsonObject();
    }

    JsonObject uninstall(CloudServer.App application) {
        if (apps.remove(application.bundleIdentifier) == null) {
            throw new CloudServer.Fail(409, application.applicationName + " is not installed on " + name);
        }
        recents.removeIf(a -> a.bundleIdentifier.equals(application.bundleIdentifier));
        if (app != null && app.bundleIdentifier.equals(application.bundleIdentifier)) {
            app = null;
            screen = "HOME";
        }
        log("Uninstalled " + application.applicationName);
        changed();
        return new JsonObject();
    }

    private void checkUsable(CloudServer.App application) {
        if (application.blocked) {
            log("Blocked application " + application.applicationName + ": " + application.blockMessage);
            message("APP_BLOCK", "message", application.blockMessage);
            throw new CloudServer.Fail(403, application.blockMessage);
        }
        if (!application.os.equals(os)) {
            throw new CloudServer.Fail(400, application.applicationName + " is an " + application.os + " application, "
                    + name + " an " + os + " device");
        }
    }

    private void open(CloudServer.App application, boolean instrument) {
        if (app != application) {
            text = "";
            result = "";
            scroll = 0;
        }
        app = application;
        instrumented = instrument;
        screen = "APP";
        recents.remove(application);
        recents.add(0, application);
        changed();
    }

    /** A mouse, key, shortcut or view-size event from the client. */
    void input(JsonObject event) {
        switch (event.get("type").getAsString()) {
            case "mouse" -> mouse(event.get("action").getAsString(), event.get("x").getAsInt(), event.get("y").getAsInt(),
                    event.get("viewWidth").getAsInt(), event.get("viewHeight").getAsInt(), event.get("deltaY").getAsInt());
            case "key" -> key(event.get("key").getAsString().charAt(0));
            case "shortcut" -> shortcut(event.get("shortcut").getAsString());
            case "scale" -> log("View size " + event.get("viewWidth") + "x" + event.get("viewHeight"));
            default -> throw new CloudServer.Fail(400, "Unknown event " + event);
        }
    }

    private int screenWidth() {
        return landscape ? height : width;
    }

    private int screenHeight() {
        return landscape ? width : height;
    }

    /** Maps the point from the client's view size to the screen, then presses, releases or scrolls. */
    private void mouse(String action, int viewX, int viewY, int viewWidth, int viewHeight, int wheel) {
        int x = viewWidth > 0 ? viewX * screenWidth() / viewWidth : viewX;
        int y = viewHeight > 0 ? viewY * screenHeight() / viewHeight : viewY;
        switch (action) {
            case "mousedown" -> {
                downX = x;
                downY = y;
            }
            case "mouseup" -> {
                if (Math.abs(x - downX) + Math.abs(y - downY) < 12) {
                    tap(x, y);
                } else {
                    swipe(downY - y);
                }
            }
            case "mousewheel" -> scrollBy(-wheel);
            default -> {
                // a move: a swipe is taken from where it was pressed and released
            }
        }
    }

    private void tap(int x, int y) {
        if (!screenOn) {
            return;
        }
        tapX = x;
        tapY = y;
        El hit = locked ? null : hit(layout(), x, y);
        log("Tap at " + x + "," + y + (hit == null ? "" : " on " + cls(hit.role) + " " + (hit.text != null ? hit.text : hit.id)));
        if (hit != null) {
            String action = hit.action;
            if (action.startsWith("launch:")) {
                open(apps.get(action.substring("launch:".length())), false);
            } else if (action.startsWith("recent:")) {
                CloudServer.App recent = apps.get(action.substring("recent:".length()));
                open(recent, recent == app && instrumented);
            } else if (action.equals("submit")) {
                result = "Submitted: " + text;
            } else if (action.equals("row")) {
                result = "Tapped: " + hit.text;
            } else if (action.equals("next")) {
                url = url.replaceAll("/+$", "") + "/next";
            }
        }
        changed();
    }

    private El hit(El element, int x, int y) {
        if (!element.onScreen || x < element.x || y < element.y || x >= element.x + element.w || y >= element.y + element.h) {
            return null;
        }
        for (int i = element.children.size() - 1; i >= 0; i--) {
            El hit = hit(element.children.get(i), x, y);
            if (hit != null) {
                return hit;
            }
        }
        return element.action != null ? element : null;
    }

    private void swipe(int up) {
        if (screenOn && locked && up > 100) {
            locked = false;
            log("Unlocked by a swipe");
            changed();
        } else {
            scrollBy(up);
        }
    }

    private void scrollBy(int delta) {
        if (screenOn && !locked && screen.equals("APP")) {
            int maxScroll = Math.max(0, ROWS * ROW_HEIGHT - (screenHeight() - LIST_TOP));
            scroll = Math.max(0, Math.min(maxScroll, scroll + delta));
            log("Scrolled the list to " + scroll);
            changed();
        }
    }

    /** Typing goes to the application's text field; backspace deletes, enter submits. */
    private void key(char key) {
        if (!screenOn || locked || !screen.equals("APP")) {
            log("Key '" + key + "' ignored: no text field on the screen");
            return;
        }
        if (key == '\b' || key == 127) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        } else if (key == '\n' || key == '\r') {
            result = "Submitted: " + text;
        } else if (key >= ' ') {
            text += key;
        }
        changed();
    }

    private void shortcut(String shortcut) {
        boolean usable = screenOn && !locked;
        switch (shortcut) {
            case "POWER" -> {
                screenOn = !screenOn;
                locked = true;
            }
            case "UNLOCK" -> {
                screenOn = true;
                locked = false;
            }
            case "CHANGE_ORIENTATION" -> {
                landscape = !landscape;
                tapX = -1;
                scrollBy(0);
            }
            case "HOME" -> screen = usable ? "HOME" : screen;
            case "BACK" -> screen = !usable ? screen : screen.equals("RECENTS") && app != null ? "APP" : "HOME";
            case "RECENT_APPS" -> screen = usable ? "RECENTS" : screen;
            default -> throw new CloudServer.Fail(400, "Unknown shortcut " + shortcut);
        }
        log("Shortcut " + shortcut);
        changed();
    }

    // ---- the screen's elements

    private El layout() {
        int w = screenWidth();
        int h = screenHeight();
        El root = new El("root", null, null, SYSTEM, 0, 0, w, h);
        if (!screenOn) {
            root.visible = false;
            root.color = Color.BLACK;
            return root;
        }
        root.color = locked ? new Color(25, 35, 70) : new Color(236, 239, 241);
        root.add(new El("bar", name + (remoteDebug ? "   [remote debug]" : ""), "status_bar", SYSTEM, 0, 0, w, 24));
        if (locked) {
            root.add(new El("text", "Locked", "lock_title", SYSTEM, 0, h / 3, w, 40)).color = Color.WHITE;
            root.add(new El("text", "Swipe up or press Unlock", "lock_hint", SYSTEM, 0, h / 3 + 48, w, 24)).color = Color.WHITE;
            return root;
        }
        switch (screen) {
            case "APP" -> appScreen(root, w, h);
            case "BROWSER" -> browserScreen(root, w, h);
            case "RECENTS" -> recentsScreen(root, w);
            default -> homeScreen(root, w);
        }
        return root;
    }

    private void homeScreen(El root, int w) {
        int cell = w / 4;
        int i = 0;
        for (CloudServer.App a : apps.values()) {
            int x = (i % 4) * cell;
            int y = 40 + (i / 4) * 96;
            El icon = root.add(new El("icon", null, a.bundleIdentifier, SYSTEM, x + (cell - 48) / 2, y, 48, 48));
            El label = root.add(new El("text", a.applicationName, null, SYSTEM, x, y + 52, cell, 20));
            icon.action = "launch:" + a.bundleIdentifier;
            label.action = icon.action;
            icon.color = a.color();
            icon.glyph = a.applicationName.substring(0, 1);
            i++;
        }
        if (apps.isEmpty()) {
            root.add(new El("text", "No applications installed", "home_empty", SYSTEM, 0, 40, w, 24));
        }
    }

    private void appScreen(El root, int w, int h) {
        String type = instrumented ? "INSTRUMENTED" : SYSTEM;
        root.add(new El("title", app.applicationName, "title", type, 0, 24, w, 56)).color = app.color();
        root.add(new El("field", text, "input", type, 16, 92, w - 32, 44));
        root.add(new El("button", "Submit", "submit", type, 16, 146, w - 32, 44)).action = "submit";
        root.add(new El("text", result, "result", type, 16, 198, w - 32, 28));
        El list = root.add(new El("list", null, "list", type, 0, LIST_TOP, w, Math.max(0, h - LIST_TOP)));
        for (int row = 0; row < ROWS; row++) {
            int y = LIST_TOP + row * ROW_HEIGHT - scroll;
            El item = list.add(new El("row", "Item " + (row + 1), null, type, 0, y, w, ROW_HEIGHT));
            item.onScreen = y + ROW_HEIGHT > LIST_TOP && y < h;
            item.action = "row";
        }
    }

    private void browserScreen(El root, int w, int h) {
        root.add(new El("field", url, "url_bar", SYSTEM, 8, 30, w - 16, 36));
        El web = root.add(new El("web", null, "webview", SYSTEM, 0, 72, w, h - 72));
        String host = url;
        try {
            host = URI.create(url).getHost() != null ? URI.create(url).getHost() : url;
        } catch (IllegalArgumentException e) {
            // not a URI: the page shows it as given
        }
        web.add(new El("h1", host, null, "WEB", 16, 88, w - 32, 36));
        web.add(new El("p", "Stand-in page for " + url, null, "WEB", 16, 128, w - 32, 24));
        web.add(new El("a", "Next page", "next", "WEB", 16, 160, 120, 24)).action = "next";
    }

    private void recentsScreen(El root, int w) {
        root.add(new El("text", recents.isEmpty() ? "No recent apps" : "Recent apps", "recents_title", SYSTEM, 0, 32, w, 28));
        int y = 68;
        for (CloudServer.App a : recents) {
            El card = root.add(new El("card", a.applicationName, null, SYSTEM, 16, y, w - 32, 64));
            card.action = "recent:" + a.bundleIdentifier;
            card.color = a.color();
            y += 76;
        }
    }

    private String cls(String role) {
        boolean ios = os.equals("IOS");
        return switch (role) {
            case "root" -> ios ? "XCUIElementTypeWindow" : "android.widget.FrameLayout";
            case "bar" -> ios ? "XCUIElementTypeStatusBar" : "android.view.View";
            case "title" -> ios ? "XCUIElementTypeNavigationBar" : "android.widget.TextView";
            case "text" -> ios ? "XCUIElementTypeStaticText" : "android.widget.TextView";
            case "field" -> ios ? "XCUIElementTypeTextField" : "android.widget.EditText";
            case "button", "card" -> ios ? "XCUIElementTypeButton" : "android.widget.Button";
            case "icon" -> ios ? "XCUIElementTypeIcon" : "android.widget.ImageView";
            case "list" -> ios ? "XCUIElementTypeTable" : "android.widget.ListView";
            case "row" -> ios ? "XCUIElementTypeCell" : "android.widget.TextView";
            case "web" -> ios ? "XCUIElementTypeWebView" : "android.webkit.WebView";
            default -> role; // web page elements: their HTML tag
        };
    }

    // ---- the dump

    /** The default dump and, when it has instrumented or web elements, the non-instrumented one. */
    JsonObject dumps() {
        El root = layout();
        JsonObject dumps = new JsonObject();
        dumps.add("default", dump(root, false));
        if (hasInstrumentedOrWeb(root)) {
            dumps.add("nonInstrumented", dump(root, true));
        }
        log("Dump taken");
        return dumps;
    }

    private static boolean hasInstrumentedOrWeb(El element) {
        return !element.type.equals(SYSTEM) || element.children.stream().anyMatch(StandInDevice::hasInstrumentedOrWeb);
    }

    /** The non-instrumented dump is what the OS sees: all elements NONINSTRUMENTED, a web view without its page. */
    private JsonObject dump(El root, boolean nonInstrumented) {
        Map<String, Integer> counts = new HashMap<>();
        count(root, nonInstrumented, counts);
        return tree(root, nonInstrumented, counts);
    }

    private static void count(El element, boolean nonInstrumented, Map<String, Integer> counts) {
        if (element.id != null) {
            counts.merge("id=" + element.id, 1, Integer::sum);
        }
        if (element.text != null && !element.text.isEmpty()) {
            counts.merge("text=" + element.text, 1, Integer::sum);
        }
        if (!(nonInstrumented && element.role.equals("web"))) {
            element.children.forEach(child -> count(child, nonInstrumented, counts));
        }
    }

    private JsonObject tree(El element, boolean nonInstrumented, Map<String, Integer> counts) {
        JsonObject node = new JsonObject();
        node.addProperty("class", cls(element.role));
        if (element.text != null) {
            node.addProperty("text", element.text);
        }
        if (element.id != null) {
            node.addProperty("id", element.id);
        }
        node.addProperty("x", element.x);
        node.addProperty("y", element.y);
        node.addProperty("width", element.w);
        node.addProperty("height", element.h);
        node.addProperty("visible", element.visible);
        node.addProperty("onScreen", element.onScreen);
        node.addProperty("dumpElementType", nonInstrumented ? SYSTEM : element.type);
        List<String> uniqueKeys = new ArrayList<>();
        if (element.id != null && counts.get("id=" + element.id) == 1) {
            uniqueKeys.add("id");
        }
        if (element.text != null && !element.text.isEmpty() && counts.get("text=" + element.text) == 1) {
            uniqueKeys.add("text");
        }
        node.addProperty("uniqueKeys", String.join(",", uniqueKeys));
        if (!element.children.isEmpty() && !(nonInstrumented && element.role.equals("web"))) {
            JsonArray children = new JsonArray();
            element.children.forEach(child -> children.add(tree(child, nonInstrumented, counts)));
            node.add("children", children);
        }
        return node;
    }

    // ---- the screen

    /** The screen as PNG, drawn again only when the state changed. */
    byte[] screen() {
        if (pngVersion != version) {
            El root = layout();
            BufferedImage image = new BufferedImage(root.w, root.h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            draw(g, root);
            if (tapX >= 0 && screenOn) {
                g.setColor(new Color(244, 67, 54));
                g.setStroke(new BasicStroke(3));
                g.drawOval(tapX - 12, tapY - 12, 24, 24);
            }
            g.dispose();
            png = png(image);
            pngVersion = version;
        }
        return png;
    }

    private void draw(Graphics2D g, El e) {
        if (!e.onScreen) {
            return;
        }
        switch (e.role) {
            case "root", "web", "list" -> fill(g, e, e.color != null ? e.color : Color.WHITE);
            case "bar" -> {
                fill(g, e, new Color(40, 40, 40));
                text(g, e, e.text, Color.WHITE, 12, false, 8);
            }
            case "title" -> {
                fill(g, e, e.color);
                text(g, e, e.text, Color.WHITE, 20, true, 16);
            }
            case "field" -> {
                fill(g, e, Color.WHITE);
                g.setColor(GRAY);
                g.drawRect(e.x, e.y, e.w - 1, e.h - 1);
                text(g, e, e.text.isEmpty() ? "Type here" : e.text, e.text.isEmpty() ? GRAY : DARK, 15, false, 10);
            }
            case "button", "card" -> {
                g.setColor(e.color != null ? e.color : new Color(33, 150, 243));
                g.fillRoundRect(e.x, e.y, e.w, e.h, 12, 12);
                text(g, e, e.text, Color.WHITE, 16, true, -1);
            }
            case "icon" -> {
                g.setColor(e.color);
                g.fillRoundRect(e.x, e.y, e.w, e.h, 14, 14);
                text(g, e, e.glyph, Color.WHITE, 24, true, -1);
            }
            case "text" -> text(g, e, e.text, e.color != null ? e.color : DARK, 14, false, -1);
            case "row" -> {
                text(g, e, e.text, DARK, 15, false, 16);
                g.setColor(new Color(224, 224, 224));
                g.drawLine(e.x, e.y + e.h - 1, e.x + e.w, e.y + e.h - 1);
            }
            case "h1" -> text(g, e, e.text, DARK, 24, true, 0);
            case "a" -> {
                int end = text(g, e, e.text, new Color(25, 118, 210), 15, false, 0);
                g.drawLine(e.x, e.y + e.h - 4, end, e.y + e.h - 4);
            }
            default -> text(g, e, e.text, GRAY, 14, false, 0);
        }
        Shape clip = g.getClip();
        g.clipRect(e.x, e.y, e.w, e.h);
        e.children.forEach(child -> draw(g, child));
        g.setClip(clip);
    }

    private static void fill(Graphics2D g, El e, Color color) {
        g.setColor(color);
        g.fillRect(e.x, e.y, e.w, e.h);
    }

    /** Draws the text centred vertically, at the left offset or centred (-1); gives its right end. */
    private static int text(Graphics2D g, El e, String text, Color color, int size, boolean bold, int left) {
        if (text == null || text.isEmpty()) {
            return e.x;
        }
        g.setFont(new Font(Font.SANS_SERIF, bold ? Font.BOLD : Font.PLAIN, size));
        FontMetrics metrics = g.getFontMetrics();
        int x = left < 0 ? e.x + (e.w - metrics.stringWidth(text)) / 2 : e.x + left;
        g.setColor(color);
        g.drawString(text, x, e.y + (e.h + metrics.getAscent() - metrics.getDescent()) / 2);
        return x + metrics.stringWidth(text);
    }

    /** The application's icon as PNG, drawn like on the home screen. */
    static byte[] icon(CloudServer.App application) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        El icon = new El("icon", null, null, SYSTEM, 0, 0, 64, 64);
        g.setColor(application.color());
        g.fillRoundRect(0, 0, 64, 64, 18, 18);
        text(g, icon, application.applicationName.substring(0, 1), Color.WHITE, 32, true, -1);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
