/*
 * Exercises ApiManager through the app's component against two servers: the shared test server
 * started once per class, and a per-test JDK HttpServer whose handler fakes statuses and payloads.
 * fakeCinema() re-initialises the shared ApiManager for the fake, so later calls in that test go
 * there; stopFake() shuts the fake after each test. The tests cover these rules: cinema order,
 * empty payment options, the reservation deadline, error statuses turned into events or
 * ApiExceptions, a retry after a gateway timeout, voucher-only purchases, and start times derived
 * from the Berlin date and showtime.
 */
package com.bravenix.pmkino3.controllers.network.api;

import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.PaymentOption;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.PurchaseVoucher;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.models.api.ReservationInfo;
import com.bravenix.pmkino3.models.event.DeviceTimeInvalid;
import com.bravenix.pmkino3.models.event.LoginRequired;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.utils.Json;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;
import org.threeten.bp.ZonedDateTime;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The API rules the jobs rest on, through the app's own DefaultApiManager and OkHttp client. */
@RunWith(RobolectricTestRunner.class)
public class DefaultApiManagerTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    /** Answers of a server in the test, for statuses and fields the stand-in has no cause to send. */
    private HttpServer fake;
    /**
     * Holds each Cache-Control header the fake saw on /movies, in order, with an absent header
     * stored as the string "null". The list is synchronized because the HttpServer handler runs
     * off the test thread.
     */
    private final List<String> fakeCacheControl = Collections.synchronizedList(new ArrayList<>());

    @After
    public void stopFake() {
        // fake is set only by fakeCinema(), so tests that stay on the test server leave it null;
        // stop(0) closes without waiting for open exchanges.
        if (fake != null) fake.stop(0);
    }

    private ApiManager api() {
        return StandIn.component().apiManager();
    }

    /**
     * Waits up to ten seconds, requires that the Single did not succeed, and returns its first
     * error. If the call neither succeeds nor fails in time, errors() is empty and get(0) throws.
     */
    private static Throwable error(Single<?> call) {
        TestObserver<?> observer = call.test().awaitDone(10, TimeUnit.SECONDS);
        observer.assertNotComplete();
        return observer.errors().get(0);
    }

    private ApiManager fakeCinema() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress() when the
        // cinema URL is built below.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String cacheControl = ex.getRequestHeaders().getFirst("Cache-Control");
            int status = 200;
            String body = "{\"movies\":[{\"id\":7,\"title\":\"Frisch\"}]}";
            // The status is chosen by path suffix: 403 for /customercard and 418 for /fees, which
            // the error test expects to become LoginRequired and DeviceTimeInvalid events.
            if (path.endsWith("/customercard")) status = 403;
            if (path.endsWith("/fees")) status = 418;
            if (path.endsWith("/movies")) {
                fakeCacheControl.add(String.valueOf(cacheControl));
                // Any Cache-Control header on /movies gets a 504, so only a request sent without
                // the header receives the movie list.
                if (cacheControl != null) status = 504;
            }
            // "zero" carries timeUtc 0 and "none" carries no timeUtc at all, so both leave the
            // start to be derived from the date and showtime.
            if (path.endsWith("/performances/zero")) {
                body = "{\"performance\":{\"id\":\"zero\",\"theatreID\":\"1\",\"timeUtc\":0,\"date\":\"2030-07-01\",\"showtime\":\"20:00\"}}";
            }
            if (path.endsWith("/performances/none")) {
                body = "{\"performance\":{\"id\":\"none\",\"theatreID\":\"1\",\"date\":\"2030-12-01\",\"showtime\":\"20:00\"}}";
            }
            if (path.endsWith("/purchases")) body = "{\"vouchers\":[{\"id\":\"WERT25\",\"voucher\":\"WERT25\"}]}";
            // Every non-200 answer replaces the body with an error object. For example, 403 gives
            // {"httpStatus":403,"code":403,"message":"fake"}.
            if (status != 200) body = "{\"httpStatus\":" + status + ",\"code\":" + status + ",\"message\":\"fake\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The length is counted in UTF-8 bytes rather than characters, matching what is
            // written next.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fake.start();
        // Re-initialising the component's shared ApiManager with this cinema points every later
        // api() call in the test at the fake.
        api().initializeForCinema(Json.from("{\"id\":\"fake\",\"url\":\"http://localhost:" + fake.getAddress().getPort() + "/\"}", Cinema.class));
        return api();
    }

    @Test
    public void cinemasAreSortedAlphabetically() {
        // The selector must be initialised before getCinemas; the expected order is alphabetical
        // by name, not the server's order.
        api().initializeSelector(StandIn.component().cinemaInfoProvider().getSelectorUrl().get());
        List<String> names = new ArrayList<>();
        for (Cinema c : api().getCinemas().blockingGet()) names.add(c.getName());
        assertEquals(List.of("Filmpalast Lindenau", "Kino am Hafen"), names);
    }

    @Test
    public void paymentOptions405IsEmptyAndOtherErrorsPassOn() {
        Cinema hafen = StandIn.chooseCinema("hafen");
        List<PaymentOption> options = api().getPaymentOptions().blockingGet();
        assertFalse(options.isEmpty());

        StandIn.chooseCinema("lindenau");
        assertTrue(api().getPaymentOptions().blockingGet().isEmpty());

        // Putting "nowhere" in place of "hafen" names no cinema on the test server. The call fails
        // with 404, and that error is passed on as an ApiException rather than turned into an
        // empty list.
        api().initializeForCinema(Json.from("{\"id\":\"x\",\"url\":\"" + hafen.getUrl().replace("hafen", "nowhere") + "\"}", Cinema.class));
        Throwable e = error(api().getPaymentOptions());
        assertEquals(404, ((ApiException) e).getResponse().getHttpStatus());
    }

    @Test
    public void newReservationDeadlineIsTheLockTime() {
        StandIn.chooseCinema("hafen");
        Performance performance = null;
        for (Movie m : api().getMovies(CacheControl.DEFAULT).blockingGet()) {
            for (Performance p : m.getPerformances()) {
                // Keeps the first performance, in listing order, that starts more than two hours
                // from now.
                if (performance == null && p.getStart().isAfter(ZonedDateTime.now().plusHours(2))) performance = p;
            }
        }
        // before and after bracket the call, so the deadline must lie within the lock time added
        // to that window. For example, a call running from 20:00:00 to 20:00:02 with an L-minute
        // lock must give a deadline between 20:00:00+L and 20:00:02+L.
        ZonedDateTime before = ZonedDateTime.now();
        ReservationInfo info = api().newReservation(performance,
                api().getTheatre(performance.getTheatreId(), performance.getId(), null).blockingGet().getSeats().subList(0, 1)).blockingGet();
        ZonedDateTime after = ZonedDateTime.now();

        assertFalse(info.getReservationDeadline().isBefore(before.plusMinutes(DefaultApiManager.Companion.getRESERVATION_LOCKTIME_MINUTES())));
        assertFalse(info.getReservationDeadline().isAfter(after.plusMinutes(DefaultApiManager.Companion.getRESERVATION_LOCKTIME_MINUTES())));
    }

    @Test
    public void errorStatusesBecomeEventsOrApiExceptions() throws Exception {
        // Subscribing before the failing calls catches the events the API publishes while they
        // fail.
        TestObserver<LoginRequired> loginRequired = StandIn.component().eventStream().only(LoginRequired.class).test();
        TestObserver<DeviceTimeInvalid> timeInvalid = StandIn.component().eventStream().only(DeviceTimeInvalid.class).test();
        ApiManager fakeApi = fakeCinema();
        error(fakeApi.getCustomerCard());
        loginRequired.assertValueCount(1);
        timeInvalid.assertValueCount(0);
        error(fakeApi.getFeesDeposit());
        timeInvalid.assertValueCount(1);

        StandIn.chooseCinema("hafen");
        ApiException e = (ApiException) error(api().getVoucher("UNBEKANNT"));
        assertEquals(404, e.getResponse().getHttpStatus());
        assertTrue(e.getResponse().getMessage().contains("UNBEKANNT"));
    }

    @Test
    public void gatewayTimeoutIsRetriedOnceWithoutCacheControl() throws Exception {
        // FORCE_NETWORK sends "no-cache", the fake answers 504, and the manager retries once
        // without the header and gets the list. That yields exactly the two recorded values.
        List<Movie> movies = fakeCinema().getMovies(CacheControl.FORCE_NETWORK).blockingGet();

        assertEquals(List.of("no-cache", "null"), fakeCacheControl);
        assertEquals("Frisch", movies.get(0).getTitle());
    }

    @Test
    public void purchasesWithoutOrdersAreTheVouchers() throws Exception {
        List<Purchase> purchases = fakeCinema().getPurchases().blockingGet();
        // The fake's /purchases body has only a vouchers array, so its one entry comes back as a
        // PurchaseVoucher.
        assertEquals("WERT25", ((PurchaseVoucher) purchases.get(0)).getVoucher());
    }

    @Test
    public void performanceStartFromBerlinDateAndShowtimeWhenUtcMissingOrZero() throws Exception {
        ApiManager fakeApi = fakeCinema();
        // 2030-07-01 20:00 in Berlin falls in summer time (UTC+2), giving 18:00Z. 2030-12-01 20:00
        // falls in winter time (UTC+1), giving 19:00Z.
        assertEquals(Instant.parse("2030-07-01T18:00:00Z"), fakeApi.getPerformance("zero").blockingGet().getStart().toInstant());
        assertEquals(Instant.parse("2030-12-01T19:00:00Z"), fakeApi.getPerformance("none").blockingGet().getStart().toInstant());
    }
}
