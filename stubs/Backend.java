// Backend stand-in: a small working replacement of the app's server, which can't be had here.
// Plain JDK, on 127.0.0.1, port 8044 unless given (the app's default http port), routes under /api/:
//   POST guias/login with t and p checks its users and hands out a fresh token;
//   GET or POST <table>/list answers {"r":1,"l":[{<key>:<value>},...]} from its tables;
//   POST <form>/save keeps the posted record; a tk it did not issue gets r 0.
// It prints each request (method, path, posted fields) on its standard output.
// Start: java stubs/Backend.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final Map<String, String> USERS = Map.of("guia", "paseo", "admin", "ixtavan");
    /** Each table: its key, then its rows. */
    static final Map<String, String[]> TABLES = Map.of(
            "guias", new String[]{"NOMGUI", "Ana López", "Carlos Pérez", "María Ruiz"},
            "servs", new String[]{"NOMSER", "Centro histórico", "Ruta de cenotes", "Paseo en barco"},
            "clientes", new String[]{"NOMCLI", "Hotel Sol", "Agencia Mar", "Viajes Luna"},
            "progas", new String[]{"PRODUCTO - GASTO", "Gasolina", "Comida", "Entradas"},
            "mediospago", new String[]{"MEDPAG", "Efectivo", "Tarjeta", "Transferencia"},
            "productos", new String[]{"PRODUCTO_NOMBRE", "Camiseta", "Gorra", "Postal"},
            "clientesdpe", new String[]{"NOMCLI_DPE", "Crucero Azul", "Hotel Palmas", "Grupo Escolar"});
    static final Set<String> FORMS = Set.of("facturacion", "productosgastos", "ventas", "servicios");
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final Map<String, List<Map<String, String>>> records = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8044;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", Backend::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + port + "/api/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String[] route = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, String> params = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        boolean post = ex.getRequestMethod().equals("POST");
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + object(params));
        String reply = null;
        if (post && route.length == 2 && route[1].equals("login") && route[0].equals("guias")) {
            if (params.containsKey("t") && params.get("p") != null && params.get("p").equals(USERS.get(params.get("t")))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply = "{\"r\":1,\"tk\":" + quote(token) + "}";
            } else
                reply = "{\"r\":0}";
        } else if (route.length == 2 && route[1].equals("list")) {
            String[] table = TABLES.get(route[0]);
            if (table == null)
                reply = "{\"r\":0,\"l\":[]}";
            else {
                List<String> rows = new ArrayList<>();
                for (int i = 1; i < table.length; i++)
                    rows.add(object(Map.of(table[0], table[i])));
                reply = "{\"r\":1,\"l\":[" + String.join(",", rows) + "]}";
            }
        } else if (post && route.length == 2 && route[1].equals("save") && FORMS.contains(route[0])) {
            String token = params.remove("tk");
            if (token != null && !tokens.contains(token))
                reply = "{\"r\":0}";
            else {
                records.computeIfAbsent(route[0], k -> new ArrayList<>()).add(params);
                reply = "{\"r\":1}";
            }
        }
        byte[] body = (reply == null ? "{\"r\":0}" : reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    static String object(Map<String, String> params) {
        List<String> pairs = new ArrayList<>();
        params.forEach((k, v) -> pairs.add(quote(k) + ":" + quote(v)));
        return "{" + String.join(",", pairs) + "}";
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < ' ')
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.append('"').toString();
    }
}
