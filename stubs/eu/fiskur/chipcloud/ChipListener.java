// Stand-in for ChipCloud 2.x (com.github.fiskurgit:ChipCloud, JitPack), which no registry here
// serves: only the members this app calls.
package eu.fiskur.chipcloud;

/** Told when the user toggles a chip; index is the order in which chips were added. */
public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
