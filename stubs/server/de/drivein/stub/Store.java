// Stand-in for the cinema's server (server side of the app's API), not the real one.
package de.drivein.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * In-memory state of the stand-in server, seeded from data.json: per cinema the programme, seat
 * plans, prices, users, customer cards, vouchers, seat locks, orders, payments and sales. Every
 * answer is computed from this state; all operations run under the store's lock.
 *
 * Seed users (data.json): Kino am Hafen (MARS) anna.berger@example.org / anna1234 (verified, card
 * 4000123456 PIN 1234), admin@example.org / admin1234 (accessCosmos), ben.neu@example.org /
 * ben12345 (userStatus REGISTERED); free card 4000765432 PIN 4321. Filmpalast Lindenau (KINOHELD,
 * e-mail login, no extensive statistics) clara.neumann@example.org / clara1234,
 * leitung@lindenau.example.org / leitung1234 (accessCosmos).
 */
final class Store {

    static final ZoneId BERLIN = ZoneId.of("Europe/Berlin");
    static final int TOO_SOON_MINUTES = 30;
    private static final DateTimeFormatter LOCAL_DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");

    /** An answer other than 2xx; becomes an ErrorResponse body (or an error page). */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError error(int status, int code, String message) {
        return new ApiError(status, code, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, 404, message);
    }

    static ApiError badRequest(String message) {
        return new ApiError(400, 400, message);
    }

    static final class Cinema {
        String id, name, type, base;
        JsonObject info, legal, fees;
        JsonArray paymentOptions;
        List<JsonObject> statics = new ArrayList<>();
        Map<String, SeatType> seatTypes = new LinkedHashMap<>();
        Map<String, Theatre> theatres = new LinkedHashMap<>();
        Map<Integer, String> attributes = new LinkedHashMap<>();
        Map<Integer, Double> surcharges = new LinkedHashMap<>();
        Map<Long, Movie> movies = new LinkedHashMap<>();
        Map<String, Perf> perfs = new LinkedHashMap<>();
        Map<String, Article> articles = new LinkedHashMap<>();
        Map<String, Card> cards = new LinkedHashMap<>();
        Map<String, Voucher> vouchers = new LinkedHashMap<>();
        List<User> users = new ArrayList<>();
        Map<String, Lock> locks = new LinkedHashMap<>();
        List<Order> orders = new ArrayList<>();
        List<Concession> concessions = new ArrayList<>();
        Map<String, Payment> payments = new LinkedHashMap<>();
        List<JsonObject> pushes = new ArrayList<>();
        double bookingFee;
        int maxSeats, nextUserId;

        boolean module(String name) {
            JsonObject modules = info.getAsJsonObject("modules");
            return modules != null && bool(modules, name);
        }
    }

    static final class SeatType {
        String id, name;
        boolean reservable, fastLane, seatDelivery;
        Map<String, PriceGroup> groups = new LinkedHashMap<>();
    }

    static final class PriceGroup {
        String id, name;
        double price;
    }

    static final class Theatre {
        String id, name;
        int rows, cols;
        Map<Integer, Seat> seats = new LinkedHashMap<>();

        Seat at(int row, int col) {
            return seats.get(row * 1000 + col);
        }

        Seat named(String rowName, String seatName) {
            for (Seat s : seats.values()) {
                if (s.rowName.equalsIgnoreCase(rowName) && s.seatName.equals(seatName)) return s;
            }
            return null;
        }
    }

    static final class Seat {
        int row, col;
        String rowName, seatName;
        SeatType type;

        String label() {
            return rowName + seatName;
        }
    }

    static final class Movie {
        long id;
        String title, teaser, colour, trailer;
        int length, orderIndex;
        LocalDate start;
        List<String> genres = new ArrayList<>();
    }

    static final class Perf {
        String id;
        Movie movie;
        Theatre theatre;
        ZonedDateTime start;
        List<Integer> attributes = new ArrayList<>();
        String type;
    }

    /** A seat with the price group it is booked in. */
    static final class Booked {
        final Seat seat;
        final PriceGroup group;

        Booked(Seat seat, PriceGroup group) {
            this.seat = seat;
            this.group = group;
        }
    }

    /** Seats held for a booking in progress (POST reservations) until it expires. */
    static final class Lock {
        String name;
        Perf perf;
        List<Booked> seats = new ArrayList<>();
        Instant expires;
    }

    /** Tickets: a placed reservation (not bought) or a purchase; also the box office's sales. */
    static final class Order {
        String ticketId, reservationName, method, channel = "ONLINE", status = "ACTIVE", contact, cancelUrl;
        Perf perf;
        List<Booked> seats = new ArrayList<>();
        User user;
        boolean bought;
        LocalDateTime orderTime;
        double price, fee, paidByCard, paidByVoucher, paidExternal;
        Voucher voucher;

        boolean active() {
            return "ACTIVE".equals(status);
        }
    }

    static final class User {
        int id;
        String email, password, apiKey, status, nickname, forename, surname, street, postcode, city, telephone, cellphone;
        String verifyToken, resetToken;
        boolean admin, guest, newsletter;
        Card card;
    }

    static final class Card {
        String id, pin;
        double balance, discountPercent, discountFixed;
        long points, freeAdmissions;
        int discountLimit;
        List<History> history = new ArrayList<>();
    }

    static final class History {
        ZonedDateTime date;
        String description;
        double amount;
        long points;
    }

    static final class Voucher {
        String code, type, articleId;
        double amount, price;
        int complimentary;
        LocalDate validUntil;
        User owner;
        LocalDateTime orderTime;
    }

    static final class Article {
        String id, name;
        double price;
    }

    static final class Concession {
        LocalDate date;
        double amount;
        String ticketId, description;
    }

    /** An external payment: the cart waits for the payment provider's page. */
    static final class Payment {
        String requestId, token, state = "OPEN", failure;
        JsonObject cart;
        User user;
        double amount;
        JsonArray result;
    }

    final Map<String, Cinema> cinemas = new LinkedHashMap<>();
    final List<String> mails = new ArrayList<>();
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private int nextTicketId = 100001;

    Store(JsonObject data, String base) {
        this.base = base;
        ZonedDateTime now = ZonedDateTime.now(BERLIN);
        for (JsonElement e : data.getAsJsonArray("cinemas")) {
            Cinema c = loadCinema(e.getAsJsonObject(), now);
            cinemas.put(c.id, c);
        }
    }

    // ---------------------------------------------------------------- seed

    private Cinema loadCinema(JsonObject d, ZonedDateTime now) {
        LocalDate today = now.toLocalDate();
        Cinema c = new Cinema();
        c.info = d.getAsJsonObject("info");
        c.id = str(c.info, "id");
        c.name = str(c.info, "name");
        c.type = str(c.info, "type");
        c.base = base + "cinemas/" + c.id + "/";
        c.legal = d.getAsJsonObject("legal");
        c.fees = d.getAsJsonObject("fees");
        c.paymentOptions = d.getAsJsonArray("paymentOptions");
        c.bookingFee = num(d, "bookingFee");
        c.maxSeats = (int) num(d, "maxSeatsPerBooking");
        for (JsonElement e : d.getAsJsonArray("statics")) c.statics.add(e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("seatTypes")) {
            JsonObject o = e.getAsJsonObject();
            SeatType t = new SeatType();
            t.id = str(o, "id");
            t.name = str(o, "name");
            t.reservable = bool(o, "reservable");
            t.fastLane = bool(o, "fastLane");
            t.seatDelivery = bool(o, "seatDelivery");
            for (JsonElement g : o.getAsJsonArray("priceGroups")) {
                PriceGroup pg = new PriceGroup();
                pg.id = str(g.getAsJsonObject(), "id");
                pg.name = str(g.getAsJsonObject(), "name");
                pg.price = num(g.getAsJsonObject(), "price");
                t.groups.put(pg.id, pg);
            }
            c.seatTypes.put(t.id, t);
        }
        JsonObject legend = d.getAsJsonObject("seatLegend");
        for (JsonElement e : d.getAsJsonArray("theatres")) {
            JsonObject o = e.getAsJsonObject();
            Theatre t = new Theatre();
            t.id = str(o, "id");
            t.name = str(o, "name");
            JsonArray rows = o.getAsJsonArray("rows");
            t.rows = rows.size();
            for (int r = 0; r < rows.size(); r++) {
                String line = rows.get(r).getAsString();
                t.cols = Math.max(t.cols, line.length());
                int number = 0;
                for (int col = 0; col < line.length(); col++) {
                    String typeId = str(legend, String.valueOf(line.charAt(col)));
                    if (typeId == null) continue;
                    Seat s = new Seat();
                    s.row = r;
                    s.col = col;
                    s.rowName = String.valueOf((char) ('A' + r));
                    s.seatName = String.valueOf(++number);
                    s.type = c.seatTypes.get(typeId);
                    t.seats.put(r * 1000 + col, s);
                }
            }
            c.theatres.put(t.id, t);
        }
        for (JsonElement e : d.getAsJsonArray("attributes")) {
            c.attributes.put(e.getAsJsonObject().get("id").getAsInt(), str(e.getAsJsonObject(), "name"));
        }
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("surcharges").entrySet()) {
            c.surcharges.put(Integer.parseInt(e.getKey()), e.getValue().getAsDouble());
        }
        for (JsonElement e : d.getAsJsonArray("articles")) {
            Article a = new Article();
            a.id = str(e.getAsJsonObject(), "id");
            a.name = str(e.getAsJsonObject(), "name");
            a.price = num(e.getAsJsonObject(), "price");
            c.articles.put(a.id, a);
        }
        for (JsonElement e : d.getAsJsonArray("movies")) {
            JsonObject o = e.getAsJsonObject();
            Movie m = new Movie();
            m.id = o.get("id").getAsLong();
            m.title = str(o, "title");
            m.teaser = str(o, "teaser");
            m.colour = str(o, "colour");
            m.trailer = str(o, "trailer");
            m.length = (int) num(o, "length");
            m.orderIndex = (int) num(o, "orderIndex");
            m.start = today.plusDays((long) num(o, "startDay"));
            for (JsonElement g : o.getAsJsonArray("genres")) m.genres.add(g.getAsString());
            c.movies.put(m.id, m);
        }
        for (JsonElement e : d.getAsJsonArray("schedule")) {
            JsonObject o = e.getAsJsonObject();
            Movie m = c.movies.get(o.get("movie").getAsLong());
            Theatre t = c.theatres.get(str(o, "theatre"));
            List<Integer> attrs = new ArrayList<>();
            for (JsonElement a : o.getAsJsonArray("attributes")) attrs.add(a.getAsInt());
            String type = o.has("type") ? str(o, "type") : "CHOOSE";
            if (o.has("days")) {
                JsonArray days = o.getAsJsonArray("days");
                for (int day = days.get(0).getAsInt(); day <= days.get(1).getAsInt(); day++) {
                    for (JsonElement time : o.getAsJsonArray("times")) {
                        addPerf(c, m, t, today.plusDays(day).atTime(LocalTime.parse(time.getAsString())).atZone(BERLIN), attrs, type);
                    }
                }
            }
            if (o.has("minutesFromNow")) {
                for (JsonElement minutes : o.getAsJsonArray("minutesFromNow")) {
                    addPerf(c, m, t, now.plusMinutes(minutes.getAsInt()).truncatedTo(ChronoUnit.MINUTES), attrs, type);
                }
            }
        }
        for (JsonElement e : d.getAsJsonArray("cards")) {
            JsonObject o = e.getAsJsonObject();
            Card card = new Card();
            card.id = str(o, "id");
            card.pin = str(o, "pin");
            card.balance = num(o, "balance");
            card.points = (long) num(o, "points");
            card.discountPercent = num(o, "discountPercent");
            card.discountFixed = num(o, "discountFixed");
            card.freeAdmissions = (long) num(o, "freeAdmissions");
            card.discountLimit = (int) num(o, "discountLimit");
            for (JsonElement h : o.getAsJsonArray("history")) {
                JsonObject ho = h.getAsJsonObject();
                addHistory(card, today.plusDays((long) num(ho, "day")).atTime(12, 0).atZone(BERLIN),
                        str(ho, "description"), num(ho, "amount"), (long) num(ho, "points"));
            }
            c.cards.put(card.id, card);
        }
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = (int) num(o, "id");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.status = str(o, "status");
            u.nickname = str(o, "nickname");
            u.forename = str(o, "forename");
            u.surname = str(o, "surname");
            u.street = str(o, "street");
            u.postcode = str(o, "postcode");
            u.city = str(o, "city");
            u.telephone = str(o, "telephone");
            u.cellphone = str(o, "cellphone");
            u.newsletter = bool(o, "newsletter");
            u.admin = bool(o, "admin");
            u.card = o.has("card") ? c.cards.get(str(o, "card")) : null;
            c.users.add(u);
            c.nextUserId = Math.max(c.nextUserId, u.id + 1);
        }
        for (JsonElement e : d.getAsJsonArray("vouchers")) {
            JsonObject o = e.getAsJsonObject();
            Voucher v = new Voucher();
            v.code = str(o, "code");
            v.type = str(o, "type");
            v.amount = num(o, "amount");
            v.complimentary = (int) num(o, "complimentary");
            v.articleId = str(o, "articleID");
            v.validUntil = today.plusDays((long) num(o, "validDays"));
            v.price = num(o, "price");
            if (o.has("owner")) {
                v.owner = userById(c, (int) num(o, "owner"));
                v.orderTime = today.plusDays((long) num(o, "orderDay")).atTime(18, 30);
            }
            c.vouchers.put(v.code.toUpperCase(Locale.ROOT), v);
        }
        int i = 0;
        for (JsonElement e : d.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject ref = o.getAsJsonObject("performance");
            Perf p = findPerf(c, ref.get("movie").getAsLong(), today.plusDays(ref.get("day").getAsLong()),
                    LocalTime.parse(str(ref, "time")));
            Order order = new Order();
            order.ticketId = String.valueOf(nextTicketId++);
            order.reservationName = newName();
            order.perf = p;
            order.method = str(o, "method");
            order.bought = !"NOT_PAID".equals(order.method);
            if (o.has("channel")) order.channel = str(o, "channel");
            if (o.has("user")) order.user = userById(c, (int) num(o, "user"));
            order.orderTime = today.plusDays((long) num(o, "orderDay")).atTime(11, 0).plusMinutes(17L * i++);
            for (JsonElement s : o.getAsJsonArray("seats")) {
                String[] parts = s.getAsString().split(":");
                Seat seat = p.theatre.named(parts[0].substring(0, 1), parts[0].substring(1));
                order.seats.add(new Booked(seat, seat.type.groups.get(parts[1])));
            }
            order.price = ticketPrice(c, p, order.seats);
            order.paidByCard = num(o, "paidByCard");
            if (order.bought && order.paidByCard == 0) order.paidExternal = order.price;
            if (order.bought && order.user != null) order.cancelUrl = c.base + "cancel/" + order.ticketId;
            c.orders.add(order);
        }
        for (JsonElement e : d.getAsJsonArray("concessionSales")) {
            Concession s = new Concession();
            s.date = today.plusDays((long) num(e.getAsJsonObject(), "day"));
            s.amount = num(e.getAsJsonObject(), "amount");
            s.description = "Kiosk";
            c.concessions.add(s);
        }
        return c;
    }

    private static void addPerf(Cinema c, Movie m, Theatre t, ZonedDateTime start, List<Integer> attrs, String type) {
        Perf p = new Perf();
        p.id = c.id + "-" + t.id + "-" + start.format(ID_TIME);
        p.movie = m;
        p.theatre = t;
        p.start = start;
        p.attributes = attrs;
        p.type = type;
        c.perfs.putIfAbsent(p.id, p);
    }

    private static Perf findPerf(Cinema c, long movieId, LocalDate date, LocalTime time) {
        for (Perf p : c.perfs.values()) {
            if (p.movie.id == movieId && p.start.toLocalDate().equals(date) && p.start.toLocalTime().equals(time)) return p;
        }
        throw new IllegalArgumentException("data.json: no performance of " + movieId + " on " + date + " " + time);
    }

    private static User userById(Cinema c, int id) {
        for (User u : c.users) if (u.id == id) return u;
        throw new IllegalArgumentException("data.json: no user " + id + " in " + c.id);
    }

    // ---------------------------------------------------------------- lookups

    synchronized Cinema cinema(String id) {
        Cinema c = cinemas.get(id);
        if (c == null) throw notFound("Kino " + id + " unbekannt");
        return c;
    }

    /** The signed-in user of the Pmkino-Api-Key, or null. */
    synchronized User user(Cinema c, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) return null;
        for (User u : c.users) if (apiKey.equals(u.apiKey)) return u;
        return null;
    }

    private static User requireUser(User u) {
        if (u == null) throw error(401, 403, "Anmeldung erforderlich");
        return u;
    }

    /** Staff calls answer 403 without a staff key, which the app takes as "log in (again)". */
    private static User requireAdmin(User u) {
        if (u != null && u.admin) return u;
        throw error(403, 403, "Kein Zugriff: nur für die Kinoleitung");
    }

    private static Perf perf(Cinema c, String id) {
        Perf p = id != null ? c.perfs.get(id) : null;
        if (p == null) throw notFound("Vorstellung " + id + " unbekannt");
        return p;
    }

    private User userByEmail(Cinema c, String email, boolean guest) {
        for (User u : c.users) {
            if (u.guest == guest && u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    // ---------------------------------------------------------------- programme

    synchronized JsonObject selector() {
        JsonArray list = new JsonArray();
        for (Cinema c : cinemas.values()) list.add(cinemaJson(c));
        return ok("cinemas", list);
    }

    synchronized JsonObject cinemaInfo(Cinema c) {
        JsonObject o = cinemaJson(c);
        if (CinemaServer.alert() != null) o.add("alert", CinemaServer.alert().deepCopy());
        return ok("cinema", o);
    }

    private static JsonObject cinemaJson(Cinema c) {
        JsonObject o = c.info.deepCopy();
        o.addProperty("url", c.base);
        o.addProperty("onlineBookingUrl", c.base + "booking/");
        o.addProperty("privacyUrl", c.base + "legal/privacy");
        o.addProperty("termsConditionsUrl", c.base + "legal/terms");
        o.addProperty("imprintUrl", c.base + "legal/imprint");
        JsonArray statics = new JsonArray();
        for (JsonObject s : c.statics) statics.add(obj("id", str(s, "id"), "name", str(s, "name")));
        o.add("statics", statics);
        return o;
    }

    synchronized JsonObject fees(Cinema c) {
        return ok("deposit", c.fees.getAsJsonObject("deposit").deepCopy());
    }

    synchronized JsonObject paymentOptions(Cinema c) {
        if (c.paymentOptions.size() == 0) throw error(405, 405, "Keine Zahlarten verfügbar");
        return ok("options", c.paymentOptions.deepCopy());
    }

    synchronized JsonObject movies(Cinema c) {
        List<Movie> movies = new ArrayList<>(c.movies.values());
        movies.sort(Comparator.comparingInt(m -> m.orderIndex));
        JsonArray list = new JsonArray();
        for (Movie m : movies) list.add(movieJson(c, m));
        return ok("movies", list);
    }

    synchronized JsonObject movie(Cinema c, long id) {
        Movie m = c.movies.get(id);
        if (m == null) throw notFound("Film " + id + " unbekannt");
        return ok("movie", movieJson(c, m));
    }

    private static JsonObject movieJson(Cinema c, Movie m) {
        Instant now = Instant.now();
        JsonArray perfs = new JsonArray();
        for (Perf p : sortedPerfs(c)) {
            if (p.movie == m && p.start.toInstant().isAfter(now)) perfs.add(perfJson(c, p));
        }
        JsonArray genres = new JsonArray();
        m.genres.forEach(genres::add);
        JsonObject o = obj("id", m.id, "title", m.title, "teaser", m.teaser,
                "pictureURL", c.base + "pictures/" + m.id + ".png", "posterURL", c.base + "posters/" + m.id + ".png",
                "trailerURL", m.trailer, "startingDate", m.start.toString(), "orderIndex", m.orderIndex, "length", m.length);
        o.add("genres", genres);
        o.add("performances", perfs);
        return o;
    }

    static List<Perf> sortedPerfs(Cinema c) {
        List<Perf> list = new ArrayList<>(c.perfs.values());
        list.sort(Comparator.comparing((Perf p) -> p.start).thenComparing(p -> p.theatre.id));
        return list;
    }

    private static JsonObject perfJson(Cinema c, Perf p) {
        JsonArray attrs = new JsonArray();
        for (int id : p.attributes) attrs.add(obj("id", id, "name", c.attributes.get(id)));
        JsonObject o = obj("id", p.id, "type", p.type, "theatreID", p.theatre.id, "theatreName", p.theatre.name,
                "timeUtc", p.start.toEpochSecond(), "date", p.start.toLocalDate().toString(),
                "showtime", p.start.toLocalTime().toString());
        o.add("attributes", attrs);
        return o;
    }

    synchronized JsonObject performance(Cinema c, String id) {
        Perf p = perf(c, id);
        JsonObject o = perfJson(c, p);
        o.addProperty("filmID", p.movie.id);
        o.add("parameters", infoJson(c, p));
        o.add("prices", pricesJson(c, p));
        return ok("performance", o);
    }

    synchronized JsonObject info(Cinema c, String id) {
        return infoJson(c, perf(c, id));
    }

    private JsonObject infoJson(Cinema c, Perf p) {
        int free = p.theatre.seats.size() - taken(c, p, null).size();
        boolean bookable = bookable(p) && free > 0;
        boolean reservable = false;
        for (Seat s : p.theatre.seats.values()) reservable |= s.type.reservable;
        return obj("freeSeats", free, "maxSeats", Math.min(c.maxSeats, free), "reservable", bookable && reservable,
                "purchasable", bookable, "success", true);
    }

    synchronized JsonObject prices(Cinema c, String id) {
        return pricesJson(c, perf(c, id));
    }

    private JsonObject pricesJson(Cinema c, Perf p) {
        Set<Seat> taken = taken(c, p, null);
        double surcharge = surcharge(c, p);
        JsonArray groups = new JsonArray();
        for (SeatType t : c.seatTypes.values()) {
            int total = 0, free = 0;
            for (Seat s : p.theatre.seats.values()) {
                if (s.type != t) continue;
                total++;
                if (!taken.contains(s)) free++;
            }
            if (total == 0) continue;
            JsonArray pgs = new JsonArray();
            for (PriceGroup g : t.groups.values()) pgs.add(obj("id", g.id, "name", g.name, "price", round(g.price + surcharge)));
            JsonObject o = obj("id", t.id, "name", t.name, "available", free);
            o.add("priceGroups", pgs);
            groups.add(o);
        }
        return ok("seatGroups", groups);
    }

    synchronized JsonObject occupancy(Cinema c, String id) {
        Perf p = perf(c, id);
        Set<Seat> taken = taken(c, p, null);
        JsonArray seats = new JsonArray();
        for (Seat s : p.theatre.seats.values()) if (taken.contains(s)) seats.add(seatJson(s, null));
        return ok("seats", seats);
    }

    synchronized JsonObject theatre(Cinema c, String id, String performanceId) {
        Theatre t = c.theatres.get(id);
        if (t == null) throw notFound("Saal " + id + " unbekannt");
        if (performanceId != null && perf(c, performanceId).theatre != t) throw badRequest("Vorstellung läuft nicht in " + t.name);
        JsonArray seats = new JsonArray();
        for (Seat s : t.seats.values()) seats.add(seatJson(s, null));
        JsonObject o = obj("id", t.id, "name", t.name, "rowCount", t.rows, "columnCount", t.cols, "success", true);
        o.add("seats", seats);
        return o;
    }

    static JsonObject seatJson(Seat s, PriceGroup g) {
        return obj("row", s.row, "col", s.col, "rowName", s.rowName, "seatName", s.seatName,
                "seatTypeId", s.type.id, "seatTypeName", s.type.name,
                "priceGroupId", g != null ? g.id : null, "priceGroupName", g != null ? g.name : null,
                "fastLane", s.type.fastLane, "seatDelivery", s.type.seatDelivery);
    }

    // ---------------------------------------------------------------- seats and reservations

    private static boolean bookable(Perf p) {
        return p.start.minusMinutes(TOO_SOON_MINUTES).toInstant().isAfter(Instant.now());
    }

    /** Drops expired seat locks; placed reservations lapse 30 minutes before the performance. */
    private static void purge(Cinema c) {
        Instant now = Instant.now();
        c.locks.values().removeIf(l -> l.expires.isBefore(now));
        for (Order o : c.orders) {
            if (!o.bought && o.active() && !o.perf.start.minusMinutes(TOO_SOON_MINUTES).toInstant().isAfter(now)) {
                o.status = "EXPIRED";
            }
        }
    }

    /** Seats of the performance held by locks (except the given one) or by active orders. */
    private static Set<Seat> taken(Cinema c, Perf p, Lock except) {
        purge(c);
        Set<Seat> taken = new HashSet<>();
        for (Lock l : c.locks.values()) {
            if (l.perf == p && l != except) l.seats.forEach(b -> taken.add(b.seat));
        }
        for (Order o : c.orders) {
            if (o.perf == p && o.active()) o.seats.forEach(b -> taken.add(b.seat));
        }
        return taken;
    }

    synchronized JsonObject reserve(Cinema c, JsonObject body) {
        Perf p = perf(c, str(body, "performanceId"));
        Lock l = new Lock();
        l.name = newName();
        l.perf = p;
        placeSeats(c, l, bookedSeats(p, body.getAsJsonArray("seats")), (int) num(body, "lockMinutes"));
        c.locks.put(l.name, l);
        return reservationJson(c, l);
    }

    synchronized JsonObject updateReservation(Cinema c, String name, JsonObject body) {
        Lock l = lock(c, name);
        String performanceId = str(body, "performanceId");
        if (performanceId != null && !performanceId.equals(l.perf.id)) throw badRequest("Reservierung gehört zu einer anderen Vorstellung");
        JsonArray seats = body.getAsJsonArray("seats");
        placeSeats(c, l, seats != null && seats.size() > 0 ? bookedSeats(l.perf, seats) : l.seats, (int) num(body, "lockMinutes"));
        return reservationJson(c, l);
    }

    private void placeSeats(Cinema c, Lock l, List<Booked> seats, int lockMinutes) {
        if (!bookable(l.perf)) {
            throw error(400, 80008, "Die Vorstellung beginnt in weniger als " + TOO_SOON_MINUTES + " Minuten und kann nicht mehr gebucht werden");
        }
        if (seats.isEmpty()) throw badRequest("Keine Plätze gewählt");
        if (seats.size() > c.maxSeats) throw badRequest("Höchstens " + c.maxSeats + " Plätze je Buchung");
        Set<Seat> taken = taken(c, l.perf, l);
        Set<Seat> chosen = new HashSet<>();
        for (Booked b : seats) {
            if (taken.contains(b.seat)) throw error(409, 409, "Platz " + b.seat.label() + " ist bereits belegt");
            chosen.add(b.seat);
        }
        Seat gap = singleGap(l.perf.theatre, taken, chosen);
        if (gap != null) throw badRequest("Einzelplaetze minimierung: Platz " + gap.label() + " bliebe einzeln frei");
        l.seats = seats;
        l.expires = Instant.now().plus(Math.max(1, Math.min(lockMinutes > 0 ? lockMinutes : 10, 30)), ChronoUnit.MINUTES);
    }

    /** A free seat that the selection would leave alone between two taken seats of its row. */
    private static Seat singleGap(Theatre t, Set<Seat> taken, Set<Seat> chosen) {
        Set<Seat> after = new HashSet<>(taken);
        after.addAll(chosen);
        for (Seat s : chosen) {
            for (int dir = -1; dir <= 1; dir += 2) {
                Seat next = t.at(s.row, s.col + dir);
                Seat beyond = t.at(s.row, s.col + 2 * dir);
                if (next != null && !after.contains(next) && beyond != null && after.contains(beyond)) return next;
            }
        }
        return null;
    }

    private static List<Booked> bookedSeats(Perf p, JsonArray seats) {
        List<Booked> list = new ArrayList<>();
        Set<Seat> seen = new HashSet<>();
        if (seats == null) return list;
        for (JsonElement e : seats) {
            JsonObject o = e.getAsJsonObject();
            Seat s = p.theatre.at((int) num(o, "row"), (int) num(o, "col"));
            if (s == null) throw badRequest("Platz " + o.get("row") + "/" + o.get("col") + " gibt es in " + p.theatre.name + " nicht");
            if (!seen.add(s)) throw badRequest("Platz " + s.label() + " doppelt gewählt");
            String groupId = str(o, "priceGroupId");
            PriceGroup g = groupId != null ? s.type.groups.get(groupId) : s.type.groups.values().iterator().next();
            if (g == null) throw badRequest("Preisgruppe " + groupId + " gibt es für " + s.type.name + " nicht");
            list.add(new Booked(s, g));
        }
        return list;
    }

    private static Lock lock(Cinema c, String name) {
        purge(c);
        Lock l = name != null ? c.locks.get(name) : null;
        if (l == null) throw notFound("Reservierung " + name + " nicht gefunden oder abgelaufen");
        return l;
    }

    private JsonObject reservationJson(Cinema c, Lock l) {
        double price = ticketPrice(c, l.perf, l.seats);
        double fee = c.bookingFee * l.seats.size();
        JsonArray seats = new JsonArray();
        for (Booked b : l.seats) seats.add(obj("row", b.seat.row, "col", b.seat.col));
        JsonObject o = obj("reservationName", l.name, "totalPrice", round(price), "fee", round(fee),
                "total", round(price + fee), "amount", round(price + fee), "movedSeats", false, "success", true);
        o.add("seats", seats);
        return o;
    }

    synchronized JsonObject deleteReservation(Cinema c, String name, JsonObject body) {
        purge(c);
        if (c.locks.remove(name) != null) return ok();
        if (bool(body, "cancel")) {
            for (Order o : c.orders) {
                if (o.active() && name.equals(o.reservationName)) {
                    cancelOrder(c, o);
                    return ok();
                }
            }
        }
        throw notFound("Reservierung " + name + " gibt es nicht (mehr)");
    }

    /** Cancels tickets before the performance; card and voucher payments are booked back. */
    synchronized void cancelOrder(Cinema c, Order o) {
        if (!o.active()) throw badRequest("Die Buchung ist bereits storniert oder verfallen");
        if (!o.perf.start.toInstant().isAfter(Instant.now())) throw badRequest("Die Vorstellung hat bereits begonnen");
        if (o.paidByCard > 0 && o.user != null && o.user.card != null) {
            o.user.card.balance += o.paidByCard;
            addHistory(o.user.card, ZonedDateTime.now(BERLIN), "Storno " + o.perf.movie.title, o.paidByCard, -(long) Math.floor(o.paidByCard));
            o.user.card.points = Math.max(0, o.user.card.points - (long) Math.floor(o.paidByCard));
        }
        if (o.paidByVoucher > 0 && o.voucher != null) o.voucher.amount += o.paidByVoucher;
        o.status = "CANCELLED";
    }

    static double ticketPrice(Cinema c, Perf p, List<Booked> seats) {
        double sum = 0;
        for (Booked b : seats) sum += b.group.price + surcharge(c, p);
        return round(sum);
    }

    private static double surcharge(Cinema c, Perf p) {
        double sum = 0;
        for (int id : p.attributes) sum += c.surcharges.getOrDefault(id, 0.0);
        return sum;
    }

    // ---------------------------------------------------------------- carts, payments, vouchers

    synchronized JsonObject checkout(Cinema c, User u, JsonObject cart) {
        requireUser(u);
        String type = str(cart, "type");
        if (!List.of("NOT_PAID", "PAID_VOUCHER", "PAID_CUSTOMER").contains(String.valueOf(type))) {
            throw badRequest("Zahlart " + type + " nur über die Bezahlseite (cart/payment)");
        }
        String cardId = str(cart, "email");
        if ("PAID_CUSTOMER".equals(type) && cardId != null && (u.card == null || !u.card.id.equals(cardId))) {
            throw error(400, 80011, "Kundenkarte " + cardId + " gehört nicht zu diesem Konto");
        }
        JsonArray items = new JsonArray();
        for (JsonObject item : items(cart)) {
            if (!"PAY_FOR_TICKETS".equals(str(item, "type"))) throw badRequest("Einzahlungen nur über die Bezahlseite (cart/payment)");
            Order o = issue(c, u, lockFor(c, item), type, str(cart, "name"), str(item, "email"));
            items.add(obj("type", "PAY_FOR_TICKETS", "response", ticketResponse(item, o)));
        }
        return ok("items", items);
    }

    private static List<JsonObject> items(JsonObject cart) {
        JsonArray array = cart.getAsJsonArray("items");
        if (array == null || array.size() == 0) throw badRequest("Warenkorb ist leer");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private static Lock lockFor(Cinema c, JsonObject item) {
        Lock l = lock(c, str(item, "name"));
        String performanceId = str(item, "reservationPerformanceId");
        if (performanceId != null && !performanceId.equals(l.perf.id)) throw badRequest("Reservierung gehört zu einer anderen Vorstellung");
        return l;
    }

    /** Turns a seat lock into tickets paid (or reserved) the given way. */
    private Order issue(Cinema c, User u, Lock l, String method, String voucherCode, String contact) {
        Order o = new Order();
        o.price = ticketPrice(c, l.perf, l.seats);
        switch (method) {
            case "NOT_PAID":
                for (Booked b : l.seats) {
                    if (!b.seat.type.reservable) throw error(400, 80009, "Plätze der Kategorie " + b.seat.type.name + " können nur gekauft werden");
                }
                break;
            case "PAID_VOUCHER": {
                Voucher v = valueVoucher(c, voucherCode);
                if (v.amount + 0.005 < o.price) throw badRequest("Der Gutschein deckt den Preis nicht");
                v.amount = round(v.amount - o.price);
                o.voucher = v;
                o.paidByVoucher = o.price;
                break;
            }
            case "PAID_CUSTOMER": {
                Card card = u.card;
                if (card == null) throw error(400, 80011, "Keine Kundenkarte hinterlegt");
                List<Double> prices = new ArrayList<>();
                for (Booked b : l.seats) prices.add(b.group.price + surcharge(c, l.perf));
                prices.sort(Collections.reverseOrder());
                long free = card.freeAdmissions;
                int discounted = 0;
                double discount = 0;
                for (double price : prices) {
                    if (free > 0) {
                        discount += price;
                        free--;
                    } else if (card.discountLimit <= 0 || discounted < card.discountLimit) {
                        discount += Math.min(price, price * card.discountPercent / 100 + card.discountFixed);
                        discounted++;
                    }
                }
                double charge = round(Math.max(0, o.price - Math.min(discount, o.price)));
                if (card.balance + 0.005 < charge) throw badRequest("Das Guthaben der Kundenkarte reicht nicht");
                long points = (long) Math.floor(charge);
                card.balance = round(card.balance - charge);
                card.freeAdmissions = free;
                card.points += points;
                addHistory(card, ZonedDateTime.now(BERLIN), l.perf.movie.title + ", " + l.seats.size() + " Karten", -charge, points);
                o.paidByCard = charge;
                break;
            }
            case "PAID_EXTERNAL":
            case "PAID_VOUCHER_AND_EXTERNAL": {
                double part = 0;
                if (voucherCode != null) {
                    Voucher v = valueVoucher(c, voucherCode);
                    part = Math.min(v.amount, o.price);
                    v.amount = round(v.amount - part);
                    o.voucher = v;
                }
                o.paidByVoucher = part;
                o.fee = round(c.bookingFee * l.seats.size());
                o.paidExternal = round(o.price - part + o.fee);
                break;
            }
            default:
                throw badRequest("Unbekannte Zahlart " + method);
        }
        o.ticketId = String.valueOf(nextTicketId++);
        o.reservationName = l.name;
        o.perf = l.perf;
        o.seats = l.seats;
        o.user = u;
        o.method = method;
        o.bought = !"NOT_PAID".equals(method);
        o.contact = contact;
        o.orderTime = LocalDateTime.now(BERLIN).withNano(0);
        if (o.bought) o.cancelUrl = c.base + "cancel/" + o.ticketId;
        c.orders.add(o);
        c.locks.remove(l.name);
        return o;
    }

    private static JsonObject ticketResponse(JsonObject item, Order o) {
        JsonObject r = item.deepCopy();
        JsonArray seats = new JsonArray();
        for (Booked b : o.seats) seats.add(seatJson(b.seat, b.group));
        r.addProperty("success", true);
        r.addProperty("ticketId", o.ticketId);
        if (o.cancelUrl != null) r.addProperty("cancelUrl", o.cancelUrl);
        r.add("seats", seats);
        r.addProperty("method", o.method);
        return r;
    }

    synchronized JsonObject paymentLink(Cinema c, User u, JsonObject cart) {
        requireUser(u);
        String type = str(cart, "type");
        if (!"PAID_EXTERNAL".equals(type) && !"PAID_VOUCHER_AND_EXTERNAL".equals(type)) {
            throw badRequest("Die Bezahlseite ist nur für PAID_EXTERNAL und PAID_VOUCHER_AND_EXTERNAL");
        }
        checkPaymentOption(c, cart);
        double total = 0;
        for (JsonObject item : items(cart)) {
            if ("PAY_FOR_TICKETS".equals(str(item, "type"))) {
                Lock l = lockFor(c, item);
                double price = ticketPrice(c, l.perf, l.seats);
                double voucher = str(cart, "name") != null ? Math.min(valueVoucher(c, str(cart, "name")).amount, price) : 0;
                total += price - voucher + c.bookingFee * l.seats.size();
            } else if ("DEPOSIT_INTO_CUSTOMERCARD".equals(str(item, "type"))) {
                depositCard(c, u, item);
                total += num(item, "amount") + depositFee(c, num(item, "amount"));
            } else {
                throw badRequest("Unbekannte Position " + str(item, "type"));
            }
        }
        Payment p = new Payment();
        p.requestId = "PAY" + token(8);
        p.token = token(16);
        p.cart = cart.deepCopy();
        p.user = u;
        p.amount = round(total);
        c.payments.put(p.requestId, p);
        return obj("url", c.base + "payment/" + p.requestId + "?token=" + p.token, "token", p.token,
                "requestId", p.requestId, "success", true);
    }

    /** The chosen payment option ("paymentOption") needs its fields filled in ("paymentFields"). */
    private static void checkPaymentOption(Cinema c, JsonObject cart) {
        String id = str(cart, "paymentOption");
        if (id == null) return;
        for (JsonElement e : c.paymentOptions) {
            JsonObject option = e.getAsJsonObject();
            if (!id.equals(str(option, "id"))) continue;
            JsonObject values = has(cart, "paymentFields") ? cart.getAsJsonObject("paymentFields") : new JsonObject();
            for (JsonElement f : option.getAsJsonArray("fields")) {
                String field = str(f.getAsJsonObject(), "id");
                if (blankToNull(str(values, field)) == null) throw badRequest("Angabe fehlt: " + str(f.getAsJsonObject(), "name"));
            }
            return;
        }
        throw badRequest("Zahlart " + id + " gibt es hier nicht");
    }

    private static Card depositCard(Cinema c, User u, JsonObject item) {
        String cardId = str(item, "cardId");
        Card card = cardId != null ? c.cards.get(cardId) : null;
        if (card == null || u.card != card) throw error(400, 80011, "Kundenkarte " + cardId + " gehört nicht zu diesem Konto");
        JsonObject fees = c.fees.getAsJsonObject("deposit");
        double amount = num(item, "amount");
        double max = num(fees, "maxAmount");
        if (amount <= 0 || amount < num(fees, "minAmount") || (max > 0 && amount > max)) {
            throw badRequest("Einzahlungen zwischen " + num(fees, "minAmount") + " und " + max + " Euro");
        }
        return card;
    }

    private static double depositFee(Cinema c, double amount) {
        JsonObject fees = c.fees.getAsJsonObject("deposit");
        return round(num(fees, "feeFixed") + amount * num(fees, "feePercent") / 100);
    }

    synchronized Payment payment(Cinema c, String requestId, String token) {
        Payment p = requestId != null ? c.payments.get(requestId) : null;
        if (p == null || (token != null && !token.equals(p.token))) throw notFound("Zahlung " + requestId + " unbekannt");
        return p;
    }

    /** The payment provider reported the cart paid: issue the tickets and book the deposits. */
    synchronized void completePayment(Cinema c, Payment p) {
        if (!"OPEN".equals(p.state)) return;
        try {
            JsonArray items = new JsonArray();
            for (JsonObject item : items(p.cart)) {
                if ("PAY_FOR_TICKETS".equals(str(item, "type"))) {
                    Order o = issue(c, p.user, lockFor(c, item), str(p.cart, "type"), str(p.cart, "name"), str(item, "email"));
                    items.add(obj("type", "PAY_FOR_TICKETS", "response", ticketResponse(item, o)));
                } else {
                    Card card = depositCard(c, p.user, item);
                    card.balance = round(card.balance + num(item, "amount"));
                    addHistory(card, ZonedDateTime.now(BERLIN), "Einzahlung", num(item, "amount"), 0);
                    JsonObject r = item.deepCopy();
                    r.addProperty("success", true);
                    r.addProperty("balance", card.balance);
                    items.add(obj("type", "DEPOSIT_INTO_CUSTOMERCARD", "response", r));
                }
            }
            p.result = items;
            p.state = "PAID";
        } catch (ApiError e) {
            p.state = "FAILED";
            p.failure = e.getMessage();
        }
    }

    synchronized JsonObject retrieveCart(Cinema c, JsonObject body) {
        Payment p = payment(c, str(body, "asyncRequestId"), null);
        if ("PAID".equals(p.state)) return ok("items", p.result.deepCopy());
        JsonArray items = new JsonArray();
        for (JsonObject item : items(p.cart)) {
            JsonObject r = item.deepCopy();
            r.addProperty("success", false);
            items.add(obj("type", str(item, "type"), "response", r));
        }
        JsonObject o = obj("success", false);
        o.add("items", items);
        return o;
    }

    private static Voucher voucher(Cinema c, String code) {
        Voucher v = code != null ? c.vouchers.get(code.trim().toUpperCase(Locale.ROOT)) : null;
        if (v == null) throw notFound("Gutschein " + code + " unbekannt");
        if (v.validUntil.isBefore(LocalDate.now(BERLIN))) throw notFound("Gutschein " + code + " ist abgelaufen");
        return v;
    }

    private static Voucher valueVoucher(Cinema c, String code) {
        Voucher v = voucher(c, code);
        if (!"VALUE".equals(v.type)) throw badRequest("Gutschein " + code + " ist kein Wertgutschein");
        return v;
    }

    synchronized JsonObject getVoucher(Cinema c, String code) {
        Voucher v = voucher(c, code);
        return obj("type", v.type, "amount", v.amount, "complimentary", v.complimentary, "articleID", v.articleId, "success", true);
    }

    // ---------------------------------------------------------------- purchases

    synchronized JsonObject purchases(Cinema c, User u) {
        requireUser(u);
        if ("REGISTERED".equals(u.status)) throw error(400, 80010, "Bitte bestätigen Sie zuerst Ihre E-Mail-Adresse");
        purge(c);
        JsonArray orders = new JsonArray();
        for (Order o : c.orders) if (o.user == u && o.active()) orders.add(purchaseJson(c, o));
        JsonArray vouchers = new JsonArray();
        for (Voucher v : c.vouchers.values()) {
            if (v.owner != u) continue;
            vouchers.add(obj("id", v.code, "orderTime", v.orderTime.format(LOCAL_DATE_TIME), "reservationName", v.code,
                    "bought", true, "keepAfterExpiration", false, "method", "PAID_EXTERNAL", "userId", u.id,
                    "price", v.price, "voucher", v.code, "amount", v.amount, "validUntil", v.validUntil.toString()));
        }
        JsonObject o = ok("orders", orders);
        o.add("vouchers", vouchers);
        return o;
    }

    private static JsonObject purchaseJson(Cinema c, Order o) {
        JsonArray seats = new JsonArray();
        for (Booked b : o.seats) seats.add(seatJson(b.seat, b.group));
        JsonObject j = obj("id", o.ticketId, "orderTime", o.orderTime.format(LOCAL_DATE_TIME), "reservationName", o.reservationName,
                "bought", o.bought, "keepAfterExpiration", false, "method", o.method, "cancelUrl", o.cancelUrl,
                "userId", o.user.id, "price", o.price, "movieId", o.perf.movie.id, "movieTitle", o.perf.movie.title,
                "movieLength", o.perf.movie.length, "posterUrl", c.base + "posters/" + o.perf.movie.id + ".png",
                "cinemaName", c.name);
        j.add("performance", perfJson(c, o.perf));
        j.add("seats", seats);
        return j;
    }

    synchronized Order order(Cinema c, String ticketId) {
        purge(c);
        for (Order o : c.orders) if (o.ticketId.equals(ticketId)) return o;
        throw notFound("Ticket " + ticketId + " unbekannt");
    }

    synchronized JsonObject passbook(Cinema c, User u, JsonObject body) {
        requireUser(u);
        Order o = order(c, str(body, "ticketId"));
        if (o.user != u) throw notFound("Ticket " + o.ticketId + " gehört nicht zu diesem Konto");
        String theatre = str(body, "theatreName") != null ? str(body, "theatreName") : o.perf.theatre.name;
        StringBuilder seats = new StringBuilder();
        for (Booked b : o.seats) seats.append(seats.length() > 0 ? ", " : "").append("Reihe ").append(b.seat.rowName).append(" Platz ").append(b.seat.seatName);
        String described = str(body, "seatsDescription") != null ? str(body, "seatsDescription") : seats.toString();
        JsonObject pass = obj("formatVersion", 1, "passTypeIdentifier", "pass.org.example.kino", "serialNumber", o.ticketId,
                "teamIdentifier", "STANDIN", "organizationName", c.name, "description", o.perf.movie.title,
                "relevantDate", o.perf.start.toOffsetDateTime().toString());
        JsonObject ticket = new JsonObject();
        ticket.add("primaryFields", fields("movie", "Film", o.perf.movie.title));
        ticket.add("secondaryFields", fields("theatre", "Saal", theatre, "seats", "Plätze", described));
        ticket.add("auxiliaryFields", fields("start", "Beginn", o.perf.start.toLocalDate() + " " + o.perf.start.toLocalTime()));
        pass.add("eventTicket", ticket);
        pass.add("barcode", obj("message", o.ticketId, "format", o.bought ? "PKBarcodeFormatQR" : "PKBarcodeFormatCode128",
                "messageEncoding", "iso-8859-1"));
        int size = Math.max(29, Math.min((int) num(body, "resolution") * 29, 87));
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("pass.json", pass.toString().getBytes(StandardCharsets.UTF_8));
        files.put("icon.png", Pages.png(size, size, Pages.colour(o.perf.movie.colour)));
        JsonObject manifest = new JsonObject();
        files.forEach((name, bytes) -> manifest.addProperty(name, sha1(bytes)));
        files.put("manifest.json", manifest.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ok("passbook", obj("data", Base64.getEncoder().encodeToString(out.toByteArray())));
    }

    private static JsonArray fields(String... keyLabelValue) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < keyLabelValue.length; i += 3) {
            a.add(obj("key", keyLabelValue[i], "label", keyLabelValue[i + 1], "value", keyLabelValue[i + 2]));
        }
        return a;
    }

    // ---------------------------------------------------------------- users

    synchronized JsonObject getUser(User u) {
        return userJson(requireUser(u));
    }

    private static JsonObject userJson(User u) {
        Card card = u.card;
        return obj("accessCosmos", u.admin, "guest", u.guest, "apiKey", u.apiKey, "cardID", card != null ? card.id : null,
                "cardDiscountEur", card != null ? card.discountFixed : 0, "cardDiscountLimit", card != null ? card.discountLimit : 0,
                "cardDiscountPercent", card != null ? card.discountPercent : 0, "userNickname", u.nickname,
                "userStatus", u.status, "userEmail", u.email, "userForename", u.forename, "userSurname", u.surname,
                "userStreet", u.street, "userPostcode", u.postcode, "userCity", u.city, "userID", u.id,
                "userTelephone", u.telephone, "userCellphone", u.cellphone, "subscribedToNewsletter", u.newsletter, "success", true);
    }

    /**
     * E-mail and password, or card id and PIN; an e-mail alone signs in to a KINOHELD cinema's
     * account (created on first use) or, at other cinemas, as a guest.
     */
    synchronized JsonObject login(Cinema c, JsonObject body) {
        String email = blankToNull(str(body, "email"));
        String password = blankToNull(str(body, "password"));
        String cardId = blankToNull(str(body, "cardId"));
        User user = null;
        if (cardId != null) {
            Card card = c.cards.get(cardId);
            if (card != null && card.pin.equals(str(body, "cardPin"))) {
                for (User u : c.users) if (u.card == card) user = u;
            }
        } else if (email != null && password != null) {
            User u = userByEmail(c, email, false);
            if (u != null && password.equals(u.password)) user = u;
        } else if (email != null) {
            boolean emailOnly = "KINOHELD".equals(c.type);
            user = userByEmail(c, email, !emailOnly);
            if (user == null) {
                user = newAccount(c, email);
                user.guest = !emailOnly;
                if (emailOnly) {
                    user.status = "REGISTERED";
                    sendVerification(c, user);
                }
            }
        } else {
            throw badRequest("E-Mail oder Kundenkarte fehlt");
        }
        if (user == null) throw error(401, 403, "Anmeldedaten falsch");
        if (user.apiKey == null) user.apiKey = token(24);
        return userJson(user);
    }

    private User newAccount(Cinema c, String email) {
        User u = new User();
        u.id = Math.max(1, c.nextUserId++);
        u.email = email;
        c.users.add(u);
        return u;
    }

    synchronized JsonObject newUser(Cinema c, JsonObject body) {
        String email = blankToNull(str(body, "userEmail"));
        String password = blankToNull(str(body, "userPassword"));
        if (email == null || !email.contains("@")) throw badRequest("E-Mail-Adresse fehlt");
        if (password == null && !"KINOHELD".equals(c.type)) throw badRequest("Passwort fehlt");
        if (userByEmail(c, email, false) != null) throw error(409, 409, "Zu " + email + " gibt es bereits ein Konto");
        Card card = blankToNull(str(body, "cardID")) != null ? checkCard(c, null, str(body, "cardID"), str(body, "cardPIN")) : null;
        User u = userByEmail(c, email, true);
        if (u == null) u = newAccount(c, email);
        u.guest = false;
        u.card = card;
        applyUser(u, body);
        u.status = "REGISTERED";
        sendVerification(c, u);
        return ok("customerNumber", String.valueOf(u.id));
    }

    synchronized JsonObject updateUser(Cinema c, User u, JsonObject body) {
        requireUser(u);
        String cardId = blankToNull(str(body, "cardID"));
        Card card = cardId != null && (u.card == null || !u.card.id.equals(cardId)) ? checkCard(c, u, cardId, str(body, "cardPIN")) : u.card;
        String email = blankToNull(str(body, "userEmail"));
        boolean emailChanged = email != null && !email.equalsIgnoreCase(u.email);
        if (emailChanged && userByEmail(c, email, false) != null) throw error(409, 409, "Zu " + email + " gibt es bereits ein Konto");
        u.card = card;
        applyUser(u, body);
        if (emailChanged) {
            u.email = email;
            u.status = "REGISTERED";
            sendVerification(c, u);
        }
        return ok();
    }

    private static Card checkCard(Cinema c, User owner, String cardId, String pin) {
        Card card = c.cards.get(cardId);
        if (card == null || !card.pin.equals(pin)) throw badRequest("Kundenkartennummer oder PIN falsch");
        for (User other : c.users) {
            if (other.card == card && other != owner) throw badRequest("Die Kundenkarte gehört bereits zu einem anderen Konto");
        }
        return card;
    }

    private static void applyUser(User u, JsonObject b) {
        if (has(b, "userPassword") && !str(b, "userPassword").isEmpty()) u.password = str(b, "userPassword");
        if (has(b, "userNickname")) u.nickname = str(b, "userNickname");
        if (has(b, "userForename")) u.forename = str(b, "userForename");
        if (has(b, "userSurname")) u.surname = str(b, "userSurname");
        if (has(b, "userStreet")) u.street = str(b, "userStreet");
        if (has(b, "userPostcode")) u.postcode = str(b, "userPostcode");
        if (has(b, "userCity")) u.city = str(b, "userCity");
        if (has(b, "userTelephone")) u.telephone = str(b, "userTelephone");
        if (has(b, "userCellphone")) u.cellphone = str(b, "userCellphone");
        if (has(b, "subscribedToNewsletter")) u.newsletter = bool(b, "subscribedToNewsletter");
    }

    synchronized JsonObject deleteUser(Cinema c, User u, JsonObject body) {
        requireUser(u);
        if (u.email == null || !u.email.equalsIgnoreCase(str(body, "email"))) throw badRequest("E-Mail-Adresse passt nicht zum Konto");
        c.users.remove(u);
        c.orders.removeIf(o -> o.user == u && !o.bought && o.active());
        for (Order o : c.orders) if (o.user == u) o.user = null;
        for (Voucher v : c.vouchers.values()) if (v.owner == u) v.owner = null;
        u.apiKey = null;
        return ok();
    }

    synchronized JsonObject sendUserVerify(Cinema c, User u) {
        requireUser(u);
        if (!"REGISTERED".equals(u.status)) throw badRequest("Die E-Mail-Adresse ist bereits bestätigt");
        sendVerification(c, u);
        return ok();
    }

    synchronized JsonObject resetPassword(Cinema c, JsonObject body) {
        String email = str(body, "email");
        User u = email != null ? userByEmail(c, email, false) : null;
        if (u == null) throw notFound("Zu " + email + " gibt es kein Konto");
        u.resetToken = token(16);
        mail(u.email, "Neues Passwort für " + c.name, c.base + "mail/password/" + u.resetToken);
        return ok();
    }

    private void sendVerification(Cinema c, User u) {
        u.verifyToken = token(16);
        mail(u.email, "Bitte bestätigen Sie Ihre E-Mail-Adresse bei " + c.name, c.base + "mail/verify/" + u.verifyToken);
    }

    private void mail(String to, String subject, String link) {
        String mail = "To: " + to + " | " + subject + " | " + link;
        mails.add(mail);
        System.out.println("[cinema stand-in] mail " + mail);
    }

    synchronized User confirmEmail(Cinema c, String token) {
        for (User u : c.users) {
            if (token.equals(u.verifyToken)) {
                u.status = "CONFIRMED";
                u.verifyToken = null;
                return u;
            }
        }
        throw notFound("Der Bestätigungslink ist ungültig oder wurde schon benutzt");
    }

    synchronized User resetUser(Cinema c, String token) {
        for (User u : c.users) if (token.equals(u.resetToken)) return u;
        throw notFound("Der Link ist ungültig oder wurde schon benutzt");
    }

    synchronized void setPassword(Cinema c, String token, String password) {
        if (password == null || password.length() < 6) throw badRequest("Das Passwort braucht mindestens 6 Zeichen");
        User u = resetUser(c, token);
        u.password = password;
        u.resetToken = null;
    }

    // ---------------------------------------------------------------- customer card

    private static Card card(User u) {
        requireUser(u);
        if (u.card == null) throw error(400, 80011, "Keine Kundenkarte hinterlegt");
        return u.card;
    }

    synchronized JsonObject customerCard(User u) {
        Card card = card(u);
        return obj("discountPercent", card.discountPercent, "discountFixed", card.discountFixed, "balance", card.balance,
                "freeAdmissions", card.freeAdmissions, "points", card.points, "success", true);
    }

    synchronized JsonObject customerCardHistory(User u) {
        List<History> list = new ArrayList<>(card(u).history);
        list.sort(Comparator.comparing((History h) -> h.date).reversed());
        JsonArray entries = new JsonArray();
        for (History h : list) {
            entries.add(obj("date", h.date.toEpochSecond(), "description", h.description, "amount", round(h.amount), "points", h.points));
        }
        return ok("entries", entries);
    }

    private static void addHistory(Card card, ZonedDateTime date, String description, double amount, long points) {
        History h = new History();
        h.date = date;
        h.description = description;
        h.amount = round(amount);
        h.points = points;
        card.history.add(h);
    }

    // ---------------------------------------------------------------- administration

    synchronized JsonObject push(Cinema c, User u, JsonObject body) {
        requireAdmin(u);
        if (!c.module("push")) throw badRequest("Push-Nachrichten sind für dieses Kino nicht freigeschaltet");
        if (blankToNull(str(body, "title")) == null || blankToNull(str(body, "message")) == null) throw badRequest("Titel und Text fehlen");
        long movieId = (long) num(body, "movieID");
        if (movieId > 0 && !c.movies.containsKey(movieId)) throw notFound("Film " + movieId + " unbekannt");
        JsonObject push = body.deepCopy();
        push.addProperty("sentAt", Instant.now().getEpochSecond());
        push.addProperty("topic", str(c.info, "environment").toLowerCase(Locale.ROOT) + "." + c.id + ".all");
        c.pushes.add(push);
        System.out.println("[cinema stand-in] push " + push);
        return ok();
    }

    synchronized JsonObject attendance(Cinema c, User u, JsonObject body) {
        requireAdmin(u);
        LocalDate date = LocalDate.parse(str(body, "date"));
        purge(c);
        JsonArray items = new JsonArray();
        for (Perf p : sortedPerfs(c)) {
            if (!p.start.toLocalDate().equals(date)) continue;
            int purchased = 0, reserved = 0;
            for (Order o : c.orders) {
                if (o.perf != p || "CANCELLED".equals(o.status)) continue;
                if (o.bought) purchased += o.seats.size();
                else reserved += o.seats.size();
            }
            long days = ChronoUnit.DAYS.between(p.movie.start, date);
            items.add(obj("movieName", p.movie.title, "theatreName", p.theatre.name, "time", p.start.toEpochSecond(),
                    "purchased", purchased, "reserved", reserved, "weekAtTheatre", days >= 0 ? days / 7 + 1 : 0,
                    "is3d", p.attributes.contains(1088)));
        }
        return ok("items", items);
    }

    synchronized JsonObject sales(Cinema c, User u, JsonObject body) {
        requireAdmin(u);
        LocalDate from = LocalDate.parse(str(body, "from"));
        LocalDate to = LocalDate.parse(str(body, "to"));
        JsonArray data = new JsonArray();
        for (SalesDay d : salesDays(c, from, to)) {
            data.add(obj("date", d.date.toString(), "ticketRevenue", round(d.ticketRevenue), "concessionRevenue", round(d.concessionRevenue),
                    "oldBookingRevenue", round(d.oldRevenue), "newBookingRevenue", round(d.newRevenue),
                    "reservationCount", d.reservations, "paymentCount", d.payments, "oldBookingCount", d.oldCount,
                    "newBookingCount", d.newCount));
        }
        return ok("data", data);
    }

    /** Sales of one day: "old" bookings come from the box office, "new" ones from online. */
    static final class SalesDay {
        LocalDate date;
        double ticketRevenue, concessionRevenue, oldRevenue, newRevenue;
        int reservations, payments, oldCount, newCount;
    }

    synchronized List<SalesDay> salesDays(Cinema c, LocalDate from, LocalDate to) {
        if (to.isBefore(from)) throw badRequest("Zeitraum: 'from' liegt nach 'to'");
        if (ChronoUnit.DAYS.between(from, to) > 3 * 366) throw badRequest("Zeitraum höchstens drei Jahre");
        purge(c);
        List<SalesDay> days = new ArrayList<>();
        for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
            SalesDay d = new SalesDay();
            d.date = date;
            for (Order o : c.orders) {
                if (!o.orderTime.toLocalDate().equals(date) || "CANCELLED".equals(o.status)) continue;
                if (!o.bought) {
                    d.reservations++;
                    continue;
                }
                d.payments++;
                d.ticketRevenue += o.price;
                if ("BOX_OFFICE".equals(o.channel)) {
                    d.oldCount++;
                    d.oldRevenue += o.price;
                } else {
                    d.newCount++;
                    d.newRevenue += o.price;
                }
            }
            for (Concession s : c.concessions) if (s.date.equals(date)) d.concessionRevenue += s.amount;
            days.add(d);
        }
        return days;
    }

    // ---------------------------------------------------------------- concessions

    synchronized String orderConcessions(Cinema c, Order o, Map<String, Integer> counts, String seat) {
        double sum = 0;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Article a = c.articles.get(e.getKey());
            if (a == null || e.getValue() <= 0) continue;
            sum += a.price * e.getValue();
            text.append(text.length() > 0 ? ", " : "").append(e.getValue()).append("× ").append(a.name);
        }
        if (sum == 0) throw badRequest("Bitte mindestens einen Artikel wählen");
        Concession s = new Concession();
        s.date = LocalDate.now(BERLIN);
        s.amount = round(sum);
        s.ticketId = o.ticketId;
        s.description = text + (seat != null ? " an Platz " + seat : " zur Abholung am Fast-Lane-Schalter");
        c.concessions.add(s);
        return "K" + c.concessions.size() + "-" + o.ticketId + ": " + s.description + ", " + String.format(Locale.GERMANY, "%.2f €", s.amount);
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject ok(Object... keyValues) {
        JsonObject o = obj(keyValues);
        o.addProperty("success", true);
        return o;
    }

    /** Object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value == null) continue;
            if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.add(key, new JsonPrimitive((Number) value));
            else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
            else o.addProperty(key, value.toString());
        }
        return o;
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : null;
    }

    static double num(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsDouble() : 0;
    }

    static boolean bool(JsonObject o, String key) {
        return has(o, key) && o.get(key).getAsBoolean();
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private String newName() {
        final String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder("R");
        for (int i = 0; i < 7; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        return sb.toString();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
