// Stand-in for ChipCloud 2.x (com.github.fiskurgit:ChipCloud, JitPack), which no registry here
// serves: only the members this app calls.
package eu.fiskur.chipcloud;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Wrapping row of chips in multi-select mode: a tap toggles a chip and reports
 * chipSelected/chipDeselected with the chip's index (order of addChip calls).
 */
public class ChipCloud extends FlowLayout {
    private ChipListener listener;

    public ChipCloud(Context context) {
        this(context, null);
    }

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChip(String label) {
        final Chip chip = new Chip(getContext(), label);
        final int index = getChildCount();
        chip.setOnClickListener(v -> setChipState(index, !chip.isSelected()));
        addView(chip);
    }

    /** Selects the chip at index (ignored when out of range); a listener, if set, is told. */
    public void setSelectedChip(int index) {
        setChipState(index, true);
    }

    public void setChipListener(ChipListener listener) {
        this.listener = listener;
    }

    private void setChipState(int index, boolean selected) {
        if (index < 0 || index >= getChildCount()) return;
        Chip chip = (Chip) getChildAt(index);
        if (chip.isSelected() == selected) return;
        chip.applyLook(selected);
        if (listener == null) return;
        if (selected) listener.chipSelected(index);
        else listener.chipDeselected(index);
    }
}
