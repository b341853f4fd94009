/*
 * Main screen with the navigation drawer and the fragment area, driven by a MainMvp presenter. On
 * first creation it asks the presenter for the initial screen. On each resume it registers the
 * drawer listener and requests drawer items, requests a server info update unless a highlight
 * movie id is set, and may request notification permission. The presenter answers through the view
 * methods. onDrawerContentsUpdated rebuilds the sidebar menu, onDrawerItemSelected queues the
 * item's action until the drawer has closed, and gotoMovieList shows MovieListFragment. Intent
 * extras can also open the purchase overview or the movie list.
 */
package com.bravenix.pmkino3.views.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.f2prateek.dart.InjectExtra;
import com.google.android.material.navigation.NavigationView;
import com.bravenix.pmkino3.models.Alert;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.drawer.DrawerContents;
import com.bravenix.pmkino3.models.drawer.DrawerItem;
import com.bravenix.pmkino3.ui.KinoDrawerLayout;
import com.bravenix.pmkino3.ui.dialog.ServerAlert;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.utils.drawer.DrawerActionFactory;
import com.bravenix.pmkino3.views.base.MvpActivity;
import com.bravenix.pmkino3.views.main.movielist.MovieListFragment;
import com.bravenix.pmkino3.views.main.purchase.overview.PurchaseOverviewActivity;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import java.util.List;

import timber.log.Timber;

public class MainActivity extends MvpActivity<MainMvp.View, MainMvp.Presenter>
        implements MainMvp.View {

    @BindView(R.id.drawer_layout)
    KinoDrawerLayout drawerLayout;

    @BindView(R.id.button_header_menu)
    View headerButton;

    @BindView(R.id.sidebar)
    NavigationView navigationDrawer;

    /**
     * These header views belong to the navigation view's header, not to the bound layout, so
     * onCreate looks them up by hand.
     */
    TextView tvNavigationHeader;

    ImageView ivNavigationHeader;

    /**
     * Created in onCreate and attached to the drawer only between onResume and onPause. It also
     * holds the one-time action queued by onDrawerItemSelected.
     */
    private KinoDrawerListener drawerToggle;

    /**
     * A value of zero or less means no movie to highlight. In that case onResume requests a server
     * info update and gotoMovieList leaves pntf_mvid out of the arguments.
     */
    @InjectExtra("pntf_mvid") @Nullable
    long highlightMovieId;

    @InjectExtra("cinema_switched") @Nullable
    boolean switchedCinemas;

    @Override
    public MainMvp.Presenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // custom DrawerToggle as a listener

        drawerToggle = new KinoDrawerListener(drawerLayout);
        navigationDrawer.setNavigationItemSelectedListener(this::onSidebarItemClicked);

        // get the header related views

        final View header = navigationDrawer.getHeaderView(0);
        // findViewById may return null here, which is why onDrawerContentsUpdated null-checks both
        // header views.
        tvNavigationHeader = header.findViewById(R.id.tv_navigation_header);
        ivNavigationHeader = header.findViewById(R.id.iv_navigation_header);
        headerButton.setVisibility(View.VISIBLE);

        // Skipped on recreation, so the presenter is not asked for the initial screen a second
        // time.
        if (savedInstanceState == null) {
            getPresenter().requestInitialScreen();
        }

        // This runs on every creation, recreation included, with the same launch intent and its
        // extras.
        checkIntentExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        checkIntentExtras(intent);
    }

    /**
     * The purchases extra takes precedence, so an intent carrying both purchases and pntf_mvid
     * only starts the purchase overview.
     */
    void checkIntentExtras(Intent intent) {
        final Bundle extras = intent.getExtras();

        if (extras != null) {
            if (extras.containsKey("purchases")) {
                final Intent nextIntent = new Intent(this, PurchaseOverviewActivity.class);
                nextIntent.putExtra("purchases", extras.getSerializable("purchases"));

                startActivity(nextIntent);
            } else if (extras.containsKey("pntf_mvid")) {
                // gotoMovieList reads the fields highlightMovieId and switchedCinemas, which this
                // method does not update from the passed intent.
                gotoMovieList();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register the drawer listener as soon as the app resumes

        drawerLayout.addDrawerListener(drawerToggle);

        // request a fresh drawer item set after resuming

        getPresenter().requestDrawerItems();
        // For example, a launch with pntf_mvid 42 skips the server info update, while a missing
        // extra leaves 0 and triggers it.
        if (highlightMovieId <= 0) {
            getPresenter().requestServerInfoUpdate();
        }

        setupPermissions();
    }

    private void setupPermissions() {
        final boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        // The permission is requested only when notifications are off and the device runs Android
        // 13 (TIRAMISU) or later, where POST_NOTIFICATIONS exists as a runtime permission.
        if (!enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister the drawer listener as soon as the app pauses

        drawerLayout.removeDrawerListener(drawerToggle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer and consumes the key. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.layout_header_button)
    void onHeaderButtonClicked() {
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawer();
        } else {
            drawerLayout.openDrawer();
        }

        // The keyboard is hidden here on every click, because KinoDrawerListener hides it only
        // when the user drags the drawer.
        PMUtil.hideSoftKeyboard(drawerLayout);
    }

    boolean onSidebarItemClicked(MenuItem item) {
        getPresenter().handleDrawerItemClick(item);
        // Returning true tells NavigationView the selection was handled. The real work happens
        // when the presenter calls onDrawerItemSelected.
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getFragmentContainerResourceId() {
        return R.id.include_activity_fragment_container;
    }

    @Override
    public void onDrawerItemSelected(DrawerItem item) {
        // create the action for this item and run it once the drawer is closed

        final Runnable action = DrawerActionFactory.createAction(this, item);
        // Setting AFTER_CLOSING replaces any action still queued for that mode, so the latest
        // selection wins. The listener runs it once on close and then removes it.
        drawerToggle.setOneTimeAction(KinoDrawerListener.OneTimeActionMode.AFTER_CLOSING, action);

        // close the drawer after selecting an option

        drawerLayout.closeDrawer();
    }

    @Override
    public void gotoMovieList() {
        // The capacity of 2 covers the switch flag plus the optional highlight id.
        Bundle args = new Bundle(2);
        args.putBoolean("cinema_switched", switchedCinemas);

        Timber.w("gotoMovieList(): switched=%s", switchedCinemas);

        // The highlight id is added only when positive, so 0 from a missing extra never reaches
        // MovieListFragment.
        if (highlightMovieId > 0) {
            args.putLong("pntf_mvid", highlightMovieId);
        }

        showFragment(MovieListFragment.class)
            .withArguments(args)
            .execute();
    }

    @Override
    public void showAlertDialog(Alert alert, Cinema cinema) {
        new ServerAlert(this, alert, cinema).create().show();
    }

    @Override
    public void onDrawerContentsUpdated(DrawerContents drawerData) {
        // check the header

        if (ivNavigationHeader != null) {
            // The null checks cover header layouts that lack either view.
            Views.setVisibleOrGoneIf(ivNavigationHeader, drawerData.showCinemaLogo());
        }
        if (tvNavigationHeader != null) {
            final Optional<String> headerCaption = drawerData.getHeaderCaption();
            // An absent caption sets empty text and also hides the view.
            tvNavigationHeader.setText(headerCaption.orElse(""));

            Views.setVisibleOrGoneIf(tvNavigationHeader, headerCaption.isPresent());
        }

        // delete all items in the menu

        final Menu menu = navigationDrawer.getMenu();
        // Clearing first makes each update replace the whole menu instead of appending to the
        // previous items.
        menu.clear();

        // rebuild the menu from the drawer contents

        final int menuCount = drawerData.count();
        // Top-level entry i becomes group i. A leaf gets item id 0, and a branch becomes a submenu
        // whose children get ids 0 to size-1 within group i. For example, the third child of entry
        // 2 is group 2, id 2.
        for (int i = 0; i < menuCount; i++) {
            final DrawerItem item = drawerData.elementAt(i);
            final List<DrawerItem> children = drawerData.childrenOf(item);
            if (children.isEmpty()) {
                // it is a leaf

                configureMenuItem(menu.add(i, 0, 0, item.getCaption()), item);

            } else {
                // it is a branch
                // add a new branch

                final SubMenu branch = menu.addSubMenu(item.getCaption());

                // populate branch with items

                final int size = children.size();
                for (int k = 0; k < size; k++) {
                    final DrawerItem leaf = children.get(k);
                    configureMenuItem(branch.add(i, k, 0, leaf.getCaption()), leaf);
                }
            }
        }
    }

    private void configureMenuItem(MenuItem menuItem, DrawerItem item) {
        menuItem.setEnabled(item.isEnabled());

        // The icon value is passed to setIcon(int) as a drawable resource id.
        Optional<Integer> optionalIcon = item.getIcon();
        if (optionalIcon.isPresent()) {
            menuItem.setIcon(optionalIcon.get());
        }

        // A counter is shown as a vertically centred TextView action view holding the number.
        // Without a counter no action view is set, and the menu was cleared beforehand.
        Optional<Integer> optionalBadge = item.getCounter();
        if (optionalBadge.isPresent()) {
            TextView actionView = new TextView(this);

            actionView.setGravity(Gravity.CENTER_VERTICAL);
            menuItem.setActionView(actionView);

            actionView.setText(String.valueOf(optionalBadge.get()));
        }
    }
}
