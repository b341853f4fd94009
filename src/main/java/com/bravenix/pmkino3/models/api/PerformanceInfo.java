package com.bravenix.pmkino3.models.api;

import com.bravenix.pmkino3.models.Theatre;

/**
 * Everything needed to book a performance: its booking parameters, its theatre and its prices.
 */
public final class PerformanceInfo {
    private final GetInfo info;
    private final GetTheatre theatre;
    private final GetPrices prices;
    private Theatre createdTheatre;

    public PerformanceInfo(GetInfo info, GetTheatre theatre, GetPrices prices) {
        this.info = info;
        this.theatre = theatre;
        this.prices = prices;
    }

    public GetInfo getInfo() {
        return info;
    }

    /**
     * Built on the first call and reused afterwards.
     */
    public Theatre getTheatre() {
        if (createdTheatre == null) {
            createdTheatre = theatre.createTheatre();
        }
        return createdTheatre;
    }

    public GetPrices getPrices() {
        return prices;
    }
}
