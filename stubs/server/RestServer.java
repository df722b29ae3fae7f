// Stand-in for the maker's REST server (https://api.service.example/rest/1.0/), which can't be had
// here. It serves the paths the app requests from a JSON data file, in the envelope that
// HttpManager.handleResponse reads, and small placeholder PNGs for image URLs. The app reaches it
// through the JVM proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> and the same
// for https.proxyHost and https.proxyPort: the port takes plain proxy requests and CONNECT tunnels
// to its TLS side, whose self-signed certificate for api.service.example keytool writes to
// target/stand-in-tls.p12 (password "stand-in"), the trust store the app's JVM is given.
//
// Start: java stubs/server/RestServer.java <port> [data file, default stubs/server/data.json]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RestServer {
    static final String NO_SESSION = "804";

    final Map<String, Object> data;
    final List<Object> users;
    final Set<String> deviceTokens = new HashSet<>();
    final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    RestServer(String dataFile) throws IOException {
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).value();
        users = (List<Object>) data.get("users");
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("REST server stand-in listening on 127.0.0.1:" + args[0]);
    }

    static final String KEY_STORE = "target/stand-in-tls.p12";

    public static HttpServer start(int port, String dataFile) throws IOException {
        RestServer rest = new RestServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", rest::handle);
        server.start();
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        tls.createContext("/", rest::handle);
        tls.start();
        ServerSocket proxy = new ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, server.getAddress().getPort(), tls.getAddress().getPort())).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** Makes the key store with keytool once, then a server context from it. */
    static SSLContext sslContext() throws IOException {
        File store = new File(KEY_STORE);
        try {
            if (!store.exists()) {
                store.getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=api.service.example", "-ext", "SAN=dns:api.service.example",
                        "-storetype", "PKCS12", "-keystore", KEY_STORE, "-storepass", "stand-in").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "stand-in".toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "stand-in".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** A proxy connection: a CONNECT goes on to the TLS side, anything else to the plain one. */
    static void tunnel(Socket client, int plainPort, int tlsPort) {
        try (Socket c = client; InputStream in = c.getInputStream()) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1 && b != '\n'; ) {
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            try (Socket target = new Socket("127.0.0.1", connect ? tlsPort : plainPort)) {
                if (connect) {
                    // The request's header lines end with an empty one.
                    for (int b, run = 1; run < 2 && (b = in.read()) != -1; ) {
                        run = b == '\n' ? run + 1 : b == '\r' ? run : 0;
                    }
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    head.write('\n');
                    target.getOutputStream().write(head.toByteArray());
                }
                Thread back = new Thread(() -> {
                    try {
                        target.getInputStream().transferTo(c.getOutputStream());
                        c.shutdownOutput();
                    } catch (IOException ignored) {
                        // The other side closed.
                    }
                });
                back.start();
                in.transferTo(target.getOutputStream());
                target.shutdownOutput();
                back.join();
            }
        } catch (IOException | InterruptedException ignored) {
            // The client went away.
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json";
        // Images of the data file, and the video thumbnails the app asks YouTube's image host for.
        if (path.startsWith("/images/") || path.startsWith("/vi/")) {
            reply = png(path.hashCode());
            type = "image/png";
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String text = body.toString(StandardCharsets.UTF_8);
            Object request = text.isEmpty() ? new LinkedHashMap<>() : new Json(text).value();
            List<String> segments = new ArrayList<>(Arrays.asList(path.replaceFirst("^/rest/1\\.0/", "").split("/")));
            reply = Json.write(answer(exchange.getRequestMethod(), segments, asMap(request))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The envelope for the request: the path's name, its parameters, then the access token. */
    Map<String, Object> answer(String method, List<String> segments, Map<String, Object> body) {
        if (segments.size() < 2) {
            return fail("404", "Unknown request");
        }
        String name = segments.get(0) + "/" + segments.get(1) + "/";
        List<String> params = segments.subList(2, segments.size());
        int count = PARAMS.getOrDefault(name, -1);
        if (count < 0) {
            return fail("404", "Unknown request");
        }
        String token = params.size() > count ? params.get(count) : null;
        if (name.equals("session/device_login/")) {
            String deviceToken = "device-" + UUID.randomUUID();
            deviceTokens.add(deviceToken);
            return ok(map("access_token", deviceToken));
        }
        Map<String, Object> product = params.isEmpty() ? null : asMap(asMap(data.get("products")).get(params.get(0)));
        if (USER_PATHS.contains(name)) {
            Map<String, Object> user = sessions.get(token);
            if (user == null) {
                return fail(NO_SESSION, "Your session has ended. Please log in again.");
            }
            return userAnswer(name, product, body, token, user);
        }
        if (!deviceTokens.contains(token)) {
            return fail("803", "This device is not logged in.");
        }
        switch (name) {
            case "session/user_login/": {
                Map<String, Object> user = findUser(body.get("email"));
                if (user == null || user.get("password") == null || !user.get("password").equals(body.get("password"))) {
                    return fail("801", "Wrong e-mail or password.");
                }
                String userToken = "user-" + UUID.randomUUID();
                sessions.put(userToken, user);
                return ok(map("access_token", userToken, "type", user.get("type"), "country_id", user.get("country_id"),
                        "user_name", user.get("name")));
            }
            case "user/user_signin/": {
                if (findUser(body.get("email")) != null) {
                    return fail("802", "This e-mail is already registered.");
                }
                users.add(map("email", body.get("email"), "name", body.get("user_name"), "mobile", body.get("mobile"),
                        "country_id", body.get("country_id"), "type", "customer", "password", null));
                return ok(map());
            }
            case "user/forgot_password/": {
                Map<String, Object> user = findUser(body.get("email"));
                if (user == null || !String.valueOf(user.get("mobile")).equals(body.get("mobile"))) {
                    return fail("806", "No user has this e-mail and phone number.");
                }
                return ok(map());
            }
            case "product/get_scrolling_messages/":
                return ok(map("scrolling_messages", keyed(data.get("scrolling_messages"))));
            case "product/get_all_products/":
                return ok(map("product_details", project(asMap(data.get("products")), "product_id",
                        "product_name", "image_url", "product_details", "redirect_url", "sequence")));
            case "product/get_update_development/":
                return product == null ? unknownProduct() : ok(map("update_development_details", map(params.get(0),
                        map("updates", product.get("updates"), "new_developments", product.get("new_developments")))));
            case "productmodel/get_product_models/":
                return product == null ? unknownProduct() : ok(map("product_models_details", project(models(product), "model_id",
                        "model_name", "sequence", "excerpt", "thumbnail_url", "image_url")));
            case "productmodel/get_product_model_details/":
                for (Object family : asMap(data.get("products")).values()) {
                    Map<String, Object> model = asMap(models(asMap(family)).get(params.get(0)));
                    if (model != null) {
                        Map<String, Object> details = map("model_name", model.get("model_name"),
                                "textual_content", model.get("textual_content"), "specifications", model.get("specifications"));
                        // A model without variants is sent without the key.
                        if (model.get("variants") != null) {
                            details.put("variants", keyed(model.get("variants")));
                        }
                        return ok(map("product_model_details", map(params.get(0), details)));
                    }
                }
                return fail("404", "No such model.");
            case "cache_update/get_cache_update/": {
                Map<String, Object> updates = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : asMap(data.get("cache_update")).entrySet()) {
                    updates.put(String.valueOf(updates.size() + 1), map("url", entry.getKey(), "modified", entry.getValue()));
                }
                return ok(map("cache_update", updates));
            }
            case "app_versions/get_app_versions/":
                return ok(map("app_versions", map("1", map("name", "Android", "version", data.get("android_version")),
                        "2", map("name", "iOS", "version", data.get("ios_version")))));
            case "legal_content/get_legal_content/":
                return ok(map("legal_content", data.get("legal_content")));
            default:
                return fail("404", "Unknown request");
        }
    }

    /** The paths that need a user's session. */
    Map<String, Object> userAnswer(String name, Map<String, Object> product, Map<String, Object> body, String token, Map<String, Object> user) {
        switch (name) {
            case "session/user_logout/":
                sessions.remove(token);
                return ok(map());
            case "user/change_password/":
                if (!user.get("password").equals(body.get("old_password"))) {
                    return fail("807", "The current password is wrong.");
                }
                user.put("password", body.get("new_password"));
                return ok(map());
            case "spare/get_spares_list/":
                return product == null ? unknownProduct() : ok(map("spares", product.get("spares")));
            case "techsupport/get_techsupport_details/":
                return product == null ? unknownProduct() : ok(map("get_techsupport_details", map(
                        "product_walkthrough", product.get("product_walkthrough"), "download_links", product.get("download_links"),
                        "contact_details", keyed(product.get("contacts")))));
            case "contacts/get_contact_details/":
                return product == null ? unknownProduct() : ok(map("contact_details", keyed(product.get("contacts"))));
            case "email_ids/get_email_ids/":
                return product == null ? unknownProduct() : ok(map("send_enquiry", keyed(asMap(product.get("email_ids")).get("send_enquiry")),
                        "service_request", keyed(asMap(product.get("email_ids")).get("service_request"))));
            default:
                return fail("404", "Unknown request");
        }
    }

    static final Map<String, Integer> PARAMS = new LinkedHashMap<>();
    static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList("session/user_logout/", "user/change_password/",
            "spare/get_spares_list/", "techsupport/get_techsupport_details/", "contacts/get_contact_details/", "email_ids/get_email_ids/"));

    static {
        for (String name : new String[]{"session/device_login/", "session/user_login/", "user/user_signin/", "session/user_logout/",
                "user/forgot_password/", "product/get_scrolling_messages/", "product/get_all_products/", "cache_update/get_cache_update/",
                "user/change_password/", "legal_content/get_legal_content/"}) {
            PARAMS.put(name, 1);
        }
        for (String name : new String[]{"product/get_update_development/", "productmodel/get_product_models/",
                "productmodel/get_product_model_details/", "spare/get_spares_list/"}) {
            PARAMS.put(name, 2);
        }
        for (String name : new String[]{"techsupport/get_techsupport_details/", "contacts/get_contact_details/", "email_ids/get_email_ids/"}) {
            PARAMS.put(name, 3);
        }
        PARAMS.put("app_versions/get_app_versions/", 0);
    }

    Map<String, Object> findUser(Object email) {
        for (Object user : users) {
            if (String.valueOf(email).equalsIgnoreCase(String.valueOf(asMap(user).get("email")))) {
                return asMap(user);
            }
        }
        return null;
    }

    /** Each entry keyed as given, with its key under idKey and the named fields only. */
    static Map<String, Object> project(Map<String, Object> entries, String idKey, String... fields) {
        Map<String, Object> projected = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Map<String, Object> item = map(idKey, entry.getKey());
            for (String field : fields) {
                item.put(field, asMap(entry.getValue()).get(field));
            }
            projected.put(entry.getKey(), item);
        }
        return projected;
    }

    /** A family's models; a family that has an app of its own has none. */
    static Map<String, Object> models(Map<String, Object> family) {
        Map<String, Object> models = asMap(family.get("models"));
        return models == null ? map() : models;
    }

    static Map<String, Object> unknownProduct() {
        return fail("404", "No such product.");
    }

    static Map<String, Object> ok(Map<String, Object> content) {
        return map("success", true, "message", map("description", "OK", "successId", "200"), "content", content);
    }

    static Map<String, Object> fail(String errorId, String description) {
        return map("success", false, "message", map("description", description, "errorId", errorId));
    }

    /** A list as an object keyed "1", "2", ..., the form the app's parsers iterate. */
    static Object keyed(Object list) {
        Map<String, Object> keyed = new LinkedHashMap<>();
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                keyed.put(String.valueOf(keyed.size() + 1), item);
            }
        }
        return keyed;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A 48x48 PNG in one colour taken from the seed. */
    static byte[] png(int seed) throws IOException {
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (64 + (seed & 0x7f));
                raw[i++] = (byte) (64 + ((seed >> 8) & 0x7f));
                raw[i++] = (byte) (64 + ((seed >> 16) & 0x7f));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", compressed);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans and null. */
    static class Json {
        private final String s;
        private int i;

        Json(String text) {
            s = text;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (skip() != '}') {
                    String key = (String) value();
                    skip();
                    i++;
                    map.put(key, value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (skip() != ']') {
                    list.add(value());
                    if (skip() == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (ch == 'n') {
                            ch = '\n';
                        } else if (ch == 't') {
                            ch = '\t';
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    b.append(b.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return b.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    b.append(b.length() > 1 ? "," : "").append(write(item));
                }
                return b.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder b = new StringBuilder("\"");
                for (char ch : ((String) value).toCharArray()) {
                    if (ch == '"' || ch == '\\') {
                        b.append('\\').append(ch);
                    } else if (ch < 0x20) {
                        b.append(String.format("\\u%04x", (int) ch));
                    } else {
                        b.append(ch);
                    }
                }
                return b.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
