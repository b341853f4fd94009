// Stand-in for the cinema's server (server side of the app's API), not the real one.
package de.drivein.stub;

import de.drivein.stub.CinemaServer.Reply;
import de.drivein.stub.Store.ApiError;
import de.drivein.stub.Store.Booked;
import de.drivein.stub.Store.Cinema;
import de.drivein.stub.Store.Movie;
import de.drivein.stub.Store.Order;
import de.drivein.stub.Store.Payment;
import de.drivein.stub.Store.Perf;
import de.drivein.stub.Store.PriceGroup;
import de.drivein.stub.Store.SalesDay;
import de.drivein.stub.Store.Seat;
import de.drivein.stub.Store.SeatType;
import de.drivein.stub.Store.User;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The cinema's web pages the app opens: info and legal pages, posters, the payment provider's
 * page, the cancel page, the concession booking page, the extensive statistics and the links of
 * the e-mails. Result pages end on ".../success" or ".../failure" (WebViewHandlers); the
 * concession pages also report to the app's JavaScript bridge PmkinoApp.
 */
final class Pages {

    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("EE dd.MM. HH:mm", Locale.GERMANY);

    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    Reply handle(Cinema c, String method, List<String> seg, Map<String, String> query, Map<String, String> form, String apiKey) {
        try {
            switch (seg.get(0)) {
                case "static": return staticPage(c, at(seg, 1));
                case "legal": return legalPage(c, at(seg, 1));
                case "posters": return image(c, at(seg, 1), 60, 90);
                case "pictures": return image(c, at(seg, 1), 160, 90);
                case "payment": return payment(c, at(seg, 1), at(seg, 2), query);
                case "cancel": return cancel(c, method, at(seg, 1), at(seg, 2), query);
                case "booking": return booking(c, method, seg, query, form, apiKey);
                case "mail": return mail(c, method, at(seg, 1), at(seg, 2), form);
                default: throw Store.notFound("Seite unbekannt");
            }
        } catch (ApiError e) {
            return Reply.html(e.status, page(c, "Fehler", "<p class=\"error\">" + esc(e.getMessage()) + "</p>"));
        }
    }

    // ---------------------------------------------------------------- info pages and images

    private Reply staticPage(Cinema c, String id) {
        synchronized (store) {
            for (JsonObject s : c.statics) {
                if (!id.equals(Store.str(s, "id"))) continue;
                String html = Store.str(s, "html").replace("{{prices}}", priceTable(c)).replace("{{bookingFee}}", money(c.bookingFee));
                return Reply.html(200, page(c, Store.str(s, "name"), html));
            }
        }
        throw Store.notFound("Infoseite " + id + " unbekannt");
    }

    private static String priceTable(Cinema c) {
        StringBuilder sb = new StringBuilder("<table>");
        for (SeatType t : c.seatTypes.values()) {
            for (PriceGroup g : t.groups.values()) {
                sb.append("<tr><td>").append(esc(t.name)).append("</td><td>").append(esc(g.name)).append("</td><td>")
                        .append(money(g.price)).append("</td></tr>");
            }
        }
        sb.append("</table><p>Zuschläge: ");
        c.surcharges.forEach((id, value) -> sb.append(esc(c.attributes.get(id))).append(" +").append(money(value)).append(" "));
        return sb.append("</p>").toString();
    }

    private Reply legalPage(Cinema c, String kind) {
        String title = Map.of("privacy", "Datenschutz", "terms", "AGB", "imprint", "Impressum").get(kind);
        if (title == null || !Store.has(c.legal, kind)) throw Store.notFound("Seite " + kind + " unbekannt");
        return Reply.html(200, page(c, title, Store.str(c.legal, kind)));
    }

    private Reply image(Cinema c, String file, int width, int height) {
        Movie m = null;
        if (file.endsWith(".png")) {
            try {
                m = c.movies.get(Long.parseLong(file.substring(0, file.length() - 4)));
            } catch (NumberFormatException ignored) {
                // unknown file name: 404 below
            }
        }
        if (m == null) throw Store.notFound("Bild " + file + " unbekannt");
        return Reply.png(png(width, height, colour(m.colour)));
    }

    // ---------------------------------------------------------------- payment provider

    /**
     * The payment provider's page. It answers "unpaid" and ends on the failure URL, unless a test
     * switched the provider to paid (CinemaServer.setExternalPaymentPaid): then the cart is paid
     * and the page ends on the success URL with token and request id.
     */
    private Reply payment(Cinema c, String requestId, String result, Map<String, String> query) {
        Payment p = store.payment(c, requestId, query.getOrDefault("token", ""));
        String back = c.base + "payment/" + p.requestId + "/";
        String params = "?token=" + p.token + "&requestId=" + p.requestId;
        if (result.equals("success") || result.equals("failure")) {
            String title = result.equals("success") ? "Zahlung erfolgreich" : "Zahlung nicht erfolgt";
            String reason = query.getOrDefault("reason", "");
            return Reply.html(200, page(c, title, "<p>" + esc(title) + (reason.isEmpty() ? "" : ": " + esc(reason)) + "</p>"
                    + "<p>Vorgang " + esc(p.requestId) + "</p>"));
        }
        if (!result.isEmpty()) throw Store.notFound("Seite unbekannt");
        if (CinemaServer.isExternalPaymentPaid()) store.completePayment(c, p);
        String target;
        String status;
        synchronized (store) {
            if ("PAID".equals(p.state)) {
                target = back + "success" + params;
                status = "Die Zahlung wurde bestätigt.";
            } else {
                String reason = p.failure != null ? p.failure : "Der Zahlungsdienst hat die Zahlung nicht ausgeführt";
                target = back + "failure" + params + "&reason=" + enc(reason);
                status = reason + ".";
            }
        }
        StringBuilder body = new StringBuilder("<p>Zahlungsdienst – Stand-in, nicht der echte Anbieter.</p><table>");
        for (Map.Entry<String, String> item : cartLines(p.cart).entrySet()) {
            body.append("<tr><td>").append(esc(item.getKey())).append("</td><td>").append(esc(item.getValue())).append("</td></tr>");
        }
        body.append("<tr><th>Betrag</th><th>").append(money(p.amount)).append("</th></tr></table>")
                .append("<p>").append(esc(status)).append("</p>")
                .append("<p><a id=\"next\" href=\"").append(esc(target)).append("\">Weiter</a></p>")
                .append("<script>setTimeout(function(){window.location.href=document.getElementById('next').href;},1000);</script>");
        return Reply.html(200, page(c, "Bezahlen", body.toString()));
    }

    private static Map<String, String> cartLines(JsonObject cart) {
        Map<String, String> lines = new LinkedHashMap<>();
        for (var e : cart.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if ("DEPOSIT_INTO_CUSTOMERCARD".equals(Store.str(item, "type"))) {
                lines.put("Einzahlung auf Kundenkarte " + Store.str(item, "cardId"), money(Store.num(item, "amount")));
            } else {
                lines.put("Kinokarten, Reservierung " + Store.str(item, "name"), money(Store.num(item, "price")));
            }
        }
        if (Store.str(cart, "name") != null) lines.put("Gutschein", Store.str(cart, "name"));
        if (Store.str(cart, "paymentOption") != null) lines.put("Zahlart", Store.str(cart, "paymentOption"));
        return lines;
    }

    // ---------------------------------------------------------------- cancel page

    private Reply cancel(Cinema c, String method, String ticketId, String result, Map<String, String> query) {
        String url = c.base + "cancel/" + ticketId;
        if (result.equals("success")) return Reply.html(200, page(c, "Storniert", "<p>Ihre Buchung " + esc(ticketId) + " wurde storniert.</p>"));
        if (result.equals("failure")) {
            return Reply.html(200, page(c, "Nicht storniert", "<p>Die Buchung " + esc(ticketId) + " wurde nicht storniert: "
                    + esc(query.getOrDefault("reason", "")) + "</p>"));
        }
        try {
            Order o = store.order(c, ticketId);
            if (method.equals("POST")) {
                store.cancelOrder(c, o);
                return Reply.redirect(url + "/success");
            }
            synchronized (store) {
                if (!o.active()) throw Store.badRequest("Die Buchung ist bereits storniert oder verfallen");
                if (!o.perf.start.toInstant().isAfter(Instant.now())) throw Store.badRequest("Die Vorstellung hat bereits begonnen");
                String refund = o.paidByCard > 0 ? money(o.paidByCard) + " gehen zurück auf Ihre Kundenkarte."
                        : o.paidByVoucher > 0 ? money(o.paidByVoucher) + " gehen zurück auf Ihren Gutschein."
                        : o.paidExternal > 0 ? money(o.paidExternal) + " werden über den Zahlungsdienst erstattet." : "";
                String body = ticketSummary(o) + "<p>" + esc(refund) + "</p><form method=\"post\" action=\"" + esc(url) + "\">"
                        + "<button type=\"submit\">Jetzt stornieren</button></form>"
                        + "<p><a href=\"" + esc(url + "/failure?reason=" + enc("abgebrochen")) + "\">Nicht stornieren</a></p>";
                return Reply.html(200, page(c, "Tickets stornieren", body));
            }
        } catch (ApiError e) {
            return Reply.redirect(url + "/failure?reason=" + enc(e.getMessage()));
        }
    }

    private static String ticketSummary(Order o) {
        StringBuilder seats = new StringBuilder();
        for (Booked b : o.seats) seats.append(seats.length() > 0 ? ", " : "").append(b.seat.label()).append(" (").append(b.group.name).append(")");
        return "<p><b>" + esc(o.perf.movie.title) + "</b><br>" + esc(o.perf.start.format(DAY_TIME)) + ", " + esc(o.perf.theatre.name)
                + "<br>Plätze " + esc(seats.toString()) + "<br>Ticket " + esc(o.ticketId) + ", " + money(o.price) + "</p>";
    }

    // ---------------------------------------------------------------- online booking pages

    private Reply booking(Cinema c, String method, List<String> seg, Map<String, String> query, Map<String, String> form, String apiKey) {
        switch (at(seg, 1)) {
            case "": return programme(c);
            case "concession": return concession(c, method, at(seg, 2), at(seg, 3), query, form);
            case "stats": return stats(c, query, apiKey);
            default: throw Store.notFound("Seite unbekannt");
        }
    }

    private Reply programme(Cinema c) {
        StringBuilder body = new StringBuilder("<ul>");
        synchronized (store) {
            LocalDate today = LocalDate.now(Store.BERLIN);
            for (Perf p : Store.sortedPerfs(c)) {
                if (p.start.toInstant().isBefore(Instant.now()) || p.start.toLocalDate().isAfter(today.plusDays(6))) continue;
                body.append("<li>").append(esc(p.start.format(DAY_TIME))).append(" ").append(esc(p.movie.title))
                        .append(" – ").append(esc(p.theatre.name)).append("</li>");
            }
        }
        return Reply.html(200, page(c, "Programm und Online-Buchung", body.append("</ul>").toString()));
    }

    private Reply concession(Cinema c, String method, String ticketId, String result, Map<String, String> query, Map<String, String> form) {
        String url = c.base + "booking/concession/" + ticketId;
        if (result.equals("success")) {
            JsonObject json = Store.obj("success", query.getOrDefault("order", ""), "message", "Ihre Bestellung ist eingegangen.");
            return Reply.html(200, page(c, "Bestellung aufgegeben", "<p>" + esc(query.getOrDefault("order", "")) + "</p>" + bridge("success", json)));
        }
        if (result.equals("failure")) {
            JsonObject json = Store.obj("error", "concession", "message", query.getOrDefault("message", ""));
            return Reply.html(200, page(c, "Bestellung nicht möglich", "<p>" + esc(query.getOrDefault("message", "")) + "</p>" + bridge("error", json)));
        }
        String row = query.getOrDefault("row", "");
        String col = query.getOrDefault("col", "");
        String self = url + "?row=" + enc(row) + "&col=" + enc(col);
        String seat;
        try {
            seat = concessionSeat(c, ticketId, row, col);
        } catch (ApiError e) {
            return Reply.redirect(url + "/failure?message=" + enc(e.getMessage()));
        }
        String message = "";
        if (method.equals("POST")) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            form.forEach((k, v) -> counts.put(k, v.trim().matches("\\d{1,2}") ? Integer.parseInt(v.trim()) : 0));
            try {
                String order = store.orderConcessions(c, store.order(c, ticketId), counts, seat);
                return Reply.redirect(url + "/success?order=" + enc(order));
            } catch (ApiError e) {
                message = "<p class=\"error\">" + esc(e.getMessage()) + "</p>";
            }
        }
        StringBuilder body = new StringBuilder(message);
        synchronized (store) {
            body.append(ticketSummary(store.order(c, ticketId)));
            body.append("<p>").append(seat != null ? "Lieferung an Platz " + esc(seat) : "Abholung am Fast-Lane-Schalter").append(", Bezahlung bei Übergabe.</p>");
            body.append("<form method=\"post\" action=\"").append(esc(self)).append("\"><table>");
            for (Store.Article a : c.articles.values()) {
                body.append("<tr><td>").append(esc(a.name)).append("</td><td>").append(money(a.price))
                        .append("</td><td><input type=\"number\" min=\"0\" max=\"20\" value=\"0\" name=\"").append(esc(a.id)).append("\"></td></tr>");
            }
        }
        body.append("</table><button type=\"submit\">Bestellen</button></form>");
        return Reply.html(method.equals("POST") ? 400 : 200, page(c, "Snacks und Getränke bestellen", body.toString()));
    }

    /** The outcome as JSON, handed to the app's JavaScript bridge PmkinoApp (ConcessionBookingFragment). */
    private static String bridge(String function, JsonObject json) {
        return "<pre id=\"result\">" + esc(json.toString()) + "</pre><script>if (window.PmkinoApp) PmkinoApp." + function
                + "(document.getElementById('result').textContent);</script>";
    }

    /** The seat to deliver to (null: pick-up), checked against the ticket. */
    private String concessionSeat(Cinema c, String ticketId, String row, String col) {
        synchronized (store) {
            if (!c.module("concessions")) throw Store.badRequest("Bestellungen von Snacks sind hier nicht möglich");
            Order o = store.order(c, ticketId);
            if (!o.active() || !o.bought) throw Store.badRequest("Das Ticket " + ticketId + " ist nicht (mehr) gültig");
            if (o.perf.start.plusMinutes(o.perf.movie.length).toInstant().isBefore(Instant.now())) throw Store.badRequest("Die Vorstellung ist vorbei");
            if (row.isEmpty() && col.isEmpty()) {
                if (c.module("concessionsSeatScan")) throw Store.badRequest("Bitte scannen Sie Ihren Platz");
                return null;
            }
            for (Booked b : o.seats) {
                Seat s = b.seat;
                boolean byName = s.rowName.equalsIgnoreCase(row) && s.seatName.equals(col);
                boolean byGrid = String.valueOf(s.row).equals(row) && String.valueOf(s.col).equals(col);
                if (byName || byGrid) {
                    if (!s.type.seatDelivery && !s.type.fastLane) throw Store.badRequest("Für Platz " + s.label() + " gibt es keine Bestellung");
                    return s.type.seatDelivery ? s.label() : null;
                }
            }
            throw Store.badRequest("Der Platz " + row + "-" + col + " gehört nicht zu Ticket " + ticketId);
        }
    }

    private Reply stats(Cinema c, Map<String, String> query, String apiKey) {
        User u = store.user(c, apiKey);
        if (u == null || !u.admin) throw new ApiError(401, 403, "Nur für die Kinoleitung (Header Pmkino-Api-Key)");
        if (!c.module("extensiveStats")) throw Store.notFound("Erweiterte Statistik ist nicht freigeschaltet");
        LocalDate from = LocalDate.parse(query.getOrDefault("from", LocalDate.now(Store.BERLIN).minusDays(6).toString()));
        LocalDate to = LocalDate.parse(query.getOrDefault("to", LocalDate.now(Store.BERLIN).toString()));
        StringBuilder body = new StringBuilder("<p>" + from + " bis " + to + "</p><table><tr><th>Tag</th><th>Karten</th>"
                + "<th>Kasse</th><th>Online</th><th>Kiosk</th><th>Reserv.</th></tr>");
        double tickets = 0, concessions = 0;
        synchronized (store) {
            for (SalesDay d : store.salesDays(c, from, to)) {
                tickets += d.ticketRevenue;
                concessions += d.concessionRevenue;
                body.append("<tr><td>").append(d.date).append("</td><td>").append(money(d.ticketRevenue)).append("</td><td>")
                        .append(d.oldCount).append(" / ").append(money(d.oldRevenue)).append("</td><td>").append(d.newCount)
                        .append(" / ").append(money(d.newRevenue)).append("</td><td>").append(money(d.concessionRevenue))
                        .append("</td><td>").append(d.reservations).append("</td></tr>");
            }
            body.append("</table><p>Summe Karten ").append(money(tickets)).append(", Kiosk ").append(money(concessions)).append("</p>");
            Map<String, Integer> seats = new LinkedHashMap<>();
            for (Order o : c.orders) {
                LocalDate day = o.perf.start.toLocalDate();
                if (o.bought && !"CANCELLED".equals(o.status) && !day.isBefore(from) && !day.isAfter(to)) seats.merge(o.perf.movie.title, o.seats.size(), Integer::sum);
            }
            body.append("<h2>Besucher je Film</h2><table>");
            seats.forEach((title, n) -> body.append("<tr><td>").append(esc(title)).append("</td><td>").append(n).append("</td></tr>"));
        }
        return Reply.html(200, page(c, "Erweiterte Statistik", body.append("</table>").toString()));
    }

    // ---------------------------------------------------------------- e-mail links

    private Reply mail(Cinema c, String method, String kind, String token, Map<String, String> form) {
        if (kind.equals("verify")) {
            User u = store.confirmEmail(c, token);
            return Reply.html(200, page(c, "E-Mail bestätigt", "<p>Danke, " + esc(u.email) + " ist bestätigt.</p>"));
        }
        if (!kind.equals("password")) throw Store.notFound("Seite unbekannt");
        if (method.equals("POST")) {
            store.setPassword(c, token, form.get("password"));
            return Reply.html(200, page(c, "Passwort geändert", "<p>Ihr neues Passwort gilt ab sofort.</p>"));
        }
        User u = store.resetUser(c, token);
        return Reply.html(200, page(c, "Neues Passwort", "<p>Neues Passwort für " + esc(u.email) + ":</p><form method=\"post\">"
                + "<input type=\"password\" name=\"password\" minlength=\"6\"><button type=\"submit\">Speichern</button></form>"));
    }

    // ---------------------------------------------------------------- helpers

    private static String at(List<String> seg, int i) {
        return i < seg.size() ? seg.get(i) : "";
    }

    private static String page(Cinema c, String title, String body) {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:1em}td,th{padding:2px 8px;text-align:left}.error{color:#b00}</style>"
                + "</head><body><h1>" + esc(title) + "</h1>" + body + "<hr><small>" + esc(c.name) + " – Stand-in-Server</small></body></html>";
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String money(double value) {
        return String.format(Locale.GERMANY, "%.2f €", value);
    }

    static int colour(String hex) {
        return hex != null && hex.startsWith("#") ? Integer.parseInt(hex.substring(1), 16) : 0x808080;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
