package com.bravenix.pmkino3.controllers.feature;

import android.content.Context;

/**
 * Multi-cinema build with every feature switched on.
 */
final class AppFeatureManager implements FeatureManager {

    private final int passbookResolution;

    AppFeatureManager(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        this.passbookResolution = Math.max(1, Math.min(3, (int) Math.ceil(density)));
    }

    @Override
    public boolean isMultiCinemaApp() {
        return true;
    }

    @Override
    public boolean canDisplayMovieFilters() {
        return true;
    }

    @Override
    public boolean canGuestLogin() {
        return true;
    }

    @Override
    public boolean canViewReservedSeatsOnTickets() {
        return true;
    }

    @Override
    public boolean canDeleteReservationsLater() {
        return true;
    }

    @Override
    public boolean showsBarCodeOnTicket() {
        return true;
    }

    @Override
    public boolean canExportCalendar() {
        return true;
    }

    @Override
    public boolean canExportPassbook() {
        return true;
    }

    @Override
    public boolean canSendToWearable() {
        return true;
    }

    @Override
    public int recommendedPassbookResolution() {
        return passbookResolution;
    }
}
