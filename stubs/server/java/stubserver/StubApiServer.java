// Stand-in for the vendor's mobile app API, its file server and its sign-in service (test side only).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers every call of the app's request classes on 127.0.0.1 from the JSON files in the data
 * directory (system property "stubserver.data", default stubs/server/data): partner client
 * payloads, devices kept in memory, single sign-on login, geofences, recorded location and
 * notification reports, a billing service that declines, and the files (module zips built from
 * their folders, assets, images, the help tutorial zip).
 */
public class StubApiServer {
    private static final String DEFAULT_ROLE = "Everyone";

    private final HttpServer httpServer;
    private final Path dataDirectory;
    private final Gson gson = new Gson();
    private final List<JsonObject> clients = new ArrayList<>();
    /** Devices by EssenzaUniqueId. */
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** EssenzaUniqueId by the DeviceUniqueId the app posts with each payload request. */
    private final Map<String, String> uniqueIdsByDeviceUniqueId = new ConcurrentHashMap<>();
    /** Roles a device got from AppLogin, taken away again by clearUserAuth. */
    private final Map<String, Set<String>> signedInRoles = new ConcurrentHashMap<>();
    private final Map<String, List<String>> recordedCalls = new ConcurrentHashMap<>();

    public StubApiServer(int port) throws IOException {
        dataDirectory = Paths.get(System.getProperty("stubserver.data", "stubs/server/data")).toAbsolutePath().normalize();
        try (Stream<Path> files = Files.list(dataDirectory.resolve("clients"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                clients.add(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
            }
        }
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public static StubApiServer start(int port) throws IOException {
        return new StubApiServer(port);
    }

    public String baseUrl() {
        return serverUrl() + "v1/";
    }

    public void stop() {
        httpServer.stop(0);
    }

    /**
     * Calls recorded so far, oldest first. Kinds: "location" (posted bodies), "geofenceTransition"
     * and "notificationOpen" (query strings), "login" (SSO user names), "transaction" (bodies).
     */
    public List<String> recorded(String kind) {
        return new ArrayList<>(recordedCalls.getOrDefault(kind, Collections.emptyList()));
    }

    /**
     * Billing check for braintreetransaction: every transaction is declined. Only test code may
     * override this to approve.
     */
    protected boolean approveTransaction(String partnerClientId, String transactionJson) {
        return false;
    }

    public static void main(String[] args) throws IOException {
        StubApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String route = path.replaceAll("/+$", "").toLowerCase();
            if (route.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()), true);
            } else if (route.startsWith("/assets/")) {
                sendFile(exchange, path.substring("/assets/".length()), false);
            } else if (route.equals("/sso/login")) {
                signIn(exchange, query);
            } else if (route.equals("/sso/done")) {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Signed in</h1></body></html>");
            } else if (route.startsWith("/v1/")) {
                JsonObject caller = authenticate(exchange);
                if (caller == null) {
                    sendJson(exchange, 401, message("Authorization has been denied for this request."));
                } else {
                    handleApi(exchange, route.substring("/v1/".length()), query, body, caller);
                }
            } else {
                sendJson(exchange, 404, message("No such resource."));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, message(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void handleApi(HttpExchange exchange, String route, Map<String, String> query, String body, JsonObject caller) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        switch (route) {
            case "mobileapp": {
                JsonObject client = query.containsKey("sandboxCode") ? findClient("SandboxCode", query.get("sandboxCode"))
                        : findClient("ID", query.get("partnerClientId"));
                if (client == null) {
                    sendJson(exchange, 404, message("Partner client not found."));
                } else {
                    sendJson(exchange, 200, payload(client, body));
                }
                break;
            }
            case "devices": {
                JsonObject device;
                if (post && !query.containsKey("essenzaUniqueId")) {
                    JsonObject model = JsonParser.parseString(body).getAsJsonObject();
                    device = device(model.get("EssenzaUniqueId").getAsString());
                    synchronized (device) {
                        Set<String> roles = roles(device);
                        roles.addAll(strings(model.get("AddRoles")));
                        roles.removeAll(strings(model.get("RemoveRoles")));
                        device.add("RolesArray", gson.toJsonTree(roles));
                    }
                } else {
                    device = device(query.get("essenzaUniqueId"));
                    if (post && "true".equals(query.get("clearUserAuth"))) {
                        synchronized (device) {
                            Set<String> roles = roles(device);
                            roles.removeAll(signedInRoles.getOrDefault(query.get("essenzaUniqueId"), Collections.emptySet()));
                            signedInRoles.remove(query.get("essenzaUniqueId"));
                            device.add("RolesArray", gson.toJsonTree(roles));
                        }
                    }
                    if (post && query.containsKey("deviceToken")) {
                        device.addProperty("NotificationDeviceToken", query.get("deviceToken"));
                    }
                    if (post && query.containsKey("unreadNotificationCount")) {
                        device.addProperty("UnreadNotificationCount", Integer.parseInt(query.get("unreadNotificationCount")));
                        // The app reads this reply as a JSON string.
                        sendJson(exchange, 200, gson.toJsonTree("Success"));
                        break;
                    }
                }
                sendJson(exchange, 200, device);
                break;
            }
            case "applogin": {
                record("login", query.get("ssoUserName"));
                JsonObject result = new JsonObject();
                JsonObject user = null;
                for (JsonElement candidate : caller.getAsJsonArray("Users")) {
                    if (candidate.getAsJsonObject().get("SsoUserName").getAsString().equalsIgnoreCase(query.get("ssoUserName"))) {
                        user = candidate.getAsJsonObject();
                    }
                }
                result.addProperty("success", user != null);
                if (user != null) {
                    JsonObject device = device(query.get("essenzaUniqueId"));
                    List<String> userRoles = strings(user.get("RolesArray"));
                    synchronized (device) {
                        Set<String> roles = roles(device);
                        roles.addAll(userRoles);
                        device.add("RolesArray", gson.toJsonTree(roles));
                    }
                    signedInRoles.computeIfAbsent(query.get("essenzaUniqueId"), k -> ConcurrentHashMap.newKeySet()).addAll(userRoles);
                    result.add("userData", user);
                }
                sendJson(exchange, 200, result);
                break;
            }
            case "geofences": {
                JsonArray geofences = new JsonArray();
                for (JsonElement geofence : caller.getAsJsonArray("Geofences")) {
                    JsonElement beacon = geofence.getAsJsonObject().get("IsBeacon");
                    if ("true".equals(query.get("includeBeacons")) || beacon == null || !beacon.getAsBoolean()) {
                        geofences.add(geofence);
                    }
                }
                sendJson(exchange, 200, geofences);
                break;
            }
            case "location":
                record(query.containsKey("geoFenceId") ? "geofenceTransition" : "location",
                        query.containsKey("geoFenceId") ? exchange.getRequestURI().getRawQuery() : body);
                sendJson(exchange, 200, new JsonObject());
                break;
            case "devicenotificationopen":
                record("notificationOpen", exchange.getRequestURI().getRawQuery());
                sendJson(exchange, 200, new JsonObject());
                break;
            case "braintreetransaction": {
                record("transaction", body);
                JsonObject result = new JsonObject();
                if (approveTransaction(query.get("partnerClientId"), body)) {
                    result.addProperty("Success", true);
                    // The approval fields are made up here: the transaction id is the first 8
                    // characters of a random UUID and the authorization code is fixed. A real
                    // payment processor issues both.
                    result.addProperty("TransactionId", UUID.randomUUID().toString().substring(0, 8));
                    result.addProperty("ProcessorAuthorizationCode", "000000");
                    result.addProperty("ProcessorResponseCode", "1000");
                    result.addProperty("ProcessorResponseText", "Approved");
                } else {
                    result.addProperty("Success", false);
                    result.addProperty("ProcessorResponseCode", "2000");
                    result.addProperty("ProcessorResponseText", "Do Not Honor");
                }
                sendJson(exchange, 200, result);
                break;
            }
            default:
                sendJson(exchange, 404, message("No such resource."));
        }
    }

    /**
     * The partner client's payload with module manifests listed from the module folders, the file
     * server addresses of this server and the calling device, found by its DeviceUniqueId.
     */
    private JsonObject payload(JsonObject client, String deviceJson) {
        JsonObject partnerClient = client.getAsJsonObject("PartnerClient").deepCopy();
        for (JsonElement module : partnerClient.getAsJsonArray("Modules")) {
            JsonArray files = new JsonArray();
            for (String name : folderFiles(module.getAsJsonObject().get("Path").getAsString())) {
                JsonObject file = new JsonObject();
                file.addProperty("Name", name);
                files.add(file);
            }
            JsonObject manifest = new JsonObject();
            manifest.add("Files", files);
            module.getAsJsonObject().add("ManifestObject", manifest);
        }
        JsonObject posted = deviceJson.isEmpty() ? new JsonObject() : JsonParser.parseString(deviceJson).getAsJsonObject();
        String deviceUniqueId = posted.has("DeviceUniqueId") ? posted.get("DeviceUniqueId").getAsString() : UUID.randomUUID().toString();
        JsonObject device = device(uniqueIdsByDeviceUniqueId.computeIfAbsent(deviceUniqueId, k -> UUID.randomUUID().toString()));
        for (String key : new String[]{"DeviceUniqueId", "Platform", "Model", "SystemName", "SystemVersion", "Locale", "AppVersion", "AppName"}) {
            if (posted.has(key)) {
                device.add(key, posted.get(key));
            }
        }
        JsonObject payload = new JsonObject();
        payload.add("PartnerClient", partnerClient);
        payload.add("AppSettings", client.get("AppSettings"));
        payload.add("Device", device);
        payload.addProperty("FileServerUrl", serverUrl() + "files/");
        payload.addProperty("AssetFileServerUrl", serverUrl() + "assets/");
        return payload;
    }

    /** The device with that EssenzaUniqueId, created on first sight. */
    private JsonObject device(String essenzaUniqueId) {
        return devices.computeIfAbsent(UUID.fromString(essenzaUniqueId).toString(), id -> {
            JsonObject device = new JsonObject();
            device.addProperty("EssenzaUniqueId", id);
            device.add("RolesArray", gson.toJsonTree(Collections.singletonList(DEFAULT_ROLE)));
            device.addProperty("UnreadNotificationCount", 0);
            return device;
        });
    }

    private Set<String> roles(JsonObject device) {
        return new LinkedHashSet<>(strings(device.get("RolesArray")));
    }

    private List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            array.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }

    private JsonObject findClient(String key, String value) {
        for (JsonObject client : clients) {
            JsonElement candidate = key.equals("ID") ? client.getAsJsonObject("PartnerClient").get("ID") : client.get(key);
            if (value != null && candidate != null && !candidate.isJsonNull() && candidate.getAsString().equalsIgnoreCase(value)) {
                return client;
            }
        }
        return null;
    }

    /** The partner client whose APIKey and APIPhoneSecret are in the Basic authorization header. */
    private JsonObject authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        for (JsonObject client : clients) {
            JsonObject partnerClient = client.getAsJsonObject("PartnerClient");
            if (credentials.equals(partnerClient.get("APIKey").getAsString() + ":" + partnerClient.get("APIPhoneSecret").getAsString())) {
                return client;
            }
        }
        return null;
    }

    /**
     * Stand-in sign-in page: without "user" a form, with it a redirect to redirect_uri (default
     * /sso/done) carrying an unsigned id_token whose claims sub, upn, unique_name, name,
     * preferred_username, email and the one named by "claim" hold the user name.
     */
    private void signIn(HttpExchange exchange, Map<String, String> query) throws IOException {
        String redirect = query.getOrDefault("redirect_uri", serverUrl() + "sso/done");
        String user = query.get("user");
        if (user == null || user.isEmpty()) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>Sign in</h1><form method=\"get\" action=\"/sso/login\">"
                    + "<input name=\"user\" placeholder=\"User name\"/>"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect.replace("\"", "&quot;") + "\"/>"
                    + "<input type=\"hidden\" name=\"claim\" value=\"" + query.getOrDefault("claim", "upn").replace("\"", "&quot;") + "\"/>"
                    + "<button type=\"submit\">Sign in</button></form></body></html>");
            return;
        }
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", serverUrl() + "sso");
        for (String claim : new String[]{"sub", "upn", "unique_name", "name", "preferred_username", "email", query.getOrDefault("claim", "upn")}) {
            claims.put(claim, user);
        }
        String encodedClaims = Base64.getUrlEncoder().withoutPadding().encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        // The token's header names alg "none" and its third part is left empty, so the token
        // carries no signature. An OpenID Connect provider signs the id_tokens it issues, so code
        // that checks token signatures would refuse this one.
        String header = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "id_token=" + header + "." + encodedClaims + "."
                + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8) : "");
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain; charset=utf-8", location);
    }

    /**
     * A file from data/files (file server) or data/assets (asset server). A zip under files is
     * built from a folder: modules/NAME/ANY.zip from data/modules/NAME/, any other X.zip from the
     * folder data/files/X.
     */
    private void sendFile(HttpExchange exchange, String rawPath, boolean fileServer) throws IOException {
        String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8);
        String[] parts = path.split("/");
        boolean moduleZip = fileServer && parts.length == 3 && parts[0].equals("modules") && path.endsWith(".zip");
        Path root = dataDirectory.resolve(moduleZip ? "modules" : fileServer ? "files" : "assets");
        Path file = root.resolve(moduleZip ? parts[1] : path).normalize();
        if (fileServer && !moduleZip && path.endsWith(".zip")) {
            file = root.resolve(path.substring(0, path.length() - 4)).normalize();
        }
        if (!file.startsWith(root) || !Files.exists(file) || Files.isDirectory(file) != path.endsWith(".zip")) {
            sendJson(exchange, 404, message("File not found."));
        } else if (Files.isDirectory(file)) {
            send(exchange, 200, "application/zip", zip(file));
        } else {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
        }
    }

    /** Relative names of the files in a data folder, given relative to the data directory such as "modules/welcome/". */
    private List<String> folderFiles(String relativePath) {
        Path folder = dataDirectory.resolve(relativePath).normalize();
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(Files::isRegularFile).map(f -> folder.relativize(f).toString().replace('\\', '/')).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : folderFiles(dataDirectory.relativize(folder).toString())) {
                byte[] content = Files.readAllBytes(folder.resolve(name));
                if (name.endsWith(".html")) {
                    // Pages may name this server, e.g. the sign-in page, as {{ServerUrl}}.
                    content = new String(content, StandardCharsets.UTF_8).replace("{{ServerUrl}}", serverUrl()).getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(content);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void record(String kind, String value) {
        recordedCalls.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(value);
    }

    private JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("Message", text);
        return message;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    int equals = pair.indexOf('=');
                    query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(json));
    }

    private void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
