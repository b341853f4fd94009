/*
 * Builds the Dagger graph at process start, then starts app-wide services from it in a fixed
 * order, ending with shortcut updates tied to the login state. Other code reaches the graph
 * through from(context), which casts the application context, so this class must be the manifest's
 * application. getAppInfo builds the version, debug flag and package name once and caches them.
 */
package com.bravenix.pmkino3;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.bravenix.pmkino3.controllers.shortcuts.ShortcutsManager;
import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.models.AppInfo;
import com.bravenix.pmkino3.utils.AppShortcuts;
import com.bravenix.pmkino3.utils.Json;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import timber.log.Timber;

public class Pmkino3App extends Application {

    /** Version of the pmkino server API this client speaks. */
    private static final String PMKINO_CLIENT_VERSION = "3";
    private static final String DEFAULT_FONT = "fonts/Roboto-Light.ttf";

    private AppComponent component;
    private AppInfo appInfo;

    /**
     * Valid only after onCreate has assigned component; before that it returns null.
     */
    public static MvpGraph pmkino3DaggerComponent(Context context) {
        return from(context).component();
    }

    static Pmkino3App from(Context context) {
        return (Pmkino3App) context.getApplicationContext();
    }

    AppComponent component() {
        return component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any graph object exists, so later JSON reads, such as DefaultAuthManager
        // loading its stored user, see the registered converters.
        Json.registerTypeConverters();
        // Assigned before anything is taken from the graph: the push manager reads the graph while
        // it is being created.
        component = DaggerAppComponent.factory().create(this);

        // getAppInfo decides the debug flag from FLAG_DEBUGGABLE, so a non-debuggable build plants
        // no tree here.
        if (getAppInfo().getDebug()) Timber.plant(new Timber.DebugTree());
        component.logger().init(this);
        Thread.setDefaultUncaughtExceptionHandler(component.uncaughtExceptionHandler());
        component.timeInitializer().init();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(DEFAULT_FONT)
                        .build()))
                .build());

        // Push and location managers are initialised by their modules when they are created.
        PushManager pushManager = component.pushManager();
        component.locationManager();
        component.deviceMessageHandler().init(this);

        ShortcutsManager shortcutsManager = component.shortcutsManager();
        // loginStateEvents emits the current state on subscription, so shortcuts are set once at
        // startup and again on each change; an error is only logged.
        component.authManager().loginStateEvents()
                .subscribe(state -> AppShortcuts.update(this, shortcutsManager, pushManager, state),
                        e -> Timber.e(e, "updating shortcuts failed"));
    }

    /**
     * synchronized so that concurrent callers build AppInfo at most once. Example: versionName
     * "1.2" with code 45 gives "1.2 (45)". A failed package lookup leaves versionName empty and
     * the code at 0, giving " (0)".
     */
    public synchronized AppInfo getAppInfo() {
        if (appInfo == null) {
            String versionName = "";
            long versionCode = 0;
            try {
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (info.versionName != null) versionName = info.versionName;
                versionCode = PackageInfoCompat.getLongVersionCode(info);
            } catch (PackageManager.NameNotFoundException e) {
                Timber.e(e, "own package not found");
            }
            boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            appInfo = new AppInfo(versionName + " (" + versionCode + ")", PMKINO_CLIENT_VERSION, debug,
                    getPackageName());
        }
        return appInfo;
    }
}
