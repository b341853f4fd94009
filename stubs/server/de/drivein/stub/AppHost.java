// Host for running the app on the desktop (the part Android plays), not a test and not run by the test command.
package de.drivein.stub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would, against the stand-in server on the port of
 * src/main/assets/selector.json: the Application from the manifest, the launcher intent, then each
 * activity the app starts in turn. Writes a PNG and the visible text of each screen reached into
 * target/app-host/. Run with
 * {@code mvn -B -q test-compile exec:java -Dexec.mainClass=de.drivein.stub.AppHost -Dexec.classpathScope=test}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final Path OUT = Paths.get("target", "app-host");
    private static final long SETTLE_MS = 3000;

    public static void main(String[] args) throws Exception {
        // what the pom's surefire argLine gives the tests
        String androidAll = Activity.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        System.setProperty("robolectric.offline", "true");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.dependency.dir", new File(androidAll).getParent());
        System.setProperty("java.io.tmpdir", new File("target").getAbsolutePath());

        CinemaServer server = CinemaServer.start(selectorPort());
        System.out.println("Cinema stand-in at " + server.baseUrl());
        int failures;
        try {
            List<Failure> result = JUnitCore.runClasses(AppHost.class).getFailures();
            result.forEach(f -> System.err.println(f.getTrace()));
            failures = result.size();
        } finally {
            server.stop();
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    private static int selectorPort() throws Exception {
        String json = Files.readString(Paths.get("src/main/assets/selector.json"));
        Matcher port = Pattern.compile("localhost:(\\d+)").matcher(json);
        if (!port.find()) throw new IllegalStateException("selector.json names no localhost port");
        return Integer.parseInt(port.group(1));
    }

    @Test
    public void run() throws Exception {
        Files.createDirectories(OUT);
        try (Stream<Path> old = Files.list(OUT)) {
            for (Path file : (Iterable<Path>) old::iterator) Files.delete(file);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        ActivityInfo info = found.get(0).activityInfo;
        Intent intent = launcher.setClassName(info.packageName, info.name);

        ActivityController<? extends Activity> previous = null;
        for (int screen = 1; intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Each screen is built from its intent and brought to resumed; unlike Android, no
            // earlier activity is ever resumed again, so back navigation never happens here.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (previous != null) {
                previous.pause().stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            previous = controller;
            Activity activity = controller.get();
            settle();
            String name = String.format("%02d-%s", screen, type.getSimpleName());
            System.out.println("Screen " + name + (activity.isFinishing() ? " (finished, no screen of its own)" : ""));
            if (!activity.isFinishing()) record(activity, name);
            intent = nextScreen(app);
        }
    }

    /** The next activity of the app that was started; what the app asks of Android itself is only told. */
    private static Intent nextScreen(Application app) {
        // Unlike Android, an implicit intent or one for another package is never resolved or
        // started, only printed.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) return next;
            System.out.println("The app asks Android for: " + next);
        }
        return null;
    }

    /** Lets the app's background work land on the main thread, with the clock going on as it would. */
    private static void settle() throws InterruptedException {
        // Unlike Android's main thread, which runs for as long as the app does, the looper here
        // only advances in 50 ms steps for 3 s (60 steps), so later work is missed.
        for (long waited = 0; waited < SETTLE_MS; waited += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void record(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        screenshot(root, OUT.resolve(name + ".png").toFile());
        collectText(root, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            screenshot(dialog.getWindow().getDecorView(), OUT.resolve(name + "-dialog.png").toFile());
            text.append("-- dialog --\n");
            collectText(dialog.getWindow().getDecorView(), text);
        }
        Files.write(OUT.resolve(name + ".txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(text);
    }

    private static void screenshot(View view, File file) throws Exception {
        // The view, a dialog's included, is forced to 720 by 1280 px whatever the device
        // configuration says.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.toString().trim().length() > 0) text.append(shown.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), text);
        }
    }
}
