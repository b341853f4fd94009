/*
 * Wheel adapter that shows TimeRange values by their localized names and converts between wheel
 * positions and ranges. The constructor builds the range-to-name map once, then fills the wheel
 * with every range. indexOfTimeRange goes from range to name to position, and timeRangeAt reads
 * the name at a position and scans the map for an equal name. If two ranges shared a name, the
 * reverse lookup would return whichever the HashMap iterates first.
 */
package com.bravenix.pmkino3.views.main.movielist;

import android.content.Context;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalInt;
import com.bravenix.pmkino3.models.TimeRange;
import com.bravenix.pmkino3.models.TimeRangeName;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeRangeWheelAdapter extends ArrayWheelAdapter<String> {
/*----- State -------------------------------------------------------------------------------*/
	private final Map<TimeRange, String> namesByTimeRange;

/*----- Constructor -------------------------------------------------------------------------*/
	public TimeRangeWheelAdapter(Context context) {
		super(context);
		setItemResource(R.layout.wheel_item_top);
		setItemTextResource(R.id.tv_wheel_item);
		setAllCaps(true);

		TimeRange[] timeRanges = TimeRange.values();
		Map<TimeRange, String> map = new HashMap<>(timeRanges.length);
		for(int i = 0; i < timeRanges.length; i++) {
			TimeRange range = timeRanges[i];
			map.put(range, TimeRangeName.of(context, range));
		}
		// The map is filled before the items are set, because convertToTimeRangeNames reads it.
		namesByTimeRange = Collections.unmodifiableMap(map);
		super.setItems(convertToTimeRangeNames(timeRanges));
	}

/*----- Public ------------------------------------------------------------------------------*/
	public void setItems(List<TimeRange> timeRanges) {
		// Replaces the shown ranges with a subset or a new order; the name map still covers all
		// ranges.
		super.setItems(convertToTimeRangeNames(PMUtil.listToArray(TimeRange.class, timeRanges)));
	}

	public OptionalInt indexOfTimeRange(TimeRange timeRange) {
		// Lookup goes by the displayed name, so the result depends on the items currently set.
		return indexOf(namesByTimeRange.get(timeRange));
	}

	public Optional<TimeRange> timeRangeAt(int index) {
		Optional<String> nameAtIndex = super.itemAt(index);
		if(nameAtIndex.isPresent()) {
			String key = nameAtIndex.get();
			// Linear scan over every range, matching by name string.
			for(Map.Entry<TimeRange, String> entry : namesByTimeRange.entrySet()) {
				if(entry.getValue().equals(key))
					return Optional.of(entry.getKey());
			}
		}
		return Optional.empty();
	}

/*----- Implementation ----------------------------------------------------------------------*/
	private String[] convertToTimeRangeNames(TimeRange[] timeRangeArray) {
		String[] result = new String[timeRangeArray.length];
		for(int i = 0; i < timeRangeArray.length; i++) {
			result[i] = namesByTimeRange.get(timeRangeArray[i]);
		}
		return result;
	}
}
