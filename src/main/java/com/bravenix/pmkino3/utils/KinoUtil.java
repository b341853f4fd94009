package com.bravenix.pmkino3.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.util.PMUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.drivein.android.R;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public final class KinoUtil {

    /**
     * Boolean in the app's default preferences file (named after the package), set by the crash
     * handler when the process dies from an uncaught exception.
     */
    private static final String PREF_CRASH_PENDING = "crash-pending";

    private static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9000;
    private static final int TABLET_CONTENT_MAX_WIDTH_DP = 560;

    /**
     * True once after a crash: the flag is cleared here, so only the first activity started after
     * the crash handles it.
     */
    public static boolean checkActivityAfterCrash(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        if (!prefs.getBoolean(PREF_CRASH_PENDING, false)) return false;
        prefs.edit().remove(PREF_CRASH_PENDING).apply();
        return true;
    }

    /**
     * Turn-by-turn navigation in Google Maps if installed, otherwise any app showing a geo: uri.
     */
    public static Optional<Intent> createNavigationIntent(Context context, double lat, double lng) {
        final String coordinates = lat + "," + lng;
        final Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + coordinates));
        if (canHandle(context, navigation)) return Optional.of(navigation);
        final Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates));
        return canHandle(context, geo) ? Optional.of(geo) : Optional.empty();
    }

    public static Optional<Intent> createWifiSettingsIntent(Context context) {
        final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        return canHandle(context, intent) ? Optional.of(intent) : Optional.empty();
    }

    /**
     * The locale of dates and numbers that don't belong to a cinema: the app's audience is German.
     */
    public static Locale defaultLocale() {
        return Locale.GERMANY;
    }

    public static long dateTimeToMillis(ZonedDateTime dateTime) {
        return dateTime.toInstant().toEpochMilli();
    }

    /**
     * Tints a mutated wrapper, so other drawables from the same resource keep their colors.
     */
    public static Drawable support21setDrawableTintList(Context context, Drawable drawable, @ColorRes int colorStateListRes) {
        final Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, ContextCompat.getColorStateList(context, colorStateListRes));
        return wrapped;
    }

    /**
     * Euro amount in the number format of the locale (the default locale when null), e.g.
     * "12,50 €" for Germany. A null amount counts as zero.
     */
    public static String toCurrencyString(@Nullable Float amount, @Nullable Locale locale) {
        final NumberFormat format = NumberFormat.getCurrencyInstance(locale != null ? locale : defaultLocale());
        format.setCurrency(Currency.getInstance("EUR"));
        return format.format(amount != null ? amount : 0f);
    }

    public static String toNumberString(int number) {
        return NumberFormat.getIntegerInstance(defaultLocale()).format(number);
    }

    /**
     * Meters below one kilometre ("850 m"), kilometres with one decimal above ("12,3 km").
     */
    public static String toDistanceString(float meters) {
        if (meters < 1000) return Math.round(meters) + " m";
        final NumberFormat format = NumberFormat.getNumberInstance(defaultLocale());
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);
        return format.format(meters / 1000f) + " km";
    }

    public static float getDimensionDp(Resources res, @DimenRes int dimenRes) {
        return res.getDimension(dimenRes) / res.getDisplayMetrics().density;
    }

    /**
     * The file:///android_asset url of {@code html/<name>.html}, below a folder named after the
     * cinema id in multi-cinema builds; empty when there is no cinema or no such asset.
     */
    public static Optional<String> localHtmlAsset(String name, CinemaInfoProvider cinemaInfoProvider,
                                                  FeatureManager featureManager, Resources resources) {
        final Optional<Cinema> cinema = cinemaInfoProvider.getCinema();
        if (!cinema.isPresent()) return Optional.empty();

        final String basePath = featureManager.isMultiCinemaApp() ? cinema.get().getId() + "/html" : "html";
        final String assetName = Strings.format("{}.html", name);
        try {
            if (PMUtil.arrayContains(resources.getAssets().list(basePath), assetName)) {
                return Optional.of(Strings.format("file:///android_asset/{}/{}", basePath, assetName));
            }
        } catch (IOException e) {
            Timber.e(e, "localHtmlAsset(): ");
        }
        return Optional.empty();
    }

    /**
     * Every genre of the movies once, in order of appearance.
     */
    public static List<Genre> getGenresFromMovies(List<Movie> movies) {
        final Set<Genre> genres = new LinkedHashSet<>();
        for (Movie movie : movies) {
            if (movie.getGenres() != null) genres.addAll(movie.getGenres());
        }
        return new ArrayList<>(genres);
    }

    /**
     * Each performance attribute with the movies having at least one performance with it.
     */
    public static Map<PerformanceAttr, List<Movie>> getAttributesFromMovies(List<Movie> movies) {
        final Map<PerformanceAttr, List<Movie>> result = new LinkedHashMap<>();
        for (Movie movie : movies) {
            for (PerformanceAttr attr : attributesOf(movie)) {
                List<Movie> attrMovies = result.get(attr);
                if (attrMovies == null) result.put(attr, attrMovies = new ArrayList<>());
                attrMovies.add(movie);
            }
        }
        return result;
    }

    /**
     * Movies with a performance having any of the attributes; all movies when none is given.
     */
    public static List<Movie> filterMoviesByAttributes(List<Movie> movies, List<PerformanceAttr> attrs) {
        if (attrs == null || attrs.isEmpty()) return movies;
        return Stream.of(movies)
                .filter(movie -> !Collections.disjoint(attributesOf(movie), attrs))
                .toList();
    }

    /**
     * On tablets the view gets a fixed width and is centred, so forms don't stretch across the
     * screen.
     */
    public static void restrictViewWidthOnTablets(View view) {
        final Resources res = view.getResources();
        if (!res.getBoolean(R.bool.is_tablet)) return;
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return;
        params.width = Math.round(TABLET_CONTENT_MAX_WIDTH_DP * res.getDisplayMetrics().density);
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        }
        view.setLayoutParams(params);
    }

    /**
     * Version name with the version code, e.g. "2.4.1 (241)"; empty before the app is created.
     */
    public static String getAppVersionFull() {
        final Optional<Application> app = Reflective.application();
        return app.isPresent() && app.get() instanceof Pmkino3App
                ? ((Pmkino3App) app.get()).getAppInfo().getAppVersionFull()
                : "";
    }

    public static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * When Google Play services are missing or outdated, the user is offered the fix if there is
     * one, and false is returned.
     */
    public static boolean checkGooglePlayServiceAvailable(Activity activity) {
        final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int status = availability.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS) return true;
        if (availability.isUserResolvableError(status)) {
            availability.showErrorDialogFragment(activity, status, REQUEST_PLAY_SERVICES_RESOLUTION);
        }
        return false;
    }

    /**
     * Runs onEnabled when a location provider is on. Otherwise the location settings are opened
     * for a result with requestCode, and onEnabled is not called.
     */
    public static void checkLocationEnabled(Activity activity, int requestCode, Action0 onEnabled) {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            onEnabled.call();
            return;
        }
        final Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        if (canHandle(activity, settings)) {
            activity.startActivityForResult(settings, requestCode);
        }
    }

    private static boolean canHandle(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static Set<PerformanceAttr> attributesOf(Movie movie) {
        final Set<PerformanceAttr> attrs = new LinkedHashSet<>();
        if (movie.getPerformances() == null) return attrs;
        for (Performance performance : movie.getPerformances()) {
            if (performance.getAttributes() != null) attrs.addAll(performance.getAttributes());
        }
        return attrs;
    }
}
