/*
 * Holds a price group together with a display name, a chosen count, a maximum seat count and a
 * free seat count; only the id, name and count are exposed.
 */
package com.bravenix.pmkino3.views.main.ticketselect;

import com.bravenix.pmkino3.models.PriceGroup;

public final class PriceGroupInfo {

	private final PriceGroup pg;

	private final String name;

	private final int count;

	private final int maxSeatCount;

	private int freeSeats;

	public PriceGroupInfo(int maxSeatCount, PriceGroup pg, String name, int count, int freeSeats)
	{
		this.pg = pg;
		this.name = name;
		this.count = count;
		this.maxSeatCount = maxSeatCount;
		this.freeSeats = freeSeats;
	}

	public String getId()
	{
		// The id comes from the wrapped price group, so that group must not be null when this is
		// called.
		return pg.getId();
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
