// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, a fork of the original; no known
// registry coordinates), which no registry here serves: only the members this app calls.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;

/**
 * Wheel adapter over an array; each item shows String.valueOf(item), in the TextView
 * itemTextResource of the layout itemResource when those are set, else in a plain TextView.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final DataSetObservable observable = new DataSetObservable();
    private T[] items;
    private int itemResource;
    private int itemTextResource;
    private boolean allCaps;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        observable.notifyChanged();
    }

    /** Replaces the items (the array is kept, not copied) and tells the wheel. */
    public void setItems(T[] items) {
        this.items = items;
        observable.notifyChanged();
    }

    public Optional<T> itemAt(int index) {
        return index >= 0 && index < getItemsCount() ? Optional.ofNullable(items[index]) : Optional.empty();
    }

    /** Index of the first item equal to item (null matches null), or empty. */
    public OptionalInt indexOf(T item) {
        for (int i = 0; i < getItemsCount(); i++) {
            if (item == null ? items[i] == null : item.equals(items[i])) return OptionalInt.of(i);
        }
        return OptionalInt.empty();
    }

    public CharSequence getItemText(int index) {
        return itemAt(index).map(String::valueOf).orElse("");
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = itemResource != 0
                    ? LayoutInflater.from(context).inflate(itemResource, parent, false)
                    : createDefaultTextView();
        }
        View textView = itemTextResource != 0 ? view.findViewById(itemTextResource) : view;
        if (textView instanceof TextView) {
            TextView tv = (TextView) textView;
            tv.setAllCaps(allCaps);
            tv.setText(getItemText(index));
        }
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private TextView createDefaultTextView() {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
