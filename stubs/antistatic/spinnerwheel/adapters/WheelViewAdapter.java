// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, a fork of the original; no known
// registry coordinates), which no registry here serves: only the members this app calls.
package antistatic.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** Supplies the wheel's items as views; observers hear about item changes. */
public interface WheelViewAdapter {
    int getItemsCount();

    /** Returns the view for index, rebinding convertView when it is not null. */
    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
