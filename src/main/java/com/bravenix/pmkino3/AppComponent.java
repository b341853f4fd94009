/*
 * Declares the app-wide Dagger object graph. The listed modules supply the bindings, and the
 * provision methods hand single objects to code that cannot be injected. The inject overloads fill
 * the @Inject members of activities, fragments, views, dialogs and presenters that are created
 * outside the graph. Pmkino3App builds one instance through Factory.create, passing itself in, and
 * keeps it. App.daggerComponent and Pmkino3App.pmkino3DaggerComponent reach it through the
 * application context. A binding marked @Singleton in a module is created at most once per
 * component, so every caller of its provision method gets the same object.
 */
package com.bravenix.pmkino3;

import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.auth.AuthModule;
import com.bravenix.pmkino3.controllers.cinema.CinemaModule;
import com.bravenix.pmkino3.controllers.deeplinks.DeepLinkHandler;
import com.bravenix.pmkino3.controllers.deeplinks.FlavorDeepLinkModule;
import com.bravenix.pmkino3.controllers.drawer.DrawerItemProvider;
import com.bravenix.pmkino3.controllers.drawer.FlavorDrawerModule;
import com.bravenix.pmkino3.controllers.event.EventModule;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.feature.FeatureModule;
import com.bravenix.pmkino3.controllers.image.ImageModule;
import com.bravenix.pmkino3.controllers.location.LocationModule;
import com.bravenix.pmkino3.controllers.log.Logger;
import com.bravenix.pmkino3.controllers.log.PmkinoExceptionHandler;
import com.bravenix.pmkino3.controllers.log.ReleaseLogModule;
import com.bravenix.pmkino3.controllers.network.NetworkManager;
import com.bravenix.pmkino3.controllers.network.NetworkModule;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.network.api.ApiModule;
import com.bravenix.pmkino3.controllers.network.ssl.SslModule;
import com.bravenix.pmkino3.controllers.notify.NotifyModule;
import com.bravenix.pmkino3.controllers.presenter.PresenterModule;
import com.bravenix.pmkino3.controllers.presenter.PresenterPool;
import com.bravenix.pmkino3.controllers.router.FlavorRouterModule;
import com.bravenix.pmkino3.controllers.router.StartRedirectRouter;
import com.bravenix.pmkino3.controllers.rules.CinemaRuleProvider;
import com.bravenix.pmkino3.controllers.rules.FlavorCinemaRuleModule;
import com.bravenix.pmkino3.controllers.rx.RxModule;
import com.bravenix.pmkino3.controllers.sharing.ShareModule;
import com.bravenix.pmkino3.controllers.shortcuts.ShortcutsManager;
import com.bravenix.pmkino3.controllers.shortcuts.ShortcutsModule;
import com.bravenix.pmkino3.controllers.storage.StorageModule;
import com.bravenix.pmkino3.controllers.time.ClockProvider;
import com.bravenix.pmkino3.controllers.time.TimeInitializer;
import com.bravenix.pmkino3.controllers.time.TimeModule;
import com.bravenix.pmkino3.controllers.trailer.TrailerModule;
import com.bravenix.pmkino3.controllers.wearable.WearableModule;
import com.bravenix.pmkino3.interfaces.location.LocationManager;
import com.bravenix.pmkino3.interfaces.wearable.DeviceMessageHandler;
import com.bravenix.pmkino3.ui.PerformanceView;
import com.bravenix.pmkino3.ui.dialog.AccountNotVerified;
import com.bravenix.pmkino3.ui.dialog.ContactInfo;
import com.bravenix.pmkino3.ui.dialog.DeleteAccount;
import com.bravenix.pmkino3.ui.dialog.CustomerCardAttach;
import com.bravenix.pmkino3.ui.dialog.Login;
import com.bravenix.pmkino3.ui.dialog.ResetPassword;
import com.bravenix.pmkino3.ui.dialog.SendPush;
import com.bravenix.pmkino3.ui.dialog.ServerAlert;
import com.bravenix.pmkino3.views.base.BaseActivity;
import com.bravenix.pmkino3.views.base.BaseFragment;
import com.bravenix.pmkino3.views.deeplinks.DeepLinkActivity;
import com.bravenix.pmkino3.views.main.MainPresenter;
import com.bravenix.pmkino3.views.main.concession.scan.ConcessionScannerPresenter;
import com.bravenix.pmkino3.views.main.concession.seat.SeatSelectPresenter;
import com.bravenix.pmkino3.views.main.confirm.ConfirmMvp;
import com.bravenix.pmkino3.views.main.customercard.CustomerCardPresenter;
import com.bravenix.pmkino3.views.main.dashboard.DashboardPresenter;
import com.bravenix.pmkino3.views.main.movielist.MovieListFragment;
import com.bravenix.pmkino3.views.main.movielist.MovieListPresenter;
import com.bravenix.pmkino3.views.main.profile.ProfilePresenter;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListFragment;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListPresenter;
import com.bravenix.pmkino3.views.main.purchase.overview.PurchaseOverviewPresenter;
import com.bravenix.pmkino3.views.main.settings.SettingsFragment;
import com.bravenix.pmkino3.views.main.ticketselect.OldSeatChoiceFragment;
import com.bravenix.pmkino3.views.payment.webview.WebViewPaymentFragment;
import com.bravenix.pmkino3.views.selector.SelectorPresenter;
import com.bravenix.pmkino3.views.stats.StatisticsPresenter;
import com.bravenix.pmkino3.views.stats.extensive.ExtensiveStatsPresenter;
import com.bravenix.pmkino3.views.stats.sales.SalesStatsPresenter;
import com.bravenix.pmkino3.views.trailer.TrailerActivity;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Singleton;

/**
 * The app's object graph; built once by {@link Pmkino3App}.
 */
@Singleton
@Component(modules = {
        AuthModule.class,
        ApiModule.class,
        CinemaModule.class,
        EventModule.class,
        FeatureModule.class,
        FlavorCinemaRuleModule.class,
        FlavorDeepLinkModule.class,
        FlavorDrawerModule.class,
        FlavorRouterModule.class,
        ImageModule.class,
        LocationModule.class,
        NetworkModule.class,
        NotifyModule.class,
        PresenterModule.class,
        ReleaseLogModule.class,
        RxModule.class,
        ShareModule.class,
        ShortcutsModule.class,
        SslModule.class,
        StorageModule.class,
        TimeModule.class,
        TrailerModule.class,
        WearableModule.class,
})
public interface AppComponent extends MvpGraph {

    // Dagger generates each getter from the module bindings. With a @Singleton binding the object
    // is built on the first call and reused on later calls, so calling a getter can start a
    // service; Pmkino3App.onCreate relies on this.
    PresenterPool presenterPool();

    ConfirmMvp.Presenter confirmPresenter();

    // AuthModule binds this as a @Singleton DefaultAuthManager, so every caller shares the
    // instance whose login state events Pmkino3App uses to update shortcuts.
    AuthManager authManager();

    ApiManager apiManager();

    FeatureManager featureManager();

    EventStream eventStream();

    NetworkManager networkManager();

    StartRedirectRouter startRedirectRouter();

    DrawerItemProvider drawerItemProvider();

    CinemaRuleProvider cinemaRuleProvider();

    DeepLinkHandler deepLinkHandler();

    ShortcutsManager shortcutsManager();

    LocationManager locationManager();

    DeviceMessageHandler deviceMessageHandler();

    ClockProvider clockProvider();

    TimeInitializer timeInitializer();

    // Pmkino3App calls logger().init and installs uncaughtExceptionHandler() as the default
    // handler right after building the graph, before the time, push, location and wearable
    // services are started.
    Logger logger();

    PmkinoExceptionHandler uncaughtExceptionHandler();

    // Members injection goes by the parameter's declared type. A subclass passed here gets only
    // the @Inject members of BaseActivity and its supertypes, and a class with members of its own
    // needs an overload taking its own type.
    void inject(BaseActivity activity);

    void inject(DeepLinkActivity activity);

    void inject(TrailerActivity activity);

    // As with BaseActivity, this fills only the members declared on BaseFragment and its
    // supertypes; a fragment that needs more must be passed to an overload of its own type.
    void inject(BaseFragment fragment);

    void inject(MovieListFragment fragment);

    void inject(PurchaseListFragment fragment);

    void inject(OldSeatChoiceFragment fragment);

    void inject(WebViewPaymentFragment fragment);

    void inject(SettingsFragment fragment);

    // The caller passes an instance it already holds. Dagger only assigns that instance's @Inject
    // fields and methods; it never constructs the object.
    void inject(PerformanceView view);

    void inject(AccountNotVerified dialog);

    void inject(ContactInfo dialog);

    void inject(DeleteAccount dialog);

    void inject(CustomerCardAttach dialog);

    void inject(Login dialog);

    void inject(ResetPassword dialog);

    void inject(SendPush dialog);

    void inject(ServerAlert dialog);

    // The presenter overloads work the same way. Each one matches the exact declared type, so a
    // new presenter class with @Inject members needs an overload of its own added here.
    void inject(MainPresenter presenter);

    void inject(DashboardPresenter presenter);

    void inject(ConcessionScannerPresenter presenter);

    void inject(SeatSelectPresenter presenter);

    void inject(CustomerCardPresenter presenter);

    void inject(MovieListPresenter presenter);

    void inject(ProfilePresenter presenter);

    void inject(PurchaseListPresenter presenter);

    void inject(PurchaseOverviewPresenter presenter);

    void inject(SelectorPresenter presenter);

    void inject(StatisticsPresenter presenter);

    void inject(ExtensiveStatsPresenter presenter);

    void inject(SalesStatsPresenter presenter);

    // Dagger generates the implementation behind DaggerAppComponent.factory(); Pmkino3App.onCreate
    // calls create once per process.
    @Component.Factory
    interface Factory {
        AppComponent create(@BindsInstance Pmkino3App app);
    }
}
