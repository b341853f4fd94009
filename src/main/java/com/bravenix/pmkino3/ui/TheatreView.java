package com.bravenix.pmkino3.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatCoordinates;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Seat map of a theatre, screen at the top. Free seats take the color of their seat type, taken
 * seats are greyed, selected ones use the accent color, and wheelchair places are round.
 * <p>
 * Taps select seats once ticket counts are known, the view is enabled and active: in SINGLE mode
 * one seat at a time up to the ticket count, in GROUP mode a block of adjacent free seats around
 * the tapped one. Tapping a selected seat deselects it. Seats are identified by row and column,
 * so seats from other sources (tickets, occupancy) match the theatre's seats.
 */
public class TheatreView extends View {

    public enum SelectionMode { GROUP, SINGLE }

    public interface OnSeatClickListener {
        /** The selection already contains the change when this is called. */
        void onSeatClicked(Seat seat, boolean addFlag);

        void onSeatMaximumReached();
    }

    public interface OnSuggestionListener {
        /** The suggested seats, now selected; empty when no block of the needed size is free. */
        void onSeatsSuggested(List<Seat> seats);
    }

    public interface SelectionCheckListener {
        /**
         * Whether the selected wheelchair places and the other selected seats each match the
         * wheelchair and the other tickets of the ticket counts.
         */
        void onSelectionChecked(boolean wheelchairMatches, boolean normalMatches);
    }

    private static final float SCREEN_HEIGHT_DP = 32;

    private final Map<Long, Seat> seats = new HashMap<>();
    private final Set<Long> taken = new HashSet<>();
    private final Set<Long> selected = new LinkedHashSet<>();
    private int minRow, maxRow, minCol, maxCol;

    private Theatre theatre;
    private TicketCounts ticketCounts;
    private SelectionMode selectionMode = SelectionMode.GROUP;
    private boolean active = true;
    private boolean paused = false;
    private boolean loadedNotificationPending = false;

    private String wheelchairSeatTypeId;
    private int[] seatTypeColors = new int[0];
    private int freeColor, selectedColor, takenColor, screenColor;

    private RadioGroup modeRadioGroup;
    private int singleButtonId, groupButtonId;
    private ProgressBar progressBar;
    private Action1<Theatre> onTheatreLoaded;
    private OnSeatClickListener onSeatClickListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float screenHeight;
    private final GestureDetector gestureDetector;

    public TheatreView(Context context) {
        this(context, null);
    }

    public TheatreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenHeight = SCREEN_HEIGHT_DP * getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return isInteractive();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                final Seat seat = seatAt(e.getX(), e.getY());
                if (seat == null) return false;
                performClick();
                onSeatTapped(seat);
                return true;
            }
        });
        if (isInEditMode()) return;

        final Cinema cinema = App.daggerComponent(context).cinemaInfoProvider().getCinema().orElse(null);
        wheelchairSeatTypeId = cinema != null ? cinema.getWheelchairSeatTypeId() : null;
        seatTypeColors = getResources().getIntArray(R.array.seat_type_colors);
        freeColor = PMUtil.support23getColor(context, R.color.primary);
        selectedColor = PMUtil.support23getColor(context, R.color.accent);
        final int text = PMUtil.support23getColor(context, R.color.text);
        takenColor = (text & 0x00FFFFFF) | 0x40000000;
        screenColor = (text & 0x00FFFFFF) | 0x80000000;
    }

    // region Setup

    /**
     * Keeps the radio buttons in step with the selection mode and disables them while the view is
     * inactive.
     */
    public void setModeRadioGroup(RadioGroup radioGroup, @IdRes int singleButtonId, @IdRes int groupButtonId) {
        this.modeRadioGroup = radioGroup;
        this.singleButtonId = singleButtonId;
        this.groupButtonId = groupButtonId;
        updateRadioGroup();
    }

    /** Shown from initWithTheatre until the seat map has been laid out. */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** Called once per theatre, after its seat map has been laid out. */
    public void setOnTheatreLoadedListener(Action1<Theatre> listener) {
        this.onTheatreLoaded = listener;
    }

    public void setOnSeatClickListener(OnSeatClickListener listener) {
        this.onSeatClickListener = listener;
    }

    /** Taken and selected seats are kept: occupancy may arrive before the theatre. */
    public void initWithTheatre(Theatre theatre) {
        this.theatre = theatre;
        seats.clear();
        minRow = minCol = Integer.MAX_VALUE;
        maxRow = maxCol = Integer.MIN_VALUE;
        for (Seat seat : theatre.getSeats()) {
            seats.put(key(seat.getRow(), seat.getCol()), seat);
            minRow = Math.min(minRow, seat.getRow());
            maxRow = Math.max(maxRow, seat.getRow());
            minCol = Math.min(minCol, seat.getCol());
            maxCol = Math.max(maxCol, seat.getCol());
        }
        if (progressBar != null) progressBar.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
        loadedNotificationPending = true;
        post(this::notifyTheatreLoaded);
    }

    /** A selection beyond the new ticket count loses its latest seats. */
    public void setTicketCounts(TicketCounts ticketCounts) {
        this.ticketCounts = ticketCounts;
        final int max = maxSeats();
        while (selected.size() > max) {
            final Iterator<Long> it = selected.iterator();
            Long last = null;
            while (it.hasNext()) last = it.next();
            selected.remove(last);
        }
        invalidate();
    }

    /** Seats reserved by others; they leave the selection. */
    public void onReservedSeatsObtained(List<Seat> reservedSeats) {
        taken.clear();
        for (Seat seat : reservedSeats) taken.add(key(seat.getRow(), seat.getCol()));
        selected.removeAll(taken);
        invalidate();
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        updateRadioGroup();
    }

    /** An inactive view shows its seats but ignores taps, as does a disabled one. */
    public void setActive(boolean active) {
        this.active = active;
        updateRadioGroup();
        invalidate();
    }

    /** Free seats are drawn faded while taps are ignored. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    /** While paused, the theatre-loaded notification waits for onResume. */
    public void onResume() {
        paused = false;
        if (loadedNotificationPending) post(this::notifyTheatreLoaded);
    }

    public void onPause() {
        paused = true;
    }

    // endregion

    // region Selection

    public List<Seat> getSelectedSeats() {
        final List<Seat> result = new ArrayList<>(selected.size());
        for (Long key : selected) {
            final Seat seat = seats.get(key);
            if (seat != null) result.add(seat);
        }
        return result;
    }

    /** Replaces the selection; taken seats are left out. */
    public void setSelectedSeats(List<Seat> seatsToSelect) {
        selected.clear();
        for (Seat seat : seatsToSelect) select(key(seat.getRow(), seat.getCol()));
        invalidate();
    }

    public void setSelectedSeatsByCoordinates(List<SeatCoordinates> coordinates) {
        selected.clear();
        for (SeatCoordinates c : coordinates) select(key(c.getRow(), c.getCol()));
        invalidate();
    }

    private void select(long key) {
        if (!taken.contains(key)) selected.add(key);
    }

    /**
     * Picks the free block of seats in one row, as many as there are tickets, whose centre is
     * closest to the middle of the theatre, selects it and reports it. Wheelchair places are only
     * used when wheelchair tickets were chosen.
     */
    public void startSuggestionAlgorithm(OnSuggestionListener listener) {
        final int size = maxSeats();
        final boolean useWheelchair = ticketCounts != null && ticketCounts.getWheelchair() > 0;
        List<Long> best = Collections.emptyList();
        if (size > 0 && !seats.isEmpty()) {
            final double midRow = (minRow + maxRow) / 2.0, midCol = (minCol + maxCol) / 2.0;
            final double rows = maxRow - minRow + 1, cols = maxCol - minCol + 1;
            double bestScore = Double.MAX_VALUE;
            for (int row = minRow; row <= maxRow; row++) {
                int runStart = minCol;
                for (int col = minCol; col <= maxCol + 1; col++) {
                    final Seat seat = seats.get(key(row, col));
                    final boolean usable = seat != null && !taken.contains(key(row, col))
                            && (useWheelchair || !isWheelchair(seat));
                    if (usable) continue;
                    // [runStart, col) is a run of adjacent usable seats; try every block in it.
                    for (int start = runStart; start + size <= col; start++) {
                        final double score = Math.abs(start + (size - 1) / 2.0 - midCol) / cols
                                + Math.abs(row - midRow) / rows;
                        if (score < bestScore) {
                            bestScore = score;
                            best = block(row, start, size);
                        }
                    }
                    runStart = col + 1;
                }
            }
        }
        if (!best.isEmpty()) {
            selected.clear();
            selected.addAll(best);
            invalidate();
        }
        listener.onSeatsSuggested(getSeats(best));
    }

    public void startSelectionCheckAlgorithm(SelectionCheckListener listener) {
        int wheelchairSelected = 0, normalSelected = 0;
        for (Seat seat : getSelectedSeats()) {
            if (isWheelchair(seat)) wheelchairSelected++;
            else normalSelected++;
        }
        final int wheelchairTickets = ticketCounts != null ? ticketCounts.getWheelchair() : 0;
        final int normalTickets = ticketCounts != null ? ticketCounts.sum() - wheelchairTickets : 0;
        listener.onSelectionChecked(wheelchairSelected == wheelchairTickets, normalSelected == normalTickets);
    }

    private void onSeatTapped(Seat seat) {
        final long key = key(seat.getRow(), seat.getCol());
        if (taken.contains(key)) return;
        if (selected.remove(key)) {
            invalidate();
            if (onSeatClickListener != null) onSeatClickListener.onSeatClicked(seat, false);
            return;
        }
        final int max = maxSeats();
        if (max <= 0 || (selectionMode == SelectionMode.SINGLE && selected.size() >= max)) {
            if (onSeatClickListener != null) onSeatClickListener.onSeatMaximumReached();
            return;
        }
        if (selectionMode == SelectionMode.SINGLE) {
            selected.add(key);
        } else {
            // A new group replaces the previous selection.
            selected.clear();
            selected.addAll(groupAround(seat, max));
        }
        invalidate();
        if (onSeatClickListener != null) onSeatClickListener.onSeatClicked(seat, true);
    }

    /**
     * Up to size adjacent free seats in the seat's row, centred on it as far as the free run
     * around it allows.
     */
    private List<Long> groupAround(Seat seat, int size) {
        final int row = seat.getRow();
        int first = seat.getCol(), last = seat.getCol();
        while (isFree(row, first - 1)) first--;
        while (isFree(row, last + 1)) last++;
        final int length = Math.min(size, last - first + 1);
        final int start = Math.max(first, Math.min(seat.getCol() - (length - 1) / 2, last - length + 1));
        return block(row, start, length);
    }

    // endregion

    // region Drawing and touch

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (!seats.isEmpty()) {
            final float cell = (width - getPaddingLeft() - getPaddingRight()) / (float) (maxCol - minCol + 1);
            height = Math.round(screenHeight + cell * (maxRow - minRow + 1)) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float left = getPaddingLeft(), top = getPaddingTop();
        final float width = getWidth() - left - getPaddingRight();

        paint.setColor(screenColor);
        rect.set(left + width * 0.1f, top + screenHeight * 0.25f, left + width * 0.9f, top + screenHeight * 0.4f);
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
        if (seats.isEmpty()) return;

        final float cell = cellSize();
        final float originX = originX(cell), originY = top + screenHeight;
        final float inset = cell * 0.12f;
        final int freeAlpha = isInteractive() ? 0xFF : 0x80;
        for (Seat seat : seats.values()) {
            final long key = key(seat.getRow(), seat.getCol());
            final float x = originX + (seat.getCol() - minCol) * cell;
            final float y = originY + (seat.getRow() - minRow) * cell;
            rect.set(x + inset, y + inset, x + cell - inset, y + cell - inset);
            if (taken.contains(key)) {
                paint.setColor(takenColor);
            } else if (selected.contains(key)) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(seatTypeColor(seat));
                paint.setAlpha(freeAlpha);
            }
            if (isWheelchair(seat)) {
                canvas.drawOval(rect, paint);
            } else {
                canvas.drawRoundRect(rect, cell * 0.2f, cell * 0.2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Nullable
    private Seat seatAt(float x, float y) {
        if (seats.isEmpty()) return null;
        final float cell = cellSize();
        final int col = minCol + (int) Math.floor((x - originX(cell)) / cell);
        final int row = minRow + (int) Math.floor((y - getPaddingTop() - screenHeight) / cell);
        return seats.get(key(row, col));
    }

    /** Cells are square and as large as both the width and the height allow. */
    private float cellSize() {
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom() - screenHeight;
        return Math.min(width / (maxCol - minCol + 1), height / (maxRow - minRow + 1));
    }

    /** The seat grid is centred horizontally. */
    private float originX(float cell) {
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + (width - cell * (maxCol - minCol + 1)) / 2;
    }

    // endregion

    private void notifyTheatreLoaded() {
        if (paused || !loadedNotificationPending || theatre == null) return;
        loadedNotificationPending = false;
        if (progressBar != null) progressBar.setVisibility(GONE);
        if (onTheatreLoaded != null) onTheatreLoaded.call(theatre);
    }

    private void updateRadioGroup() {
        if (modeRadioGroup == null) return;
        modeRadioGroup.check(selectionMode == SelectionMode.SINGLE ? singleButtonId : groupButtonId);
        for (int i = 0; i < modeRadioGroup.getChildCount(); i++) {
            modeRadioGroup.getChildAt(i).setEnabled(active);
        }
    }

    private boolean isInteractive() {
        return isEnabled() && active && ticketCounts != null && !seats.isEmpty();
    }

    private int maxSeats() {
        return ticketCounts != null ? ticketCounts.sum() : 0;
    }

    private boolean isFree(int row, int col) {
        final long key = key(row, col);
        return seats.containsKey(key) && !taken.contains(key);
    }

    private boolean isWheelchair(Seat seat) {
        return wheelchairSeatTypeId != null && wheelchairSeatTypeId.equals(seat.getSeatTypeId());
    }

    /** Seat type ids are numbered from 1; their colors are R.array.seat_type_colors in that order. */
    private int seatTypeColor(Seat seat) {
        try {
            final int index = Integer.parseInt(seat.getSeatTypeId()) - 1;
            if (index >= 0 && index < seatTypeColors.length) return seatTypeColors[index];
        } catch (NumberFormatException e) {
            // not a numbered seat type: default color
        }
        return freeColor;
    }

    private static List<Long> block(int row, int startCol, int length) {
        final List<Long> keys = new ArrayList<>(length);
        for (int col = startCol; col < startCol + length; col++) keys.add(key(row, col));
        return keys;
    }

    private List<Seat> getSeats(List<Long> keys) {
        final List<Seat> result = new ArrayList<>(keys.size());
        for (Long key : keys) result.add(seats.get(key));
        return result;
    }

    private static long key(int row, int col) {
        return ((long) row << 32) | (col & 0xFFFFFFFFL);
    }
}
