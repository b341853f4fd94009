package com.bravenix.pmkino3.controllers.feature;

/**
 * The features this build of the app offers.
 */
public interface FeatureManager {

    /** True when the user picks the cinema (selector); false for a build bound to one cinema. */
    boolean isMultiCinemaApp();

    boolean canDisplayMovieFilters();

    boolean canGuestLogin();

    boolean canViewReservedSeatsOnTickets();

    boolean canDeleteReservationsLater();

    boolean showsBarCodeOnTicket();

    boolean canExportCalendar();

    boolean canExportPassbook();

    boolean canSendToWearable();

    /** Image scale (1, 2 or 3, as in Passbook's @2x/@3x images) that suits this device's screen. */
    int recommendedPassbookResolution();
}
