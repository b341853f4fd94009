/*
 * Lets the user choose ticket counts per price group, and for wheelchair seats, within overall and
 * per-picker limits, then returns the counts as a result bundle. onViewCreated builds one picker
 * row for each price group of a reference seat type, and one legend row for each seat type listing
 * its prices. The pickers' plus and minus taps run handleButtonTap, which checks maxSeats and
 * freeSeats against sum() over all pickers. It then refreshes every picker's buttons.
 * onContinueClicked copies the picker counts into ticketCounts and finishes with result code 200.
 */
package com.bravenix.pmkino3.views.main.ticketselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import butterknife.BindBool;
import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.PriceGroup;
import com.bravenix.pmkino3.models.SeatType;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseFragment;
import com.f2prateek.dart.InjectExtra;
import com.bravenix.ui.PMTextView;
import com.bravenix.util.AllCapsTransformationMethod;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Inject;

@SuppressLint("InflateParams")
@Deprecated
public class OldSeatChoiceFragment extends BaseFragment
{
	/**
	 * Filled in onCreateComponent through appComponent.inject.
	 */
	@Inject
	CinemaInfoProvider cinemaInfoProvider;

	/**
	 * map KEY : seattypeId, VALUE : SeatType
	 */
	@InjectExtra("seat_types")
	HashMap<String, SeatType> seatTypes;

	/**
	 * A value of -1 makes handleButtonTap ignore every plus and minus tap.
	 */
	@InjectExtra("maxseat_count")
	int maxSeats;

	/**
	 * Null on first start; onViewCreated then replaces it with an empty TicketCounts.
	 */
	@InjectExtra("ticket_counts") @Nullable
	TicketCounts ticketCounts;

	/**
	 * map from priceGroupIds to PickerViewHolders
	 */
	SimpleArrayMap<String, PickerViewHolder> pickersByPriceGroups;

	/**
	 * nullable
	 */
	PickerViewHolder pickerWheelchair;

	@BindBool(R.bool.apply_fsk_filters)
    boolean applyFskFilters;

    @BindView(R.id.content_layout)
	LinearLayout layoutContent;

	/**
	 * Set for 2000 ms after the maximum-reached toast, so repeated taps show no further toasts.
	 */
	boolean toastShowing = false;

	@BindColor(R.color.bg_seatchoice_types_base)
    int bgInfoColorBase;

    private AtomicInteger currentInfoViewHolderCount = new AtomicInteger(0);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

		if (ticketCounts == null)
		{
			// e.g. first start
			ticketCounts = new TicketCounts();
		}

        // Expects a cinema to be present, since its ids are read right away.
        Cinema cinema = cinemaInfoProvider.getCinema().orElse(null);

        String savedReferencedSeatTypeId = cinema.getReferenceSeatTypeId();
		String wheelchairSeatTypeId = cinema.getWheelchairSeatTypeId();

        // The cinema's reference seat type is preferred. Otherwise the first key of the HashMap is
        // used, so that choice follows hash order and not id order.
        SeatType referencedSeatType = seatTypes.get(savedReferencedSeatTypeId);
        if (referencedSeatType == null)
		{
			if (!seatTypes.isEmpty())
			{
				String randomSeatTypeId = seatTypes.keySet().iterator().next();
				referencedSeatType = seatTypes.get(randomSeatTypeId);
			}
		}

        // No seat types at all: the fragment finishes without building any rows.
        if (referencedSeatType == null)
		{
			finish();
			return;
		}

		pickersByPriceGroups = new SimpleArrayMap<>(seatTypes.size());
		SimpleArrayMap<String, InfoViewHolder> infoViewHoldersBySeatTypes = new SimpleArrayMap<>(seatTypes.size());

		List<Map.Entry<String, PriceGroup>> sortedAvailablePriceGroups =
				PMUtil.setToList(referencedSeatType.getPriceGroups().entrySet());
		// Sorting by display name puts the picker rows in alphabetical order.
		java.util.Collections.sort(sortedAvailablePriceGroups,
				(e1, e2) -> e1.getValue().getName().compareTo(e2.getValue().getName()));

		int maxAvailableCountNonWheelchairType = 0;
		int maxAvailableCountWheelchair = 0;

		// The wheelchair type's free count caps its own picker. All other types' free counts are
		// summed into one cap that every price-group picker shares. For example, types with 10 and
		// 5 free plus a wheelchair type with 2 free give each price-group picker 15 and the
		// wheelchair picker 2.
		for (String seatTypeId : seatTypes.keySet())
		{
			int seatTypeAvailableCount = seatTypes.get(seatTypeId).availableCount();

			if (seatTypeId.equals(wheelchairSeatTypeId))
			{
				maxAvailableCountWheelchair = seatTypeAvailableCount;
			}
			else
			{
				maxAvailableCountNonWheelchairType += seatTypeAvailableCount;
			}
		}

		// The total of the incoming counts sets the initial enabled state of the plus buttons.
		int totalTicketCount = ticketCounts.sum();
		for (Map.Entry<String, PriceGroup> priceGroupEntry : sortedAvailablePriceGroups)
		{
			String priceGroupId = priceGroupEntry.getKey();
			PriceGroup priceGroup = priceGroupEntry.getValue();

			// Filtered price groups get no picker, so they count toward neither sum() nor the
			// result.
			if (applyFskFilters && cinema.getFskFilteredIds().contains(priceGroupId))
			{
				// do not display this price group
				continue;
			}

			PickerViewHolder pickerViewHolder = new PickerViewHolder(priceGroup.getName(), view);
			// Restores the earlier count for this group, or 0 if it had none.
			pickerViewHolder.setCount(ticketCounts.get(priceGroupId, 0));
			pickerViewHolder.freeSeats = maxAvailableCountNonWheelchairType;
			pickerViewHolder.updateButtonImageResources(totalTicketCount);

			pickersByPriceGroups.put(priceGroupId, pickerViewHolder);
		}

		// The wheelchair picker exists only when the seat types include the cinema's wheelchair
		// type. Otherwise pickerWheelchair stays null and the result drops any wheelchair count.
		final SeatType wheelchairSeatType = seatTypes.get(wheelchairSeatTypeId);
		if (wheelchairSeatType != null)
		{
			pickerWheelchair = new PickerViewHolder(wheelchairSeatType.getName(), view);
			pickerWheelchair.setCount(ticketCounts.getWheelchair());
			pickerWheelchair.freeSeats = maxAvailableCountWheelchair;
			pickerWheelchair.updateButtonImageResources(totalTicketCount);
		}

		int[] seatTypeColors = getResources().getIntArray(R.array.seat_type_colors);

		// Shared by every legend row; it maps a numeric seat type id to an index into
		// seatTypeColors.
		SparseIntArray seatTypeIdToIdxMap = new SparseIntArray(seatTypes.size());

        currentInfoViewHolderCount.set(0);

		// The header row gets the base colour, and each following row is one step darker than the
		// one before.
		int currBgInfoColor = bgInfoColorBase;
        // The header row uses the reference seat type, showing its price group names as column
        // titles.
        InfoViewHolder baseInfoViewHolder = new InfoViewHolder(
				referencedSeatType, view, true, applyFskFilters, seatTypeColors, seatTypeIdToIdxMap,
                currentInfoViewHolderCount, cinema);
        baseInfoViewHolder.layout.setBackgroundColor(currBgInfoColor);
		currBgInfoColor = PMUtil.colorDarker(currBgInfoColor);

		// Rows are sorted by id as strings, so "10" comes before "2".
		List<String> sortedSeatTypeIds = PMUtil.setToList(seatTypes.keySet());
		java.util.Collections.sort(sortedSeatTypeIds);
		for (String seatTypeId : sortedSeatTypeIds)
		{
			final SeatType seatType = seatTypes.get(seatTypeId);
			InfoViewHolder infoViewHolder = new InfoViewHolder(seatType, view, false, applyFskFilters, seatTypeColors,
					seatTypeIdToIdxMap, currentInfoViewHolderCount, cinema);
			infoViewHolder.layout.setBackgroundColor(currBgInfoColor);
			currBgInfoColor = PMUtil.colorDarker(currBgInfoColor);

			infoViewHoldersBySeatTypes.put(seatTypeId, infoViewHolder);
		}

		KinoUtil.restrictViewWidthOnTablets(layoutContent);
    }

    @OnClick(R.id.tv_continue)
	void onContinueClicked()
	{
		checkInputAndFinish();
	}

	private void checkInputAndFinish()
	{
		// With no tickets chosen, a toast is shown and the screen stays open.
		if (sum() == 0)
		{
			LibraryUtil.shortToast(getActivity(), R.string.toast_seatselection_notickets);
			return;
		}

		Bundle b = new Bundle();

		// Zero counts are written too, so a group the user cleared overwrites its earlier count.
		for (int i = 0; i < pickersByPriceGroups.size(); i++)
		{
			String priceGroupId = pickersByPriceGroups.keyAt(i);
			PickerViewHolder pickerViewHolder = pickersByPriceGroups.get(priceGroupId);
			ticketCounts.put(priceGroupId, pickerViewHolder.count);
		}

		if (pickerWheelchair != null)
		{
			ticketCounts.putWheelchair(pickerWheelchair.count);
		}
		else
		{
			ticketCounts.removeWheelchair();
		}

		b.putParcelable("ticket_counts", ticketCounts);
		// Returns the counts under "ticket_counts" with result code 200.
		setResult(200, b);

		finish();
	}

	/**
	 * Adds up every price-group picker plus the wheelchair picker if present. handleButtonTap
	 * calls this before and after each change.
	 */
	int sum()
	{
		int sum = 0;

		for (int i = 0; i < pickersByPriceGroups.size(); i++)
		{
			PickerViewHolder pickerViewHolder = pickersByPriceGroups.valueAt(i);
			sum += pickerViewHolder.count;
		}

		if (pickerWheelchair != null)
		{
			sum += pickerWheelchair.count;
		}

		return sum;
	}

	@Override
	protected int getFragmentContainerResourceId()
	{
		return R.id.include_fragment_fragment_container;
	}

	@Override
	public int getFragmentLayoutId()
	{
		return R.layout.fragment_seatchoice;
	}

    @Override
	protected void onCreateComponent(AppComponent appComponent)
	{
		super.onCreateComponent(appComponent);

		appComponent.inject(this);
	}

    /**
     * Builds one legend row and appends it to the price group info layout. The header row shows
     * price group names; any other row shows a colour swatch, the seat type name with its free
     * count, and one price per visible group.
     */
    private static class InfoViewHolder
    {
        final LinearLayout layout;

        InfoViewHolder(
                SeatType seatType,
				View view,
                final boolean header,
                final boolean applyFskFilters,
                final int[] seatTypeColors,
                final SparseIntArray seatTypeIdToIdxMap,
                AtomicInteger currentInfoViewHolderCount,
				Cinema cinema)
        {
            final LinearLayout layoutPriceGroupInfo = view.findViewById(R.id.layout_price_group_infos);

            layout = (LinearLayout) LayoutInflater.from(view.getContext()).inflate(R.layout.include_price_group_information, null);
            Context context = layout.getContext();

            final ImageView viewColor = layout.findViewById(R.id.view_price_group_legend);
            final TextView textView = layout.findViewById(R.id.tv_picker_name);

            if (header)
            {
                viewColor.setVisibility(View.GONE);

                textView.setText("");
            }
            else
            {
                // mutate() gives this row its own drawable state, so the tint does not carry over
                // to other uses of the same drawable.
                Drawable colorClone = viewColor.getDrawable().mutate();

                // Ids must be numeric. As on the seat map, id 3 maps to index 2, and an id outside
                // 1..seatTypeColors.length gets the map's default colour; a non-number throws.
                int seatTypeId = Integer.parseInt(seatType.getId());

                // Records the index only on the first occurrence of an id; later rows read the
                // stored value.
                if (seatTypeIdToIdxMap.get(seatTypeId, -1) == -1)
				{
					int newIdx = seatTypeId - 1;
					seatTypeIdToIdxMap.put(seatTypeId, newIdx);
				}

				int item = seatTypeIdToIdxMap.get(seatTypeId);
                int color = item >= 0 && item < seatTypeColors.length ? seatTypeColors[item] : PMUtil.support23getColor(context, R.color.primary);
                // The filter multiplies the swatch by the seat type colour and adds 1 to each
                // channel.
                colorClone.setColorFilter(new LightingColorFilter(color, 1));
                viewColor.setImageDrawable(colorClone);

                textView.setTransformationMethod(new AllCapsTransformationMethod(context));
                textView.setText(context.getString(R.string.tv_seat_selection_free_format, seatType.getName(), seatType.availableCount()));
            }

            int visibleCount = 0;

            List<String> sortedPriceGroupIds = PMUtil.setToList(seatType.getPriceGroups().keySet());
            java.util.Collections.sort(sortedPriceGroupIds);
            // Header and seat-type rows both sort by id, so price columns line up across rows
            // wherever the seat types share price groups.
            for (String priceGroupId : sortedPriceGroupIds)
            {
				if (applyFskFilters && cinema.getFskFilteredIds().contains(priceGroupId))
				{
					continue;
				}

                // The id comes from this map's own keys, so the lookup always finds a value.
                PriceGroup pgInfo = seatType.getPriceGroup(priceGroupId).get();
                visibleCount++;

                PMTextView tvPrice = new PMTextView(context);
                // Width 0 with weight 1 gives every price cell an equal share of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                params.gravity = Gravity.CENTER_VERTICAL;

                tvPrice.setGravity(Gravity.RIGHT);
                tvPrice.setAllCaps(true);
                tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.textsize_small));

                // Header cells show the group name in a smaller medium font. Other rows show the
                // price formatted for the cinema's locale.
                if (header)
                {
                    CalligraphyUtils.applyFontToTextView(context, tvPrice, "fonts/Roboto-Medium.ttf");
                    tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimension(R.dimen.textsize_tiny));
                    tvPrice.setText(pgInfo.getName());
                }
                else
                {
                    CalligraphyUtils.applyFontToTextView(context, tvPrice, "fonts/Roboto-Light.ttf");
                    tvPrice.setText(KinoUtil.toCurrencyString(pgInfo.getPrice(), cinema.getLocale()));
                }

                layout.addView(tvPrice, params);
            }

            // Each visible price cell has weight 1, and the sum adds one more share. For example,
            // 3 visible prices give a weight sum of 4.
            layout.setWeightSum(visibleCount + 1.0f);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.list_item_padding);

            layoutPriceGroupInfo.addView(layout, layoutParams);
        }
    }

    /**
     * An inner class, so each picker reads the fragment's maxSeats, toastShowing, sum() and the
     * other pickers.
     */
    private class PickerViewHolder
	{
		private final View layout;

		private final TextView tvCounter;

		private final ImageButton buttonMinus;

		private final ImageButton buttonPlus;

		int count = 0;

		/**
		 * The upper bound for this picker's count, set in onViewCreated from the free seat totals.
		 */
		int freeSeats;

		PickerViewHolder(String showName, View view)
		{
			final LinearLayout pickerContainer = view.findViewById(R.id.layout_ticket_pickers);
			layout = LayoutInflater.from(view.getContext()).inflate(R.layout.include_picker, null);

			tvCounter = layout.findViewById(R.id.tv_picker_counter);

			buttonMinus = layout.findViewById(R.id.button_picker_less);
			buttonPlus = layout.findViewById(R.id.button_picker_more);

			TextView textView = layout.findViewById(R.id.tv_picker_name);
			textView.setText(showName);

			final Context context = view.getContext();
			Drawable minusDrawable = PMUtil.support21getDrawable(context, R.drawable.ic_button_minus);
			Drawable plusDrawable = PMUtil.support21getDrawable(context, R.drawable.ic_button_plus);
			minusDrawable = KinoUtil.support21setDrawableTintList(context, minusDrawable, R.color.button_plusminus_selector);
			plusDrawable = KinoUtil.support21setDrawableTintList(context, plusDrawable, R.color.button_plusminus_selector);

			buttonMinus.setImageDrawable(minusDrawable);
			buttonPlus.setImageDrawable(plusDrawable);

			buttonMinus.setOnClickListener(v -> handleButtonTap(false));
			buttonPlus.setOnClickListener(v -> handleButtonTap(true));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = layout.getContext().getResources().getDimensionPixelSize(R.dimen.price_group_margin_bottom);

			pickerContainer.addView(layout, params);
		}

		/**
		 * Does not refresh the buttons; callers run updateButtonImageResources afterwards.
		 */
		void setCount(int count)
		{
			this.count = count;
			tvCounter.setText(String.valueOf(count));
		}

		/**
		 * Checks run in this order: the maxSeats -1 guard, then the overall maximum (which only
		 * plus taps hit), then minus at 0, then plus at freeSeats. For example, with maxSeats 4
		 * and sum 4, plus shows the toast at most once per 2 seconds and changes nothing.
		 */
		private void handleButtonTap(boolean increment)
		{
			final int currentSum = sum();

			if (maxSeats == -1)
			{
				return;
			}

			if (currentSum >= maxSeats && increment)
			{
				if (!toastShowing)
				{
					LibraryUtil.shortToast(getActivity(), R.string.toast_seatselection_maximumreached);
					toastShowing = true;
					// The timer clears the flag after 2000 ms, so the toast can show again.
					PMUtil.scheduleTimer(new TimerTask() {
						@Override
						public void run() {
							toastShowing = false;
						}
					}, 2000);
				}
				return;
			}

			if (!increment && count == 0)
			{
				// tapped "-", but none are selected
				return;
			}

			if (increment && count == freeSeats)
			{
				return;
			}

			if (increment)
			{
				count++;
			}
			else
			{
				count--;
			}

			tvCounter.setText(String.valueOf(count));

			// The new total changes every picker's plus limit, so all buttons are refreshed and
			// not just this row's.
			final int newTotal = sum();
			for (int i = 0; i < pickersByPriceGroups.size(); i++)
			{
				PickerViewHolder pickerViewHolder = pickersByPriceGroups.valueAt(i);
				pickerViewHolder.updateButtonImageResources(newTotal);
			}
			if (pickerWheelchair != null)
			{
				pickerWheelchair.updateButtonImageResources(newTotal);
			}
		}

		/**
		 * Minus is enabled while count is above 0. Plus is disabled once this count equals
		 * maxSeats, the total equals maxSeats, or the count equals freeSeats. For example, with
		 * maxSeats 6 and a total of 6, every plus button is disabled.
		 */
		void updateButtonImageResources(int currentTotal)
		{
			boolean minusEnabled = !(count == 0);
			buttonMinus.setEnabled(minusEnabled);

			boolean plusEnabled = !(count == maxSeats
					|| currentTotal == maxSeats
					|| count == freeSeats);
			buttonPlus.setEnabled(plusEnabled);
		}
	}
}
