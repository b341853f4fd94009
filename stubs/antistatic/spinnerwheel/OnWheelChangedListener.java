// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, a fork of the original; no known
// registry coordinates), which no registry here serves: only the members this app calls.
package antistatic.spinnerwheel;

/** Told when the wheel's current item changes. */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
