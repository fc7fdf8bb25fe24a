package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the app's web service (the event content, login and sync host that the app reaches through its
 * setting API_url_prefix_secure), which can't be had here: one small HTTP server on a loopback port. It hands out
 * the event and attendee-list databases that the build makes from src/main/db (read from the app's resource apk,
 * or from a folder), and answers the endpoints that the app's jobs call from its own data (stubs/stubserver/data.json)
 * and from what is posted to it, kept in memory (see {@link Service}).
 *
 * Start: {@code StubServer.start(port)} (tests; the app's settings point at http://127.0.0.1:8080/) or
 * {@code java stubserver.StubServer [port] [databases folder or resource apk]}.
 */
public final class StubServer {
    /** The port that the app's URL settings name (settings_kv in src/main/db/ces.sql, res/values/strings_server.xml). */
    public static final int DEFAULT_PORT = 8080;

    private final HttpServer http;
    private final Service service;

    private StubServer(HttpServer http, Service service) {
        this.http = http;
        this.service = service;
    }

    /** Starts the server on the loopback address with the default data and databases. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultDataFile(), findDatabases(null));
    }

    public static StubServer start(int port, File dataFile, Map<String, byte[]> databases) throws IOException {
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Service service = new Service(data, databases);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> handle(service, exchange));
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return new StubServer(http, service);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Service getService() {
        return service;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port, defaultDataFile(), findDatabases(args.length > 1 ? new File(args[1]) : null));
        System.out.println("stand-in server on http://127.0.0.1:" + server.getPort() + "/ serving "
                + server.service.databaseNames());
    }

    /** stubs/stubserver/data.json under the working folder (the project's), or the path in -Dstubserver.data. */
    static File defaultDataFile() {
        return new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
    }

    /**
     * The databases the server hands out, by file name: the files of a folder, or assets/databases/* of a resource
     * apk. Without a source given, the resource apk that the build names for Robolectric
     * (com/android/tools/test_config.properties on the class path), else target/assets/databases.
     */
    static Map<String, byte[]> findDatabases(File source) throws IOException {
        if (source == null) {
            InputStream config = StubServer.class.getClassLoader()
                    .getResourceAsStream("com/android/tools/test_config.properties");
            if (config != null) {
                Properties properties = new Properties();
                try (InputStream in = config) {
                    properties.load(in);
                }
                String apk = properties.getProperty("android_resource_apk");
                if (apk != null) {
                    source = new File(apk);
                }
            }
            if (source == null || !source.exists()) {
                source = new File("target/assets/databases");
            }
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (source.isDirectory()) {
            File[] list = source.listFiles((dir, name) -> name.endsWith(".sqlite"));
            if (list != null) {
                for (File f : list) {
                    files.put(f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        } else {
            try (ZipFile zip = new ZipFile(source)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (name.startsWith("assets/databases/") && name.endsWith(".sqlite")) {
                        try (InputStream in = zip.getInputStream(entry)) {
                            files.put(name.substring(name.lastIndexOf('/') + 1), readAll(in));
                        }
                    }
                }
            }
        }
        return files;
    }

    private static void handle(Service service, HttpExchange exchange) throws IOException {
        Request request;
        Response response;
        try {
            request = Request.read(exchange);
            response = service.answer(request);
        } catch (RuntimeException e) {
            response = Response.error(400, 4000, String.valueOf(e.getMessage()));
        }
        if (Boolean.getBoolean("app.log")) {
            System.out.println("stubserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status);
        }
        byte[] body = response.body;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * One request: method, path without the leading '/', the parameters of the query, of a form or multipart body
     * and the top-level members of a JSON object body (JSON values other than strings kept as JSON text), the JSON
     * body itself, and the headers.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The parts of a multipart body, as sent. */
        public final Map<String, byte[]> parts = new LinkedHashMap<>();
        /** The content types of the multipart body's parts that name one. */
        public final Map<String, String> partTypes = new LinkedHashMap<>();
        public final JsonElement json;
        public final byte[] body;
        private final HttpExchange exchange;

        private Request(String method, String path, JsonElement json, byte[] body, HttpExchange exchange) {
            this.method = method;
            this.path = path;
            this.json = json;
            this.body = body;
            this.exchange = exchange;
        }

        static Request read(HttpExchange exchange) throws IOException {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
            String rawContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String contentType = rawContentType == null ? "" : rawContentType.toLowerCase(Locale.ROOT);
            String text = new String(body, StandardCharsets.UTF_8);
            JsonElement json = null;
            String trimmed = text.trim();
            if (!contentType.startsWith("multipart/") && !contentType.startsWith("image/")
                    && (trimmed.startsWith("{") || trimmed.startsWith("["))) {
                json = JsonParser.parseString(text);
            }
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/+", "");
            Request request = new Request(exchange.getRequestMethod(), path, json, body, exchange);
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(text, request.params);
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), rawContentType, request);
            } else if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    request.params.put(e.getKey(), v.isJsonNull() ? null
                            : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return request;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The base URL that the client used to reach this server, e.g. "http://127.0.0.1:8080/". */
        public String baseUrl() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
        }

        private static void parseQuery(String query, Map<String, String> into) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** Splits the body (read byte for byte as ISO-8859-1) at the boundary; text values are UTF-8. */
        private static void parseMultipart(String text, String contentType, Request into) {
            int at = contentType.indexOf("boundary=");
            if (at < 0) {
                return;
            }
            String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    String value = part.substring(split + 4);
                    if (value.endsWith("\r\n")) {
                        value = value.substring(0, value.length() - 2);
                    }
                    byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                    into.parts.put(name.group(1), bytes);
                    java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^;\\s]+)").matcher(head);
                    if (type.find()) {
                        into.partTypes.put(name.group(1), type.group(1));
                    }
                    into.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** One answer: status, content type, extra headers and body. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, JsonElement json) {
            return new Response(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Response json(JsonElement json) {
            return json(200, json);
        }

        static Response error(int status, int errorCode, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", errorCode);
            o.addProperty("message", message);
            return json(status, o);
        }

        Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
