/*
 * Builds the navigation drawer's contents for a cinema as grouped DrawerItems. createContent
 * assembles the groups in a fixed order: program, service, user, info, and cinema selection in
 * multi-cinema apps. It then appends ungrouped about items and sets the header caption. The group
 * builders are protected so subclasses can change individual sections, while the overall layout
 * stays final. What appears depends on feature flags, the sign-in state and admin flag from
 * AuthManager, the cinema's modules and type, and whether push is available.
 */
package com.bravenix.pmkino3.controllers.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.CinemaLocation;
import com.bravenix.pmkino3.models.CinemaStaticUrl;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.PerformanceAttr;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.drawer.DrawerContents;
import com.bravenix.pmkino3.models.drawer.DrawerItem;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.main.concession.seat.SeatSelectActivity;
import com.bravenix.pmkino3.views.main.customercard.CustomerCardActivity;
import com.bravenix.pmkino3.views.main.dashboard.DashboardFragment;
import com.bravenix.pmkino3.views.main.profile.ProfileActivity;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListActivity;
import com.bravenix.pmkino3.views.main.sendpush.SendPushActivity;
import com.bravenix.pmkino3.views.main.settings.SettingsActivity;
import com.bravenix.pmkino3.views.selector.SelectorActivity;
import com.bravenix.pmkino3.views.stats.StatisticsActivity;
import com.bravenix.pmkino3.views.web.WebContentActivity;

import de.drivein.android.R;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default creator of drawer item contents
 */
public class DefaultDrawerItemProvider implements DrawerItemProvider {

  protected final Context context;
  protected final FeatureManager featureManager;
  protected final AuthManager authManager;
  protected final ApiManager apiManager;
  protected final PushManager pushManager;
  protected final CinemaInfoProvider cinemaInfoProvider;

  public DefaultDrawerItemProvider(Context context, FeatureManager featureManager,
      AuthManager authManager, ApiManager apiManager, PushManager pushManager,
      CinemaInfoProvider cinemaInfoProvider) {
    this.context = context;
    this.featureManager = featureManager;
    this.authManager = authManager;
    this.apiManager = apiManager;
    this.pushManager = pushManager;
    this.cinemaInfoProvider = cinemaInfoProvider;
  }

  @Override
  public final Single<DrawerContents> createContent(Cinema cinema, List<Movie> availableMovies) {

    // fromCallable defers all building until subscription and delivers any exception from the
    // group builders as an error of the Single.
    return Single.fromCallable(() -> {
      // A null movie list is treated as empty, so getProgramItems can call isEmpty and size on it.
      final List<Movie> movies = availableMovies == null ? Collections.<Movie>emptyList() : availableMovies;

      final DrawerContents.Builder builder = DrawerContents.newBuilder();
      final DrawerItem programHeader = DrawerItem.newBuilder()
          .withCaption(context.getString(R.string.side_menu_group_program))
          .build();
      // The program group is always added, even though it has only the two fixed items.
      builder.addGroup(programHeader, getProgramItems(cinema, movies));

      final DrawerItem serviceHeader = DrawerItem.newBuilder()
          .withCaption(context.getString(R.string.side_menu_group_service))
          .build();
      final List<DrawerItem> serviceItems = getServiceItems();
      // An empty service list drops the whole group, header included.
      if (!serviceItems.isEmpty()) {
        builder.addGroup(serviceHeader, serviceItems);
      }

      final Optional<User> currentUser = authManager.currentUser();
      final String loginTitle;
      // The user group header has three forms: a guest caption, a signed-in caption with the user
      // name inserted, or a plain caption when there is no user.
      if (currentUser.isPresent()) {
        final User user = currentUser.get();
        if (user.isGuest()) {
          loginTitle = context.getString(R.string.side_menu_group_user_guest);
        } else {
          loginTitle = context.getString(R.string.side_menu_group_user_signedin, user.getUserName());
        }
      } else {
        loginTitle = context.getString(R.string.side_menu_group_user);
      }
      final DrawerItem loginHeader = DrawerItem.newBuilder()
          .withCaption(loginTitle)
          .build();
      // The user group is added even when empty, which happens for cinema types other than MARS
      // and KINOHELD.
      builder.addGroup(loginHeader, getUserItems(cinema));

      final DrawerItem infoHeader = DrawerItem.newBuilder()
          .withCaption(context.getString(R.string.side_menu_group_info))
          .build();
      final List<DrawerItem> infoItems = getInfoItems(cinema);
      if (!infoItems.isEmpty()) {
        builder.addGroup(infoHeader, infoItems);
      }

      if (featureManager.isMultiCinemaApp()) {
        final DrawerItem selectorHeader = DrawerItem.newBuilder()
            .withCaption(context.getString(R.string.side_menu_group_select))
            .build();
        final List<DrawerItem> selectorItems = getSelectorItems(cinema);
        builder.addGroup(selectorHeader, selectorItems);
      }

      // About items are added as loose items after every group, with no header.
      for (DrawerItem item : getAboutItems(cinema)) builder.addItem(item);

      builder.showCinemaLogo(true);
      // Multi-cinema apps show the selected cinema's name in the header; single-cinema apps show
      // the app name.
      if (featureManager.isMultiCinemaApp()) {
        builder.setHeaderCaption(cinema.getName());
      } else {
        builder.setHeaderCaption(context.getString(R.string.global_app_name));
      }

      return builder.build();
    });
  }

  protected List<DrawerItem> getProgramItems(Cinema cinema, List<Movie> availableMovies) {
    final List<DrawerItem> list = new ArrayList<>();
    final boolean canDisplayFilters = featureManager.canDisplayMovieFilters();

    final DrawerItem.Builder programItem = DrawerItem.newBuilder()
        .withCaption(context.getString(R.string.side_menu_program_all))
        .withActivity(MainActivity.class)
        .withAttributeFilters(PerformanceAttr.NONE)
        .withIcon(R.drawable.ic_filmstrip);
    // Example: with 12 movies and filters allowed, "all" gets counter 12 and the filter item is
    // enabled; with 0 movies there is no counter and the filter item is greyed out.
    final boolean enabled = !availableMovies.isEmpty();
    if (canDisplayFilters && enabled)
      programItem.withCounter(availableMovies.size());
    list.add(programItem.build());
    list.add(DrawerItem.newBuilder()
        .withCaption(context.getString(R.string.side_menu_program_highlights))
        .withFragment(DashboardFragment.class)
        .withIcon(R.drawable.ic_filmstrip)
        .build());

    if (canDisplayFilters) {
      // Opens MainActivity with filter_pls set to true, which differs from the plain "all" item.
      list.add(DrawerItem.newBuilder()
          .withCaption(context.getString(R.string.side_menu_program_filters))
          .withActivity(MainActivity.class)
          .withArgument("filter_pls", true)
          .withIcon(R.drawable.ic_filter)
          .withEnabled(enabled)
          .build());
    }
    return list;
  }

  protected List<DrawerItem> getServiceItems() {
    final List<DrawerItem> list = new ArrayList<>();
    // Reads the cinema from cinemaInfoProvider rather than the cinema argument, and calls get()
    // without a check, so a cinema must already be resolvable there.
    if (cinemaInfoProvider.getCinema().get().getModules().concessions) {
      list.add(DrawerItem.newBuilder()
          .withCaption(context.getString(R.string.side_menu_service_concession))
          .withActivity(SeatSelectActivity.class)
          .withIcon(R.drawable.ic_concession)
          .build());
    }
    return list;
  }

  protected List<DrawerItem> getUserItems(Cinema cinema) {
    final List<DrawerItem> list = new ArrayList<>();

    // Admin status counts only when the login state is also signed in; an absent user yields
    // false.
    final boolean signedIn = authManager.loginState().isSignedIn();
    final Optional<User> currentUser = authManager.currentUser();
    final boolean isAdmin = signedIn && currentUser.map(User::isAdmin).orElse(false);

    // MARS items depend on sign-in state; KINOHELD always gets one account entry; any other type
    // adds nothing.
    switch (cinema.getType()) {
      case MARS:
        if (signedIn) {
          list.add(DrawerItem.newBuilder()
              .withCaption(context.getString(R.string.side_menu_user_profile))
              .withActivity(ProfileActivity.class)
              .withIcon(R.drawable.ic_account)
              .build());

          final Optional<DrawerItem> item = createMyTicketsItem(true);
          if (item.isPresent()) list.add(item.get());

          // display "my customer card" item if the module is enabled or just points are allowed
          if (cinema.getModules().customerCard
              || context.getResources().getBoolean(R.bool.allow_customercard_just_points)) {
            final Optional<DrawerItem> cardItem = createCustomerCardItem(true);
            if (cardItem.isPresent()) list.add(cardItem.get());
          }

          // if admin display a "send push" and a statistics admin item.
          if (isAdmin) {
            final Optional<DrawerItem> pushItem = createAdminNotificationsItem(true);
            if (pushItem.isPresent()) list.add(pushItem.get());
            list.add(DrawerItem.newBuilder()
                .withCaption(context.getString(R.string.side_menu_admin_stats))
                .withActivity(StatisticsActivity.class)
                .withIcon(R.drawable.ic_account_star)
                .build());
          }

          // always for signed-in users display a "logout" item
          list.add(DrawerItem.newBuilder()
              .withCaption(context.getString(R.string.side_menu_user_logout))
              .withActivity(ProfileActivity.class)
              .withIcon(R.drawable.ic_logout)
              .withArgument("logout_pls", true)
              .build());
        } else {
          // Signed-out MARS users get only the login entry.
          list.add(DrawerItem.newBuilder()
              .withCaption(context.getString(R.string.side_menu_user_login))
              .withActivity(ProfileActivity.class)
              .withIcon(R.drawable.ic_login)
              .build());
        }
        break;
      case KINOHELD:
        list.add(DrawerItem.newBuilder()
            .withCaption(context.getString(R.string.side_menu_user_account))
            .withActivity(ProfileActivity.class)
            .withIcon(R.drawable.ic_account)
            .build());
    }

    return list;
  }

  protected Optional<DrawerItem> createMyTicketsItem(boolean isEnabled) {
    final String caption = context.getString(R.string.side_menu_user_tickets);
    // A null caption yields an empty Optional, which callers skip.
    if (caption == null) return Optional.empty();
    final int iconRes = R.drawable.ic_ticket;

    return Optional.of(DrawerItem.newBuilder()
        .withCaption(caption)
        .withIcon(iconRes)
        .withEnabled(isEnabled)
        .withActivity(PurchaseListActivity.class).build());
  }

  protected Optional<DrawerItem> createAdminNotificationsItem(final boolean isEnabled) {

    final String adminPushCaption;
    final int iconRes;
    final Class activityClass;
    // Without push support every value stays empty and the method returns an empty Optional, so
    // the admin push entry is omitted.
    if (pushManager.isAvailable()) {
      adminPushCaption = context.getString(R.string.side_menu_admin_push);
      iconRes = R.drawable.ic_message_alert;
      activityClass = SendPushActivity.class;
    } else {
      adminPushCaption = null;
      iconRes = 0;
      activityClass = null;
    }

    if (adminPushCaption == null) return Optional.empty();

    return Optional.of(DrawerItem.newBuilder()
        .withCaption(adminPushCaption)
        .withIcon(iconRes)
        .withEnabled(isEnabled)
        .withActivity(activityClass).build());
  }

  protected Optional<DrawerItem> createCustomerCardItem(boolean isEnabled) {
    final String caption = context.getString(R.string.side_menu_user_customercard);
    if (caption == null) return Optional.empty();

    return Optional.of(DrawerItem.newBuilder()
        .withCaption(caption)
        .withIcon(R.drawable.ic_customercard)
        .withEnabled(isEnabled)
        .withActivity(CustomerCardActivity.class).build());
  }

  protected List<DrawerItem> getInfoItems(Cinema cinema) {
    final List<DrawerItem> items = new ArrayList<>();
    // Each static URL of the cinema becomes one web item; apiManager formats the URL, and the
    // result is passed as web_url.
    for (CinemaStaticUrl url : cinema.getStatics()) {
      items.add(DrawerItem.newBuilder()
          .withCaption(url.getName())
          .withActivity(WebContentActivity.class)
          .withArgument("web_url", apiManager.formatStaticUrl(url))
          .build());

    }
    // Sorting uses DrawerItem's natural ordering, so the displayed order need not match the order
    // of the cinema's statics.
    Collections.sort(items);
    return items;
  }

  protected List<DrawerItem> getSelectorItems(Cinema cinema) {
    final List<DrawerItem> items = new ArrayList<>();
    items.add(DrawerItem.newBuilder()
        .withCaption(context.getString(R.string.side_menu_select_cinema))
        .withIcon(R.drawable.ic_select)
        .withActivity(SelectorActivity.class)
        .withArgument("force_choice", true)
        .build());

    final CinemaLocation location = cinema.getLocation();
    // If no navigation intent can be built from the coordinates, the item is still shown but
    // disabled.
    final Optional<Intent> navIntent = KinoUtil.createNavigationIntent(context, location.getLat(), location.getLng());
    final DrawerItem.Builder navigate = DrawerItem.newBuilder()
        .withCaption(context.getString(R.string.side_menu_navigate))
        .withIcon(R.drawable.ic_map);
    if (navIntent.isPresent()) {
      navigate.withIntent(navIntent.get());
    } else {
      navigate.withEnabled(false);
    }
    items.add(navigate.build());

    // Sorted by DrawerItem's natural ordering, so the selector item need not come first.
    Collections.sort(items);

    return items;
  }

  protected List<DrawerItem> getAboutItems(Cinema cinema) {
    final List<DrawerItem> list = new ArrayList<>();

    // The Facebook item appears only when the cinema has a URL and opens it with ACTION_VIEW;
    // settings is always added after it.
    final Optional<String> facebook = cinema.getFacebookUrl();
    if (facebook.isPresent()) {
      list.add(DrawerItem.newBuilder()
          .withCaption(context.getString(R.string.side_menu_about_facebook))
          .withIcon(R.drawable.ic_facebook)
          .withIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook.get())))
          .build());
    }
    list.add(DrawerItem.newBuilder()
        .withCaption(context.getString(R.string.side_menu_about_settings))
        .withIcon(R.drawable.ic_settings)
        .withActivity(SettingsActivity.class)
        .build());
    return list;
  }
}
