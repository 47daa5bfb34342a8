// Stand-in for the calling app's HTTP server (the real one can't be had),
// used by the tests and the start command. Everything is kept in memory.
// Only two things are stand-ins: the telephone bridging behind Tel/online
// (a call is only recorded) and the SMS behind the code requests (the code
// it would text is printed and kept for sms(tel); the answer is only "ok").
package dudu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class DuduServer {

    private static final String FEE_DEMO = "剩余通话时长";

    /** A package: type 1 counts minutes, type 2 counts calls. */
    private record Meal(int id, int type, String name, String money, int amount) {
        String feeValue() {
            return type == 1 ? amount + "分钟" : "剩余" + amount + "次";
        }
    }

    private static final List<Meal> MEALS = List.of(
            new Meal(1, 1, "100分钟包月", "30", 100),
            new Meal(2, 1, "300分钟包月", "80", 300),
            new Meal(3, 2, "30次通话", "10", 30),
            new Meal(4, 2, "100次通话", "30", 100));

    private static final class User {
        int id;
        String tel, password;
        String name = "", demo = "", pic = "";
        double money = 0;
        int isMeal = 0;
        String feeDemo = FEE_DEMO, feeValue = "0分钟";
    }

    private static final class Order {
        int id, userId;
        double amount;
        boolean paid;
    }

    private record Call(String from, String to, long time) { }
    private record Feedback(int userId, String text) { }

    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private String version = "1.0";

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByTel = new HashMap<>();
    private final Map<String, String> regCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Call> callList = new ArrayList<>();
    private final List<Feedback> feedbackList = new ArrayList<>();
    private int nextUserId = 1;
    private int nextOrderId = 1;

    public DuduServer(int port) {
        this.port = port;
    }

    public DuduServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dudu-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized void setVersion(String v) {
        version = v;
    }

    public synchronized List<String> feedback() {
        return feedbackList.stream().map(Feedback::text).toList();
    }

    /** The last code texted to this phone. */
    public synchronized String sms(String tel) {
        return texts.get(tel);
    }

    /** The paths of the requests received, as a server's access log keeps them. */
    public List<String> paths() {
        return List.copyOf(paths);
    }

    public synchronized List<String> calls() {
        return callList.stream().map(c -> c.from() + "->" + c.to()).toList();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new DuduServer(port).start();
        System.out.println("DuduServer listening on http://127.0.0.1:" + port + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            paths.add(ex.getRequestURI().getRawPath());
            String[] seg = ex.getRequestURI().getRawPath().split("/", -1);
            if (seg.length > 1 && seg[1].equals("pic")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String json;
            try {
                Map<String, String> p = new HashMap<>();
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    readForm(ex.getRequestBody(), p);
                }
                for (int i = 3; i + 1 < seg.length; i += 2) {
                    p.put(decodePath(seg[i]), decodePath(seg[i + 1]));
                }
                String route = seg.length > 2 ? decodePath(seg[1]) + "/" + decodePath(seg[2]) : "";
                json = route(route, p);
            } catch (IllegalArgumentException e) { // bad number, missing parameter, bad %-escape
                json = msg("error");
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String decodePath(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void readForm(InputStream in, Map<String, String> p) throws IOException {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return v;
    }

    private static int needInt(Map<String, String> p, String key) {
        return Integer.parseInt(need(p, key));
    }

    // ---- routes ----

    private synchronized String route(String route, Map<String, String> p) {
        switch (route) {
            case "User/getCode": {
                String tel = need(p, "tel");
                if (usersByTel.containsKey(tel)) {
                    return msg("telError");
                }
                String code = newCode();
                regCodes.put(tel, code);
                return text(tel, code);
            }
            case "User/getCodeForPW": {
                String tel = need(p, "tel");
                if (!usersByTel.containsKey(tel)) {
                    return msg("telError");
                }
                String code = newCode();
                resetCodes.put(tel, code);
                return text(tel, code);
            }
            case "User/doReg": {
                String tel = need(p, "tel"), password = need(p, "password"), code = need(p, "code");
                if (usersByTel.containsKey(tel)) {
                    return msg("telError");
                }
                if (!code.equals(regCodes.get(tel))) {
                    return msg("codeError");
                }
                regCodes.remove(tel);
                User u = new User();
                u.id = nextUserId++;
                u.tel = tel;
                u.password = password;
                users.put(u.id, u);
                usersByTel.put(tel, u);
                return msgObject(userJson(u));
            }
            case "User/doLogin": {
                User u = usersByTel.get(need(p, "tel"));
                if (u == null || !u.password.equals(need(p, "password"))) {
                    return msg("userError");
                }
                return msgObject(userJson(u));
            }
            case "User/findPW": {
                String tel = need(p, "tel"), password = need(p, "password"), code = need(p, "code");
                User u = usersByTel.get(tel);
                if (u == null) {
                    return msg("error");
                }
                if (!code.equals(resetCodes.get(tel))) {
                    return msg("codeError");
                }
                resetCodes.remove(tel);
                u.password = password;
                return msg("ok");
            }
            case "User/getUser": {
                User u = users.get(needInt(p, "id"));
                return u == null ? msg("userError") : msgObject(userJson(u));
            }
            case "User/doMsg": {
                int id = needInt(p, "fromId");
                if (!users.containsKey(id)) {
                    return msg("userError");
                }
                String content = need(p, "content");
                feedbackList.add(new Feedback(id, content));
                return msg("ok");
            }
            case "Meal/listMeal": {
                String type = p.getOrDefault("type", "");
                StringBuilder sb = new StringBuilder("{\"list\":[");
                String sep = "";
                for (Meal m : MEALS) {
                    if (String.valueOf(m.type()).equals(type)) {
                        sb.append(sep).append("{\"id\":").append(m.id())
                                .append(",\"name\":").append(q(m.name()))
                                .append(",\"money\":").append(q(m.money())).append('}');
                        sep = ",";
                    }
                }
                return sb.append("]}").toString();
            }
            case "Meal/doMeal": {
                User u = users.get(needInt(p, "userId"));
                if (u == null) {
                    return msg("userError");
                }
                int mealId = needInt(p, "mealId");
                Meal meal = MEALS.stream().filter(m -> m.id() == mealId).findFirst().orElse(null);
                if (meal == null) {
                    return msg("error");
                }
                double price = Double.parseDouble(meal.money());
                if (u.money < price) {
                    return msg("moneyError");
                }
                u.money -= price;
                u.isMeal = 1;
                u.feeDemo = FEE_DEMO;
                u.feeValue = meal.feeValue();
                return msg("ok");
            }
            case "Tel/getSystem":
                return msgObject("{\"fee\":\"0.10\"}");
            case "Index/version":
                return version == null ? msg("error") : "{\"version\":" + q(version) + "}";
            case "Money/doMoney": {
                User u = users.get(needInt(p, "userId"));
                if (u == null) {
                    return msg("userError");
                }
                double amount = Double.parseDouble(need(p, "money"));
                if (!(amount > 0) || Double.isInfinite(amount)) {
                    return msg("error");
                }
                Order o = new Order();
                o.id = nextOrderId++;
                o.userId = u.id;
                o.amount = amount;
                orders.put(o.id, o);
                return msg(String.valueOf(o.id));
            }
            case "Money/paySuccess": {
                Order o = orders.get(needInt(p, "id"));
                if (o == null || o.paid) {
                    return msg("error");
                }
                o.paid = true;
                users.get(o.userId).money += o.amount;
                return msg("ok");
            }
            case "Tel/online": {
                String from = need(p, "fromTel"), to = need(p, "toTel");
                User u = usersByTel.get(from);
                if (u == null) {
                    return msg("userError");
                }
                if (u.money <= 0 && u.isMeal != 1) {
                    return msg("moneyError");
                }
                callList.add(new Call(from, to, System.currentTimeMillis()));
                return msg("ok");
            }
            default:
                return msg("error");
        }
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Texts the code to the phone (the SMS stand-in) and answers that it was sent. */
    private String text(String tel, String code) {
        texts.put(tel, code);
        System.out.println("SMS to " + tel + ": " + code);
        return msg("ok");
    }

    // ---- JSON writing (by hand: no JSON library outside Android) ----

    private static String userJson(User u) {
        return "{\"id\":" + u.id + ",\"tel\":" + q(u.tel) + ",\"name\":" + q(u.name)
                + ",\"demo\":" + q(u.demo) + ",\"pic\":" + q(u.pic) + ",\"money\":" + u.money
                + ",\"isMeal\":" + u.isMeal + ",\"feeDemo\":" + q(u.feeDemo)
                + ",\"feeValue\":" + q(u.feeValue) + "}";
    }

    private static String msg(String text) {
        return "{\"msg\":" + q(text) + "}";
    }

    private static String msgObject(String json) {
        return "{\"msg\":" + json + "}";
    }

    /** A JSON string literal: quotes, backslashes and control characters escaped. */
    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
