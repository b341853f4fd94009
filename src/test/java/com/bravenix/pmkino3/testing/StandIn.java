package com.bravenix.pmkino3.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.Credentials;
import com.google.android.material.navigation.NavigationView;
import com.bravenix.pmkino3.ui.TheatreView;
import com.bravenix.pmkino3.views.main.booking.BookingActivity;

import butterknife.internal.DebouncingOnClickListener;

import de.drivein.android.R;

import de.drivein.stub.CinemaServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server on the port the app's selector.json names, the app's
 * component, and waiting for the app's background work to reach the main thread.
 */
public final class StandIn {

    private StandIn() {
    }

    /** A class rule: a stand-in server with fresh state for each test class. */
    public static ExternalResource server() {
        return new ExternalResource() {
            private CinemaServer server;

            @Override
            protected void before() throws Exception {
                server = CinemaServer.start(selectorPort());
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** The port of the selector URL in the app's asset selector.json, the app's setting for its server. */
    private static int selectorPort() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/selector.json")), StandardCharsets.UTF_8);
        Matcher port = Pattern.compile("localhost:(\\d+)").matcher(json);
        assertTrue("selector.json names no localhost port", port.find());
        return Integer.parseInt(port.group(1));
    }

    public static AppComponent component() {
        return App.daggerComponent(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (background calls answer on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores the stand-in's cinema as the user's choice, as the selector does, and sets the API up for it. */
    public static Cinema chooseCinema(String cinemaId) {
        AppComponent component = component();
        component.apiManager().initializeSelector(component.cinemaInfoProvider().getSelectorUrl().get());
        Cinema cinema = component.apiManager().getCinemas().blockingGet().stream()
                .filter(c -> c.getId().equals(cinemaId)).findFirst().orElseThrow(AssertionError::new);
        component.storage().setCurrentCinema(cinema);
        component.apiManager().initializeForCinema(cinema);
        component.cinemaInfoProvider().initializeForCinema(cinema);
        return cinema;
    }

    /** Signs a seed user of the stand-in in, as the login form does. */
    public static User signIn(String email, String password) {
        AppComponent component = component();
        Credentials credentials = Credentials.create(User.newBuilder().email(email).password(password).build());
        User user = component.apiManager().login(credentials).blockingGet();
        component.authManager().updateAccount(user).blockingGet();
        return user;
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An app shortcut's intent: the action (a string resource), routed as Android does. */
    public static Intent shortcut(int action) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context.getString(action)).setPackage(context.getPackageName());
        return intent.setComponent(intent.resolveActivity(context.getPackageManager()));
    }

    /** Runs the main looper past the next frame, so that views lay out what changed. */
    public static void nextFrame() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the main screen's drawer with the header button, taps the item with the caption and
     * returns what that started; null when the drawer has no such item. Robolectric draws no frames
     * by itself, so the drawer's slide is driven here by drawing the window.
     */
    public static Intent fromDrawer(Activity main, String caption) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.sidebar);
        main.findViewById(R.id.layout_header_button).performClick();
        slideDrawer(main, () -> drawer.isDrawerOpen(navigation));
        MenuItem item = null;
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            SubMenu group = navigation.getMenu().getItem(i).getSubMenu();
            for (int k = 0; group != null && k < group.size(); k++) {
                if (caption.contentEquals(group.getItem(k).getTitle())) item = group.getItem(k);
            }
        }
        if (item == null) return null;
        ((MenuBuilder) navigation.getMenu()).performItemAction(item, 0);
        slideDrawer(main, () -> !drawer.isDrawerOpen(navigation));
        return nextStarted(main);
    }

    private static void slideDrawer(Activity main, BooleanSupplier done) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100 && !done.getAsBoolean(); frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue("the drawer did not settle", done.getAsBoolean());
    }

    /** The titles of the popup menu shown last (a row's actions, say). */
    public static List<String> popupItems() {
        ListAdapter items = popupList().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add(String.valueOf(items.getItem(i)));
        return titles;
    }

    /** Taps the item with the title in the popup menu shown last. */
    public static void tapPopupItem(String title) {
        int position = popupItems().indexOf(title);
        assertTrue("no popup item " + title, position >= 0);
        popupList().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static ListView popupList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup shown", popup != null && popup.isShowing());
        return find(popup.getContentView(), ListView.class);
    }

    /** The view below root that shows the text; fails when there is none. */
    public static TextView withText(View root, String text) {
        TextView view = find(root, TextView.class, v -> text.contentEquals(v.getText()));
        assertNotNull("nothing shows " + text, view);
        return view;
    }

    /** The first view of the type below root; fails when there is none. */
    public static <V extends View> V find(View root, Class<V> type) {
        V view = find(root, type, v -> true);
        assertNotNull("no " + type.getSimpleName() + " shown", view);
        return view;
    }

    private static <V extends View> V find(View view, Class<V> type, Predicate<V> matches) {
        if (type.isInstance(view) && matches.test(type.cast(view))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, matches);
            if (found != null) return found;
        }
        return null;
    }

    /** The next activity the given one started. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Call before each test: what a process holds once, but each test's fresh app needs anew.
     * ButterKnife's click debounce waits for a main looper message that a test's end drops, which
     * would swallow every later bound click. (Picasso's singleton: see PicassoPerApp.)
     */
    public static void resetProcessState() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The booking screen of the movie's first performance tomorrow afternoon or evening (a fixed
     * one of the stand-in's schedule, not one placed minutes from now), as the programme starts it.
     */
    public static Intent bookingIntent(long movieId) {
        Movie movie = component().apiManager().getMovie(movieId).blockingGet();
        LocalDate tomorrow = LocalDate.now(ZoneId.of("Europe/Berlin")).plusDays(1);
        Performance performance = movie.getPerformances().stream()
                .filter(p -> p.getStart().withZoneSameInstant(ZoneId.of("Europe/Berlin")).toLocalDateTime()
                        .isAfter(tomorrow.atTime(12, 0)))
                .filter(p -> p.getStart().withZoneSameInstant(ZoneId.of("Europe/Berlin")).toLocalDate().equals(tomorrow))
                .findFirst().orElseThrow(AssertionError::new);
        return new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class)
                .putExtra("movie", movie).putExtra("performance", performance);
    }

    /** On the ticket count screen: presses + of the price group's picker count times, then continue. */
    public static void chooseTickets(Activity booking, String priceGroup, int count) {
        await(() -> booking.findViewById(R.id.layout_ticket_pickers) != null);
        ViewGroup pickers = booking.findViewById(R.id.layout_ticket_pickers);
        for (int i = 0; i < pickers.getChildCount(); i++) {
            View picker = pickers.getChildAt(i);
            if (((TextView) picker.findViewById(R.id.tv_picker_name)).getText().toString().equals(priceGroup)) {
                for (int n = 0; n < count; n++) picker.findViewById(R.id.button_picker_more).performClick();
            }
        }
        booking.findViewById(R.id.tv_continue).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The theatre's seat plan, as the seat map gets it. */
    public static Theatre theatre(Performance performance) {
        return component().apiManager().getTheatre(performance.getTheatreId(), null, null).blockingGet();
    }

    /** Taps the seat map where it draws the seat (square cells below the screen, centred). */
    public static void tapSeat(TheatreView view, Theatre theatre, Seat seat) {
        int minRow = Integer.MAX_VALUE, maxRow = Integer.MIN_VALUE, minCol = Integer.MAX_VALUE, maxCol = Integer.MIN_VALUE;
        for (Seat s : theatre.getSeats()) {
            minRow = Math.min(minRow, s.getRow());
            maxRow = Math.max(maxRow, s.getRow());
            minCol = Math.min(minCol, s.getCol());
            maxCol = Math.max(maxCol, s.getCol());
        }
        float screen = 32 * view.getResources().getDisplayMetrics().density;
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - screen;
        float cell = Math.min(width / (maxCol - minCol + 1), height / (maxRow - minRow + 1));
        float x = view.getPaddingLeft() + (width - cell * (maxCol - minCol + 1)) / 2 + (seat.getCol() - minCol + 0.5f) * cell;
        float y = view.getPaddingTop() + screen + (seat.getRow() - minRow + 0.5f) * cell;
        tap(view, x, y);
    }

    /** A finger's tap on the view at (x, y): down, then up 50 ms later at the same place. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }
}
