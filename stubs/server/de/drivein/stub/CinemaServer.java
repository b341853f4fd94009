// Stand-in for the cinema's server (server side of the app's API), not the real one.
package de.drivein.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.drivein.stub.Store.ApiError;
import de.drivein.stub.Store.Cinema;
import de.drivein.stub.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cinema's server on 127.0.0.1: the selector at {@code /selector/}, each
 * cinema's Api and web pages at {@code /cinemas/<cinemaId>/}. State comes from the data file in
 * system property {@code stub.data} (default {@code stubs/server/data.json}); see {@link Store}
 * for the seed users.
 */
public final class CinemaServer {

    private static final Set<String> PAGES = Set.of("static", "legal", "posters", "pictures", "payment", "cancel", "booking", "mail");
    private static final long CLOCK_TOLERANCE_MS = 10 * 60 * 1000;

    private static volatile boolean externalPaymentPaid;
    private static volatile JsonObject alert;
    private static volatile boolean down;
    private static volatile CinemaServer latest;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Pages pages;

    /**
     * Tests only: whether the payment provider's page pays the cart (default false: it answers
     * unpaid and ends on the failure URL).
     */
    public static void setExternalPaymentPaid(boolean paid) {
        externalPaymentPaid = paid;
    }

    /** Tests only: the server started last, the one the app under test talks to. */
    public static CinemaServer latest() {
        return latest;
    }

    static boolean isExternalPaymentPaid() {
        return externalPaymentPaid;
    }

    /**
     * Tests only: the server alert that each cinema's record (GET cinema) carries: type OUTDATED or
     * REDIRECT and the lowest client version still served; a null type: none (default, again at
     * each start).
     */
    public static void setAlert(String type, String minVersion) {
        alert = type == null ? null : Store.obj("type", type, "min_version", minVersion);
    }

    static JsonObject alert() {
        return alert;
    }

    /**
     * Tests only: whether every request is answered 503, as while the server is down for
     * maintenance (default false, again at each start).
     */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private CinemaServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.pages = new Pages(store);
    }

    /** Starts a server with fresh state on the port (0: any free port). */
    public static CinemaServer start(int port) {
        alert = null;
        down = false;
        try {
            String data = Files.readString(Paths.get(System.getProperty("stub.data", "stubs/server/data.json")));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            Store store = new Store(JsonParser.parseString(data).getAsJsonObject(), "http://localhost:" + http.getAddress().getPort() + "/");
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "cinema-stand-in");
                t.setDaemon(true);
                return t;
            });
            CinemaServer server = new CinemaServer(http, executor, store);
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            latest = server;
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://localhost:<port>/"; the selector is at baseUrl() + "selector/". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** The e-mails "sent" so far (verification and password links), oldest first. */
    public List<String> mails() {
        synchronized (store) {
            return new ArrayList<>(store.mails);
        }
    }

    /** The push messages the cinema's admins sent so far (JSON with the topic they went to), oldest first. */
    public List<String> pushes(String cinemaId) {
        synchronized (store) {
            List<String> pushes = new ArrayList<>();
            for (JsonObject push : store.cinemas.get(cinemaId).pushes) pushes.add(push.toString());
            return pushes;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        CinemaServer server = start(Integer.getInteger("stub.port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Cinema stand-in (not the real server) at " + server.baseUrl() + ", selector " + server.baseUrl() + "selector/");
        Thread.currentThread().join();
    }

    /** An HTTP answer. */
    record Reply(int status, String type, byte[] body, Map<String, String> headers) {

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Reply png(byte[] png) {
            return new Reply(200, "image/png", png, Map.of());
        }

        static Reply redirect(String url) {
            return new Reply(303, "text/html; charset=UTF-8",
                    ("<a href=\"" + Pages.esc(url) + "\">weiter</a>").getBytes(StandardCharsets.UTF_8), Map.of("Location", url));
        }

        Reply with(String header, String value) {
            Map<String, String> all = new LinkedHashMap<>(headers);
            all.put(header, value);
            return new Reply(status, type, body, all);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (ApiError e) {
            reply = error(e.status, e.code, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException
                 | NumberFormatException | DateTimeParseException | IndexOutOfBoundsException e) {
            reply = error(400, 400, "Ungültige Anfrage: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, 500, "Fehler im Stand-in-Server: " + e);
        }
        for (Map.Entry<String, String> h : reply.headers().entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean noBody = ex.getRequestMethod().equals("HEAD") || reply.body().length == 0;
        ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
        ex.close();
    }

    private static Reply error(int status, int code, String message) {
        return Reply.json(status, Store.obj("httpStatus", status, "code", code, "message", message));
    }

    private Reply route(HttpExchange ex) throws IOException {
        if (down) throw new ApiError(503, 503, "Wartungsarbeiten");
        String timestamp = ex.getRequestHeaders().getFirst("X-Timestamp");
        if (timestamp != null && Math.abs(Long.parseLong(timestamp.trim()) - System.currentTimeMillis()) > CLOCK_TOLERANCE_MS) {
            throw new ApiError(418, 418, "Die Uhrzeit des Geräts weicht mehr als 10 Minuten von der des Servers ab");
        }
        URI uri = ex.getRequestURI();
        List<String> seg = new ArrayList<>();
        for (String s : uri.getRawPath().split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        Map<String, String> query = params(uri.getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = ex.getRequestMethod();
        String apiKey = ex.getRequestHeaders().getFirst("Pmkino-Api-Key");

        if (seg.size() == 2 && seg.get(0).equals("selector") && seg.get(1).equals("cinemas")) {
            if (!method.equals("GET")) throw new ApiError(405, 405, method + " nicht erlaubt");
            return Reply.json(200, store.selector());
        }
        if (seg.size() < 3 || !seg.get(0).equals("cinemas")) throw Store.notFound("Pfad " + uri.getPath() + " unbekannt");
        Cinema c = store.cinema(seg.get(1));
        List<String> rest = seg.subList(2, seg.size());
        if (PAGES.contains(rest.get(0))) {
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean isForm = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
            return pages.handle(c, method, rest, query, isForm ? params(body) : Map.of(), apiKey);
        }
        JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        return api(c, store.user(c, apiKey), new Route(method, rest), query, json);
    }

    /** Matches the request path against patterns such as "performances/{@literal *}/info". */
    private static final class Route {
        final String method;
        final List<String> seg;
        boolean pathKnown;

        Route(String method, List<String> seg) {
            this.method = method;
            this.seg = seg;
        }

        boolean is(String verb, String pattern) {
            String[] parts = pattern.split("/");
            if (parts.length != seg.size()) return false;
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].equals("*") && !parts[i].equals(seg.get(i))) return false;
            }
            pathKnown = true;
            return verb.equals(method);
        }

        String at(int i) {
            return seg.get(i);
        }
    }

    private Reply api(Cinema c, User u, Route r, Map<String, String> query, JsonObject body) {
        if (r.is("GET", "cinema")) return ok(store.cinemaInfo(c));
        if (r.is("GET", "fees")) return ok(store.fees(c));
        if (r.is("GET", "paymentoptions")) return ok(store.paymentOptions(c));
        if (r.is("GET", "movies")) return ok(store.movies(c)).with("Cache-Control", "max-age=60");
        if (r.is("GET", "movies/*")) return ok(store.movie(c, Long.parseLong(r.at(1))));
        if (r.is("GET", "performances/*")) return ok(store.performance(c, r.at(1)));
        if (r.is("GET", "performances/*/info")) return ok(store.info(c, r.at(1)));
        if (r.is("GET", "performances/*/prices")) return ok(store.prices(c, r.at(1)));
        if (r.is("GET", "performances/*/occupancy")) return ok(store.occupancy(c, r.at(1)));
        if (r.is("GET", "theatres/*")) return ok(store.theatre(c, r.at(1), query.get("performanceId")));
        if (r.is("POST", "reservations")) return ok(store.reserve(c, body));
        if (r.is("PUT", "reservations/*")) return ok(store.updateReservation(c, r.at(1), body));
        if (r.is("DELETE", "reservations/*")) return ok(store.deleteReservation(c, r.at(1), body));
        if (r.is("POST", "cart/checkout")) return ok(store.checkout(c, u, body));
        if (r.is("POST", "cart/retrieve")) return ok(store.retrieveCart(c, body));
        if (r.is("POST", "cart/payment")) return ok(store.paymentLink(c, u, body));
        if (r.is("GET", "vouchers/*")) return ok(store.getVoucher(c, r.at(1)));
        if (r.is("GET", "purchases")) return ok(store.purchases(c, u));
        if (r.is("POST", "passbook")) return ok(store.passbook(c, u, body));
        if (r.is("GET", "user")) return ok(store.getUser(u)).with("Cache-Control", "no-cache");
        if (r.is("POST", "user")) return ok(store.newUser(c, body));
        if (r.is("PUT", "user")) return ok(store.updateUser(c, u, body));
        if (r.is("DELETE", "user")) return ok(store.deleteUser(c, u, body));
        if (r.is("POST", "user/login")) return ok(store.login(c, body));
        if (r.is("POST", "user/verify")) return ok(store.sendUserVerify(c, u));
        if (r.is("POST", "user/password/reset")) return ok(store.resetPassword(c, body));
        if (r.is("GET", "customercard")) return ok(store.customerCard(u));
        if (r.is("GET", "customercard/history")) return ok(store.customerCardHistory(u));
        if (r.is("POST", "push")) return ok(store.push(c, u, body));
        if (r.is("POST", "stats/attendance")) return ok(store.attendance(c, u, body));
        if (r.is("POST", "stats/sales")) return ok(store.sales(c, u, body));
        if (r.pathKnown) throw new ApiError(405, 405, r.method + " nicht erlaubt");
        throw Store.notFound("Pfad " + String.join("/", r.seg) + " unbekannt");
    }

    private static Reply ok(JsonObject json) {
        return Reply.json(200, json);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
