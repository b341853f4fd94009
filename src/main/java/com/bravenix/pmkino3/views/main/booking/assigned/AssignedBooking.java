/*
 * The constructor splits the theatre's unoccupied seats by seat type into Items. Each Item keeps
 * its counts per price group plus a stack of the additions, so that decrement undoes the latest
 * increment. selectedSeats hands out each Item's free seats in list order, one per counted ticket,
 * and stamps the price group on each seat. ticketCounts sums the same counts per price group. All
 * Items check against the shared maxSeats of the outer instance, so one Item's canBookMore depends
 * on what the others hold.
 */
package com.bravenix.pmkino3.views.main.booking.assigned;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.models.PriceGroup;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatType;
import com.bravenix.pmkino3.models.TicketCounts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Booking by count: one item per seat type with prices, each limited by its free seats, all
 * together by the most tickets one booking may hold. The seats themselves are taken from the free
 * seats of the theatre.
 */
final class AssignedBooking {

    private final List<Item> items = new ArrayList<>();
    /**
     * Cap on the total across all items, not per item.
     */
    private final int maxSeats;

    AssignedBooking(Map<String, SeatType> seatTypes, List<Seat> theatreSeats, Collection<Seat> occupiedSeats, int maxSeats) {
        this.maxSeats = maxSeats;
        // A HashSet makes each seat check a hash lookup; a match depends on Seat's equals and
        // hashCode.
        final Set<Seat> occupied = new HashSet<>(occupiedSeats);
        // Items follow the iteration order of seatTypes.values().
        for (SeatType seatType : seatTypes.values()) {
            final List<Seat> free = new ArrayList<>();
            for (Seat seat : theatreSeats) {
                if (seatType.getId().equals(seat.getSeatTypeId()) && !occupied.contains(seat)) free.add(seat);
            }
            // A seat type without price groups or without a free seat gets no item; if every type
            // is dropped, items is empty, which the fragment treats as booked out.
            if (!seatType.getPriceGroups().isEmpty() && !free.isEmpty()) items.add(new Item(seatType, free));
        }
    }

    List<Item> items() {
        return items;
    }

    int selectedCount() {
        int sum = 0;
        for (Item item : items) sum += item.selectedCount();
        return sum;
    }

    /**
     * Free seats for the selection, each with the price group it was counted for.
     */
    List<Seat> selectedSeats() {
        final List<Seat> seats = new ArrayList<>(selectedCount());
        for (Item item : items) {
            int index = 0;
            // counts is a LinkedHashMap, so price groups get seats in the order they were first
            // counted: with {adult:2, child:1}, free seats 0 and 1 get adult and seat 2 gets
            // child. index stays inside freeSeats because increment stops at availableCount.
            for (Map.Entry<String, Integer> entry : item.counts.entrySet()) {
                for (int i = 0; i < entry.getValue(); i++) {
                    final Seat seat = item.freeSeats.get(index++);
                    // Changes the Seat objects held in freeSeats, so a later call overwrites the
                    // price groups set by an earlier one.
                    seat.setPriceGroupId(entry.getKey());
                    seats.add(seat);
                }
            }
        }
        return seats;
    }

    /**
     * Counts per price group; the wheelchair seat type's tickets count as wheelchair places.
     */
    TicketCounts ticketCounts(@Nullable String wheelchairSeatTypeId) {
        final TicketCounts ticketCounts = new TicketCounts();
        for (Item item : items) {
            // String.equals(null) is false, so with no wheelchair type every item is counted per
            // price group; the wheelchair item counts as one total whatever its price groups.
            if (item.seatType.getId().equals(wheelchairSeatTypeId)) {
                ticketCounts.putWheelchair(item.selectedCount());
                continue;
            }
            for (Map.Entry<String, Integer> entry : item.counts.entrySet()) {
                // A price group id used by several seat types adds up: adult 2 in one type and
                // adult 1 in another give adult 3.
                ticketCounts.put(entry.getKey(), ticketCounts.get(entry.getKey(), 0) + entry.getValue());
            }
        }
        return ticketCounts;
    }

    final class Item {
        public final SeatType seatType;
        private final List<Seat> freeSeats;
        /**
         * Entries are removed at zero, so only positive counts remain.
         */
        private final Map<String, Integer> counts = new LinkedHashMap<>();
        // Price groups in the order they were added, so "less" removes the latest ticket.
        private final Deque<String> added = new ArrayDeque<>();

        Item(SeatType seatType, List<Seat> freeSeats) {
            this.seatType = seatType;
            this.freeSeats = freeSeats;
        }

        int selectedCount() {
            return added.size();
        }

        int selectedCount(PriceGroup priceGroup) {
            final Integer count = counts.get(priceGroup.getId());
            return count != null ? count : 0;
        }

        int availableCount() {
            return freeSeats.size();
        }

        /**
         * Fewer seats of this type are free than one booking may hold.
         */
        boolean availableCountLow() {
            // With 3 free seats and maxSeats 10 this is true.
            return availableCount() < maxSeats;
        }

        List<PriceGroup> priceGroups() {
            return new ArrayList<>(seatType.getPriceGroups().values());
        }

        boolean hasMultiplePriceGroups() {
            return seatType.getPriceGroups().size() > 1;
        }

        boolean canBookMore() {
            // With maxSeats 4, this item at 1 of 5 free and the other items at 3, the total is 4,
            // so this gives false.
            return selectedCount() < availableCount() && AssignedBooking.this.selectedCount() < maxSeats;
        }

        boolean canBookLess() {
            return selectedCount() > 0;
        }

        boolean increment() {
            // The constructor only creates items whose seat type has price groups, so get(0) has
            // an element.
            return increment(priceGroups().get(0));
        }

        boolean increment(PriceGroup priceGroup) {
            if (!canBookMore()) return false;
            counts.put(priceGroup.getId(), selectedCount(priceGroup) + 1);
            // push and poll both work at the head of the deque, which makes added a stack.
            added.push(priceGroup.getId());
            return true;
        }

        boolean decrement() {
            // After adult, child, adult the first call removes an adult (count 2 to 1) and the
            // next removes child, whose entry then disappears.
            final String priceGroupId = added.poll();
            if (priceGroupId == null) return false;
            final int count = counts.get(priceGroupId) - 1;
            if (count > 0) counts.put(priceGroupId, count);
            else counts.remove(priceGroupId);
            return true;
        }
    }
}
