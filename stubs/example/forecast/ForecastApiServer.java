/*
 * Stand-in for the forecast API server http://forecast-api.example, which can't be had here.
 * A small working replacement on com.sun.net.httpserver: it answers the app's queries from its
 * own data file, stubs/forecast-api.json, on a loopback port. The app keeps its URLs; the JVM's
 * http.proxyHost=127.0.0.1 and http.proxyPort point them at this server (startAsProxy).
 */
package example.forecast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ForecastApiServer {
    public static final String DATA_FILE = "stubs/forecast-api.json";

    private final JsonObject data;
    private final HttpServer server;

    public ForecastApiServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/cities", this::cities);
        server.createContext("/api/v1/forecasts/current", exchange -> forecasts(exchange, "current"));
        server.createContext("/api/v1/forecasts/forecast", exchange -> forecasts(exchange, "forecast"));
        server.start();
    }

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public static ForecastApiServer startAsProxy() throws IOException {
        ForecastApiServer server = new ForecastApiServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // GET /api/v1/cities[?region=N]
    private void cities(HttpExchange exchange) throws IOException {
        String region = query(exchange).get("region");
        JsonArray cities = new JsonArray();
        for (JsonElement city : data.getAsJsonArray("cities")) {
            if (region == null || region.equals(city.getAsJsonObject().get("region").getAsString())) {
                cities.add(city);
            }
        }
        answer(exchange, 200, "cities", cities);
    }

    // GET /api/v1/forecasts/current?city=A[,B...][&fields=f1,f2]  and  /api/v1/forecasts/forecast?city=A
    private void forecasts(HttpExchange exchange, String table) throws IOException {
        Map<String, String> query = query(exchange);
        String city = query.get("city");
        JsonObject byCity = data.getAsJsonObject(table);
        JsonArray forecasts = new JsonArray();
        for (String alias : city == null ? new String[0] : city.split(",")) {
            JsonElement found = byCity.get(alias);
            if (found == null) {
                answer(exchange, 404, "error", new JsonArray());
                return;
            }
            if (found.isJsonArray()) {
                forecasts.addAll(found.getAsJsonArray());
            } else {
                forecasts.add(onlyFields(found.getAsJsonObject(), query.get("fields")));
            }
        }
        if (forecasts.size() == 0) {
            answer(exchange, 404, "error", forecasts);
            return;
        }
        answer(exchange, 200, "forecasts", forecasts);
    }

    private static JsonObject onlyFields(JsonObject item, String fields) {
        if (fields == null) {
            return item;
        }
        JsonObject result = new JsonObject();
        for (String field : fields.split(",")) {
            if (item.has(field)) {
                result.add(field, item.get(field));
            }
        }
        return result;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, int code, String key, JsonArray items) throws IOException {
        JsonObject body = new JsonObject();
        body.add(key, items);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
