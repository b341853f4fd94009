/*
 * Holds a theatre's seat plan: its id, name and grid size, plus the seats placed on that grid, and
 * finds the seat at a given cell. Grid cells with no listed seat are empty positions.
 */
package com.bravenix.pmkino3.models;

import com.annimon.stream.Optional;

import java.util.Collections;
import java.util.List;

/**
 * Seat plan of a theatre (screen): a grid of rowCount x columnCount cells, of which the listed
 * seats are occupied by real seats. Built by GetTheatre.createTheatre().
 */
public final class Theatre {

    private final String id;
    private final String name;
    private final int rowCount;
    private final int columnCount;
    private final List<Seat> seats;

    public Theatre(String id, String name, int rowCount, int columnCount, List<Seat> seats) {
        this.id = id;
        this.name = name;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        // The list is wrapped read-only, and a null list becomes an empty one, so getSeats and
        // seatAt never see null.
        this.seats = seats != null ? Collections.unmodifiableList(seats) : Collections.emptyList();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public List<Seat> getSeats() {
        return seats;
    }

    public Optional<Seat> seatAt(int row, int col) {
        // Linear scan matching both row and column. It returns the first such seat, or empty for a
        // cell without a seat, including cells outside the grid.
        for (Seat seat : seats) {
            if (seat.getRow() == row && seat.getCol() == col) return Optional.of(seat);
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "Theatre{" + id + ", " + name + ", " + rowCount + "x" + columnCount + ", " + seats.size() + " seats}";
    }
}
