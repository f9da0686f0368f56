/*
 * Starts the app from an emptied data folder the way the launcher would and prints the text the
 * home screen shows. The custom runner switches Robolectric to native graphics only when native
 * libraries for this OS and CPU are on the classpath. The same check later decides whether a PNG
 * of the home screen is written. firstRun must run before launch, launch drives WelComeActivity
 * until it starts MainActivity, and print walks the visible views. StartTest reuses firstRun and
 * launch.
 */
package com.velrevio.checkbookwiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevio.checkbookwiz.constant.Constants;
import com.velrevio.checkbookwiz.ui.activity.home.MainActivity;
import com.velrevio.checkbookwiz.ui.activity.home.WelComeActivity;
import com.velrevio.checkbookwiz.utils.SystemUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The start (README): the app as the launcher starts it, from a first run. Run with
 * mvn -B -q -o test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * It prints what the home screen shows and, where Robolectric's native graphics load, writes
 * target/home.png.
 */
@RunWith(StartApp.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Robolectric ships native graphics for Linux x86-64, macOS and Windows, not Linux on Arm. */
    static boolean nativeGraphics() {
        String os = System.getProperty("os.name").toLowerCase();
        // Any architecture other than amd64 or x86_64 is treated as aarch64, and any OS that is
        // not Linux or Mac as Windows.
        String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64";
        String dir = os.contains("linux") ? "linux" : os.contains("mac") ? "mac" : "windows";
        // True when the folder native/<os>/<arch>/ is on the test classpath, for example
        // native/linux/x86_64/ on a Linux x86-64 machine.
        return StartApp.class.getClassLoader().getResource("native/" + dir + "/" + arch + "/") != null;
    }

    /** Runs the start in native graphics where they load, else in Robolectric's default mode. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            // Binds the Properties that Robolectric's injector reads its settings from, so the
            // graphics mode is chosen per machine here rather than by annotation.
            super(test, defaultInjector().bind(Properties.class, graphics()).build());
        }

        private static Properties graphics() {
            Properties properties = new Properties();
            // Starts from all system properties, so other settings given on the command line still
            // apply.
            properties.putAll(System.getProperties());
            if (nativeGraphics()) {
                // Without this line Robolectric's default graphics mode stays.
                properties.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
            }
            return properties;
        }
    }

    /** Before the Application starts: no app data, as on a new install. */
    @BeforeClass
    public static void firstRun() throws IOException {
        // Created first so Files.walk does not fail on a missing folder.
        new java.io.File(TestDb.APP_DIR).mkdirs();
        try (Stream<Path> files = Files.walk(Paths.get(TestDb.APP_DIR))) {
            // Reverse order lists children before their parents, so each directory is already
            // empty when it is deleted; the app folder itself is kept.
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.toString().equals(TestDb.APP_DIR))
                    .forEach(p -> p.toFile().delete());
        }
        // Reset along with the files, so the run starts from the same state as a new install.
        Constants.copyDbFlag = false;
    }

    /**
     * Opens the launcher activity (WelComeActivity), closes the app-open ad that it waits on as a
     * user does, and opens the MainActivity intent that it starts.
     */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is passed so the activity sees the same action and
        // categories as a launcher start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class, launcher).setup().get();
        Intent next = null;
        // Up to 500 rounds: each sleeps 10 ms of real time for background threads and advances the
        // main looper 100 ms so timers fire. That is about 5 s of wall clock and 50 s of looper
        // time at most, and the loop stops at the first start.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog ad = ShadowDialog.getLatestDialog();
            ArrayList<View> close = new ArrayList<>();
            // Whatever dialog shows is taken as the ad, and every view found with "Close" text in
            // it is clicked.
            if (ad != null && ad.isShowing()) {
                ad.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
                close.forEach(View::performClick);
            }
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // The first started activity must be MainActivity; otherwise the error names what was
        // started, or null when all rounds ran out.
        if (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new AssertionError("WelComeActivity started no MainActivity: " + next);
        }
        // Built from the exact started intent, so its extras carry over.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static void print(View view, StringBuilder out) {
        // A hidden view prunes its whole subtree from the listing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every non-empty TextView adds one indented line, including its subclasses such as
        // buttons and edit fields; the walk is depth-first, parent before children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        StringBuilder shown = new StringBuilder("Home screen (" + main.getClass().getSimpleName() + "):\n");
        print(main.getWindow().getDecorView(), shown);
        System.out.print(shown);
        // Same check the runner used, so the picture is attempted only in native mode.
        if (!nativeGraphics()) {
            System.out.println("No picture: Robolectric has no native graphics for this machine");
            return;
        }
        try (FileOutputStream png = new FileOutputStream("target/home.png")) {
            SystemUtil.getBitMap(main).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Wrote target/home.png");
    }
}
