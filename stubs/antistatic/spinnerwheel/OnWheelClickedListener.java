// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, a fork of the original; no known
// registry coordinates), which no registry here serves: only the members this app calls.
package antistatic.spinnerwheel;

/** Told when the user taps an item of the wheel. */
public interface OnWheelClickedListener {
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
