// Stand-in for the device cloud (not the maker's server): a plain HTTP server on 127.0.0.1 that the
// cloud client replacement (stubs/cloud) talks to. It reads users, projects, access keys, devices and
// applications from a JSON data file (stubs/cloud-server/cloud.json), keeps its state in memory and
// runs stand-in devices (StandInDevice) whose screen and dump are drawn from their state.
// Run: java cloudserver.CloudServer PORT [DATA_FILE]
package cloudserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CloudServer {
    static final Gson GSON = new Gson();
    private static final long RESERVATION_MILLIS = 30 * 60_000L;
    private static final long EXTENSION_MILLIS = 15 * 60_000L;
    private static final int LATEST_LOG_LINES = 100;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Data data;
    private final List<String> log = new ArrayList<>();

    /** The data file's content. */
    static final class Data {
        List<Project> projects;
        List<User> users;
        List<AccessKey> accessKeys;
        List<StandInDevice> devices;
        List<App> applications;
    }

    static final class Project {
        long id;
        String name;
    }

    static final class User {
        String name;
        String password;
        List<Long> projects;
    }

    static final class AccessKey {
        String user;
        long project;
        String key;
    }

    /** One version of an application. */
    static final class App {
        int id;
        String name;
        String applicationName;
        String bundleIdentifier;
        String version;
        String os;
        List<Long> projects;
        boolean blocked;
        String blockMessage;

        Color color() {
            return Color.getHSBColor(Math.floorMod(bundleIdentifier.hashCode(), 360) / 360f, 0.55f, 0.8f);
        }
    }

    private record Login(User user, long project) {
    }

    private record Binary(String type, byte[] bytes) {
    }

    /** A refused request: the HTTP status and the reason sent back. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java cloudserver.CloudServer PORT [DATA_FILE]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/cloud-server/cloud.json");
        CloudServer server = start(Integer.parseInt(args[0]), dataFile);
        System.out.println("Cloud stand-in listening on " + server.getUrl() + " with the data of " + dataFile);
    }

    /** Starts a server on the port (0: any free port) with the data file's content. */
    public static CloudServer start(int port, File dataFile) throws IOException {
        return new CloudServer(port, dataFile);
    }

    private CloudServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath())) {
            data = GSON.fromJson(reader, Data.class);
        }
        for (StandInDevice device : data.devices) {
            device.installed.forEach(id -> device.apps.put(app(id).bundleIdentifier, app(id)));
            if ("IN_USE".equals(device.status)) {
                device.reservationEnd = System.currentTimeMillis() + RESERVATION_MILLIS;
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(executor);
        server.start();
        log(log, "Cloud stand-in started on " + getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    static void log(List<String> lines, String line) {
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
        if (lines.size() > 10_000) {
            lines.remove(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            byte[] content = exchange.getRequestBody().readAllBytes();
            Object result;
            synchronized (this) {
                result = route(exchange, content);
            }
            if (result instanceof Binary binary) {
                type = binary.type();
                body = binary.bytes();
            } else {
                body = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail fail) {
            status = fail.status;
            type = "text/plain";
            body = fail.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain";
            body = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        synchronized (this) {
            if (status != 200 || !request.contains("/poll") && !request.contains("/screen")) {
                log(log, request + " -> " + status + (status == 200 ? "" : " " + new String(body, StandardCharsets.UTF_8)));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange, byte[] content) {
        expireReservations();
        Login login = login(exchange.getRequestHeaders());
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String[] parts = path.split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String route = exchange.getRequestMethod() + " " + path.replaceAll("/\\d+", "/*");
        switch (route) {
            case "GET user":
                return userJson(login);
            case "GET devices": {
                JsonArray devices = new JsonArray();
                for (StandInDevice device : data.devices) {
                    if (!"true".equals(query.get("available")) || device.projects.contains(login.project())
                            && List.of("AVAILABLE", "IN_USE", "CLEANUP").contains(device.status)) {
                        devices.add(device.json());
                    }
                }
                return devices;
            }
            case "POST remote-debug":
                return remoteDebug(login, query.get("serial"), Boolean.parseBoolean(query.get("active")));
            case "GET applications": {
                JsonArray applications = new JsonArray();
                data.applications.forEach(app -> applications.add(appJson(app)));
                return applications;
            }
            case "POST applications":
                return upload(login, Long.parseLong(query.get("projectId")), query.get("fileName"), content);
            case "DELETE applications/*":
                return delete(login, app(Integer.parseInt(parts[1])));
            case "GET support":
                return new Binary("application/zip", support(login, query.get("mode"), query.get("deviceId")));
            default:
                if (parts.length == 3 && parts[0].equals("devices")) {
                    return deviceRoute(login, route, device(Integer.parseInt(parts[1])), query, content);
                }
                throw new Fail(404, "No such call: " + route);
        }
    }

    private Object deviceRoute(Login login, String route, StandInDevice device, Map<String, String> query, byte[] content) {
        if (route.equals("POST devices/*/reserve")) {
            return reserve(login, device, query.get("variant"));
        }
        if (route.equals("POST devices/*/release")) {
            return release(login, device);
        }
        if (!"IN_USE".equals(device.status) || !login.user().name.equals(device.reservedBy)) {
            throw new Fail(410, "Device " + device.name + " is not reserved by " + login.user().name);
        }
        JsonObject body = content.length == 0 ? new JsonObject()
                : GSON.fromJson(new String(content, StandardCharsets.UTF_8), JsonObject.class);
        switch (route) {
            case "GET devices/*/info":
                return device.info();
            case "GET devices/*/poll":
                return device.poll(Long.parseLong(query.get("after")));
            case "GET devices/*/screen":
                return new Binary("image/png", device.screen());
            case "GET devices/*/dump":
                return device.dumps();
            case "POST devices/*/input":
                device.input(body);
                return new JsonObject();
            case "POST devices/*/extend": {
                device.reservationEnd += EXTENSION_MILLIS;
                device.log("Reservation extended to " + new Date(device.reservationEnd));
                JsonObject answer = new JsonObject();
                answer.addProperty("reservationEnd", device.reservationEnd);
                answer.addProperty("serverTime", System.currentTimeMillis());
                return answer;
            }
            case "POST devices/*/install":
                return device.install(usable(login, body), body.get("instrumented").getAsBoolean());
            case "POST devices/*/launch":
                return device.launch(usable(login, body), body.get("instrumented").getAsBoolean());
            case "POST devices/*/launch-url":
                return device.launchUrl(body.get("url").getAsString());
            case "POST devices/*/uninstall":
                return device.uninstall(app(body.get("applicationId").getAsInt()));
            default:
                throw new Fail(404, "No such call: " + route);
        }
    }

    /** The user and project of the request's credentials: basic (with X-Project) or an access key. */
    private Login login(Headers headers) {
        String authorization = headers.getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Bearer ")) {
            String key = authorization.substring("Bearer ".length());
            for (AccessKey accessKey : data.accessKeys) {
                if (accessKey.key.equals(key)) {
                    return member(user(accessKey.user), accessKey.project);
                }
            }
            throw new Fail(401, "Invalid access key");
        }
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] login = new String(Base64.getDecoder().decode(authorization.substring("Basic ".length())),
                    StandardCharsets.UTF_8).split(":", 2);
            User user = user(login[0]);
            if (user == null || login.length < 2 || !user.password.equals(login[1])) {
                throw new Fail(401, "Wrong user name or password");
            }
            String projectId = headers.getFirst("X-Project");
            String projectName = headers.getFirst("X-Project-Name");
            long project = user.projects.get(0);
            if (projectId != null) {
                project = Long.parseLong(projectId);
            } else if (projectName != null) {
                project = data.projects.stream().filter(p -> p.name.equals(projectName)).mapToLong(p -> p.id)
                        .findFirst().orElse(-1);
            }
            return member(user, project);
        }
        throw new Fail(401, "Authentication required");
    }

    private static Login member(User user, long project) {
        if (user == null || !user.projects.contains(project)) {
            throw new Fail(403, "User is not a member of project " + project);
        }
        return new Login(user, project);
    }

    private User user(String name) {
        return data.users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    private StandInDevice device(int id) {
        return data.devices.stream().filter(d -> d.id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "No device " + id));
    }

    private App app(int id) {
        return data.applications.stream().filter(a -> a.id == id).findFirst()
                .orElseThrow(() -> new Fail(404, "No application " + id));
    }

    /** The body's application, if the login's project may use it. */
    private App usable(Login login, JsonObject body) {
        App app = app(body.get("applicationId").getAsInt());
        if (!app.projects.contains(login.project())) {
            throw new Fail(403, "Application " + app.applicationName + " is not available to project " + login.project());
        }
        return app;
    }

    private void expireReservations() {
        for (StandInDevice device : data.devices) {
            if ("IN_USE".equals(device.status) && device.reservationEnd < System.currentTimeMillis()) {
                device.log("Reservation of " + device.reservedBy + " ended");
                device.free();
            }
        }
    }

    private JsonObject userJson(Login login) {
        JsonObject user = new JsonObject();
        user.addProperty("name", login.user().name);
        user.addProperty("projectId", login.project());
        JsonArray projects = new JsonArray();
        for (Project project : data.projects) {
            if (login.user().projects.contains(project.id)) {
                projects.add(GSON.toJsonTree(project));
            }
        }
        user.add("projects", projects);
        data.accessKeys.stream()
                .filter(k -> k.user.equals(login.user().name) && k.project == login.project()).findFirst()
                .ifPresent(k -> user.addProperty("accessKey", k.key));
        return user;
    }

    private JsonObject reserve(Login login, StandInDevice device, String variant) {
        if (!device.projects.contains(login.project())) {
            throw new Fail(403, "Device " + device.name + " is not in project " + login.project());
        }
        boolean mine = "IN_USE".equals(device.status) && login.user().name.equals(device.reservedBy);
        if (!mine && !"AVAILABLE".equals(device.status)) {
            throw new Fail(409, "Device " + device.name + " is " + device.status
                    + (device.reservedBy == null ? "" : " (reserved by " + device.reservedBy + ")"));
        }
        if (!mine) {
            device.status = "IN_USE";
            device.reservedBy = login.user().name;
            device.reservationEnd = System.currentTimeMillis() + RESERVATION_MILLIS;
        }
        device.log("Opened by " + login.user().name + " for " + variant + ", reserved until " + new Date(device.reservationEnd));
        return device.json();
    }

    private JsonObject release(Login login, StandInDevice device) {
        if ("IN_USE".equals(device.status)) {
            if (!login.user().name.equals(device.reservedBy)) {
                throw new Fail(409, "Device " + device.name + " is reserved by another user");
            }
            device.log("Released by " + login.user().name);
            device.free();
        }
        return device.json();
    }

    private JsonObject remoteDebug(Login login, String serial, boolean active) {
        StandInDevice device = data.devices.stream()
                .filter(d -> d.uid.equals(serial) || d.serialNumber.equals(serial)).findFirst()
                .orElseThrow(() -> new Fail(404, "No device " + serial));
        if (!device.projects.contains(login.project())) {
            throw new Fail(403, "Device " + device.name + " is not in project " + login.project());
        }
        device.setRemoteDebug(active, login.user().name);
        return device.json();
    }

    private JsonObject appJson(App app) {
        JsonObject json = new JsonObject();
        json.addProperty("id", app.id);
        json.addProperty("name", app.name);
        json.addProperty("applicationName", app.applicationName);
        json.addProperty("bundleIdentifier", app.bundleIdentifier);
        json.addProperty("version", app.version);
        json.addProperty("osType", app.os);
        json.addProperty("applicationIcon", Base64.getEncoder().encodeToString(StandInDevice.icon(app)));
        json.add("projects", GSON.toJsonTree(app.projects));
        return json;
    }

    /** Adds the uploaded file as an application; name (and version) from "Name-1.2.apk", OS from the extension. */
    private JsonObject upload(Login login, long projectId, String fileName, byte[] content) {
        member(login.user(), projectId);
        String lower = fileName.toLowerCase(Locale.ROOT);
        String os = lower.endsWith(".apk") ? "ANDROID" : lower.endsWith(".ipa") ? "IOS" : null;
        if (os == null) {
            throw new Fail(400, "Only .apk and .ipa files can be uploaded: " + fileName);
        }
        String base = fileName.substring(0, fileName.length() - 4);
        Matcher versioned = Pattern.compile("(.+?)[-_ ]v?(\\d+(\\.\\d+)*)").matcher(base);
        App app = new App();
        app.id = data.applications.stream().mapToInt(a -> a.id).max().orElse(0) + 1;
        app.applicationName = versioned.matches() ? versioned.group(1) : base;
        app.version = versioned.matches() ? versioned.group(2) : "1.0";
        app.bundleIdentifier = "com.upload." + app.applicationName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        app.name = os.equals("ANDROID") ? app.bundleIdentifier + "/.MainActivity" : app.bundleIdentifier;
        app.os = os;
        app.projects = new ArrayList<>(List.of(projectId));
        data.applications.add(app);
        log(log, "Uploaded " + fileName + " (" + content.length + " bytes) as application " + app.id);
        return appJson(app);
    }

    private JsonObject delete(Login login, App app) {
        if (!app.projects.contains(login.project())) {
            throw new Fail(403, "Application " + app.applicationName + " is not available to project " + login.project());
        }
        data.applications.remove(app);
        log(log, "Deleted application " + app.id + " " + app.applicationName + " " + app.version);
        return new JsonObject();
    }

    /** A zip of the server log and, for a device, the device log: the latest lines or all of them. */
    private byte[] support(Login login, String mode, String deviceId) {
        Map<String, List<String>> logs = new HashMap<>();
        logs.put("server.log", log);
        if (deviceId != null) {
            StandInDevice device = device(Integer.parseInt(deviceId));
            if (!device.projects.contains(login.project())) {
                throw new Fail(403, "Device " + device.name + " is not in project " + login.project());
            }
            logs.put("device-" + device.name.replaceAll("\\W+", "_") + ".log", device.log);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, List<String>> entry : logs.entrySet()) {
                List<String> lines = entry.getValue();
                if ("LATEST".equals(mode)) {
                    lines = lines.subList(Math.max(0, lines.size() - LATEST_LOG_LINES), lines.size());
                }
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new Fail(500, e.toString());
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
