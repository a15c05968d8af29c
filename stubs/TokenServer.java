// Stand-in for the sign-in token API, which can't be had here. It runs with the JDK alone:
//   java stubs/TokenServer.java [port] [accounts file]
// It answers POST /token on localhost (port 8080 unless given, where settings.json points) for
// the accounts in stubs/accounts.csv: email,password,tags separated by ';',state.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class TokenServer {

    record Account(String password, List<String> tags, String state) {}

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    // Refresh tokens this server issued, with the tags of their account.
    private static final Map<String, List<String>> issued = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/accounts.csv");
        List<String> lines = Files.readAllLines(file);
        for (String line : lines.subList(1, lines.size())) {
            String[] field = line.split(",", -1);
            if (field.length == 4) {
                accounts.put(field[0], new Account(field[1], Arrays.asList(field[2].split(";")), field[3]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/token", TokenServer::token);
        server.start();
        System.out.println("Token API stand-in on http://localhost:" + port + "/token, " + accounts.size() + " accounts");
    }

    private static void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("password")) {
            Account account = accounts.get(form.get("username"));
            if (account == null || !account.password().equals(form.get("password"))) {
                send(exchange, 400, "{\"error\": 1}");
            } else if (account.state().equals("active")) {
                String refreshToken = newToken();
                issued.put(refreshToken, account.tags());
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + newToken() + "; Path=/");
                send(exchange, 200, "{\"refresh_token\": \"" + refreshToken + "\", \"tags\": " + json(account.tags()) + "}");
            } else {
                int error = switch (account.state()) {
                    case "locked" -> 2;
                    case "incomplete" -> 3;
                    case "unlinked" -> 4;
                    default -> 1;
                };
                send(exchange, 423, "{\"error\": " + error + "}");
            }
        } else if (grant.equals("refresh_token") && issued.containsKey(form.get("refresh_token"))) {
            send(exchange, 200, "{\"tags\": " + json(issued.get(form.get("refresh_token"))) + "}");
        } else {
            send(exchange, 400, "{\"error\": 1}");
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String json(List<String> values) {
        return values.stream()
                .map(value -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
