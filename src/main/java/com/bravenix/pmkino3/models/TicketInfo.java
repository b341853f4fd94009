/*
 * Builds display strings from one Tickets object: title, reservation name, price, theatre name,
 * performance date and time, and seat summaries. Seat summaries count seats by price-group or
 * seat-type name, keep the order in which names first appear, and print each entry as "Nx name".
 * Date and time use patterns from string resources, and toMovieShare combines them with the cinema
 * name into a share text. Missing performance or theatre data yields empty strings instead of
 * failing.
 */
package com.bravenix.pmkino3.models;

import android.content.Context;
import android.text.TextUtils;

import de.drivein.android.R;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Display texts for one Tickets purchase (ticket card, passbook, sharing).
 */
public final class TicketInfo {

    private final Tickets tickets;

    public TicketInfo(Tickets tickets) {
        this.tickets = tickets;
    }

    public String movieTitle() {
        return tickets.getMovieTitle();
    }

    public String reservationName() {
        return tickets.getReservationName();
    }

    public float price() {
        return tickets.getPrice();
    }

    public String theatreName(Context context) {
        Performance performance = tickets.getPerformance();
        // A null performance or theatre name gives an empty string; the context is not used.
        return performance != null && performance.getTheatreName() != null ? performance.getTheatreName() : "";
    }

    /**
     * Tickets per price group, e.g. "2x Adult, 1x Child".
     */
    public String countsDescription() {
        // For example, seats with groups Adult, Child, Adult count to {Adult: 2, Child: 1} and
        // read "2x Adult, 1x Child".
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Seat seat : tickets.getSeats()) {
            count(counts, seat.getPriceGroupName());
        }
        return describe(counts);
    }

    /**
     * Tickets per seat type, e.g. "3x Parquet".
     */
    public String typesDescription() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Seat seat : tickets.getSeats()) {
            count(counts, seat.getSeatTypeName());
        }
        return describe(counts);
    }

    /**
     * Seat labels grouped by row, e.g. "Row 5: seat 12, 13; Row 6: seat 1"; the free-seating text
     * when no seat has a label.
     */
    public String seatsDescription(Context context) {
        Map<String, List<String>> seatsByRow = new LinkedHashMap<>();
        for (Seat seat : tickets.getSeats()) {
            // Seats missing either label are skipped. Rows keep the order of their first labelled
            // seat.
            if (TextUtils.isEmpty(seat.getRowName()) || TextUtils.isEmpty(seat.getSeatName())) continue;
            List<String> seats = seatsByRow.get(seat.getRowName());
            if (seats == null) {
                seats = new ArrayList<>();
                seatsByRow.put(seat.getRowName(), seats);
            }
            seats.add(seat.getSeatName());
        }
        // The free-seating text appears only when no seat has both labels, which includes having
        // no seats at all.
        if (seatsByRow.isEmpty()) return context.getString(R.string.tv_ticket_seats_free);

        List<String> rows = new ArrayList<>(seatsByRow.size());
        for (Map.Entry<String, List<String>> row : seatsByRow.entrySet()) {
            // The row format resource receives the row name and the comma-joined seat names of
            // that row.
            rows.add(context.getString(R.string.tv_ticket_seats_row_format, row.getKey(), TextUtils.join(", ", row.getValue())));
        }
        return TextUtils.join("; ", rows);
    }

    public String date(Context context) {
        return format(context, R.string.global_format_date_only);
    }

    public String time(Context context) {
        return format(context, R.string.global_format_time_only);
    }

    public MovieShare toMovieShare(Context context) {
        String text = context.getString(R.string.share_movie_text,
                movieTitle(), date(context), time(context), tickets.getCinemaName());
        // The poster URL is passed on as the Optional from Tickets and may be empty.
        return new MovieShare(movieTitle(), text, tickets.getPosterUrl());
    }

    private String format(Context context, int patternRes) {
        Performance performance = tickets.getPerformance();
        ZonedDateTime start = performance != null ? performance.getStart() : null;
        // With no performance or start time the result is an empty string rather than an
        // exception.
        if (start == null) return "";
        // The pattern comes from a string resource, and a new formatter is built on each call.
        return DateTimeFormatter.ofPattern(context.getString(patternRes)).format(start);
    }

    private static void count(Map<String, Integer> counts, String name) {
        // Seats without a name are counted under the empty key.
        String key = name != null ? name : "";
        Integer count = counts.get(key);
        counts.put(key, count == null ? 1 : count + 1);
    }

    private static String describe(Map<String, Integer> counts) {
        List<String> parts = new ArrayList<>(counts.size());
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The empty key prints only the count, e.g. "2x", with no trailing space.
            parts.add(entry.getKey().isEmpty() ? entry.getValue() + "x" : entry.getValue() + "x " + entry.getKey());
        }
        return TextUtils.join(", ", parts);
    }
}
