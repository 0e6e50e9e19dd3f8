// Stand-in for the game's servers (login, orders, pay verification, reports): a small HTTP server on 127.0.0.1:18765.
package standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves all six routes through one handler on the loopback port: /thirdpay returns an HTML page
 * linking back to the app by a custom scheme with the order id, and the others parse a
 * form-encoded body and get a JSON reply from answer. Each order id goes into issuedOrders and
 * /pay accepts it only once; order and report fields are kept in the public lists. A second start
 * does nothing until stop.
 */
public class StandInServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** Fields of each /report request. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Fields of each /order and /order/third request. */
    public static final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The login server's own settings: user id prefix per sdkserver_name (the user type is the name). */
    private static final Map<String, String> PREFIXES = new HashMap<>();
    private static final Set<String> issuedOrders = new HashSet<>();
    private static long lastOrder;
    private static HttpServer server;

    static {
        PREFIXES.put("facebook", "fb_");
        PREFIXES.put("debug", "debug_");
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                String type = "application/json";
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (path.equals("/thirdpay")) {
                        String orderId = parse(exchange.getRequestURI().getRawQuery()).get("orderId");
                        String link = "rjoypopcoin://paid?orderId=" + URLEncoder.encode(String.valueOf(orderId), StandardCharsets.UTF_8);
                        body = "<html><body><a href=\"" + link + "\">Pay</a></body></html>";
                        type = "text/html";
                    } else {
                        byte[] in = exchange.getRequestBody().readAllBytes();
                        body = answer(path, parse(new String(in, StandardCharsets.UTF_8))).toString();
                    }
                } catch (JSONException | RuntimeException e) {
                    body = fail("bad request").toString();
                }
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
                // Failed requests still get HTTP 200, so failure shows only in the JSON status
                // field.
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        };
        for (String path : new String[]{"/login", "/order", "/order/third", "/thirdpay", "/pay", "/report"}) {
            server.createContext(path, handler);
        }
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static JSONObject fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "fail");
        reply.put("msg", msg);
        return new JSONObject(reply);
    }

    static JSONObject answer(String path, Map<String, String> fields) throws JSONException {
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, Object> data = new LinkedHashMap<>();
        reply.put("status", "ok");
        if (path.equals("/login")) {
            JSONObject param = new JSONObject(String.valueOf(fields.get("rsdk_param")));
            String name = param.optString("sdkserver_name");
            if (param.optString("token").isEmpty() || param.optString("pid").isEmpty()) {
                return fail("token and pid are required");
            }
            String prefix = PREFIXES.get(name);
            data.put("pid", param.optString("pid"));
            data.put("pid_prefix", prefix != null ? prefix : name + "_");
            data.put("user_type", name);
        } else if (path.equals("/order") || path.equals("/order/third")) {
            orders.add(fields);
            String productId = fields.get("product_id");
            if (productId == null || productId.isEmpty()) {
                return fail("product_id is required");
            }
            String orderId;
            synchronized (StandInServer.class) {
                // Ids keep rising even within one millisecond: lastOrder 1700 and a clock of 1700
                // give max(1701, 1700), so SO1701.
                orderId = "SO" + (lastOrder = Math.max(lastOrder + 1, System.currentTimeMillis()));
                issuedOrders.add(orderId);
            }
            data.put("orderId", orderId);
            data.put("platform_product_id", productId);
            if (path.equals("/order/third")) {
                data.put("redirectUrl", BASE + "/thirdpay?orderId=" + orderId);
            }
        } else if (path.equals("/pay")) {
            String orderId = fields.get("order_id");
            synchronized (StandInServer.class) {
                if (!issuedOrders.remove(orderId)) {
                    return fail("unknown or used order");
                }
            }
            reply.put("orderId", orderId);
        } else if (path.equals("/report")) {
            Log.i("StandInServer", "report " + fields);
            reports.add(fields);
        } else {
            return fail("unknown path " + path);
        }
        if (!data.isEmpty()) {
            reply.put("data", data);
        }
        return new JSONObject(reply);
    }
}
