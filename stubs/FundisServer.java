/*
 * Stand-in for the app's two servers, which can't be had here: app-server.example's fundisapp/
 * scripts and orders.example's app/uploadorder.php. It keeps in memory what is registered and
 * uploaded, checks logins against the stored accounts and looks a company's properties up by
 * email in company-properties.txt, read at start. The app reaches it through the system properties
 * fundis.server and fundis.orders. Alone: java stubs/FundisServer.java PORT (from the project's root).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundisServer {
    /** email to {password, "user" or "property management"} */
    public final Map<String, String[]> accounts = Collections.synchronizedMap(new HashMap<String, String[]>());
    public final List<Map<String, String>> fundis = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** company email to its property names joined with ";;" */
    final Map<String, String> properties = new HashMap<>();
    final HttpServer server;

    public FundisServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/company-properties.txt"), StandardCharsets.UTF_8)) {
            int at = line.indexOf('=');
            if (at > 0) {
                properties.put(line.substring(0, at).trim(), line.substring(at + 1).trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String reply = reply(exchange.getRequestURI().getPath(), form(exchange.getRequestBody()));
        byte[] body = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String reply(String path, Map<String, String> params) {
        String email = params.get("email");
        switch (path) {
            case "/fundisapp/registeruser.php":
                return register(email, params.get("password"), "user");
            case "/fundisapp/registercorporates.php":
                return register(email, params.get("password"), "property management");
            case "/fundisapp/registerfundi.php":
                fundis.add(params);
                return "Registered as a fundi";
            case "/fundisapp/login.php":
                String[] account = email == null ? null : accounts.get(email);
                if (account != null && account[0].equals(params.get("password"))) {
                    return account[1];
                }
                return "Wrong email or password";
            case "/fundisapp/getcorporateapartments.php":
                String found = email == null ? null : properties.get(email);
                return found == null ? "" : found;
            case "/app/uploadorder.php":
                orders.add(params);
                return "Order received";
            default:
                return null;
        }
    }

    String register(String email, String password, String type) {
        if (email == null || password == null) {
            return "Email and password are required";
        }
        if (accounts.containsKey(email)) {
            return "Email already registered";
        }
        accounts.put(email, new String[]{password, type});
        return "Registered successfully";
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        FundisServer stub = new FundisServer(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://127.0.0.1:" + stub.port());
    }
}
