/*
 * Runs the app's cold start under Robolectric. It builds the launcher activity from the manifest,
 * waits on the shared clock until that activity starts another, then plays the lifecycle hand-off.
 * It prints the front screen's texts, saves a PNG of it, and checks only that the front screen is
 * Dashboard.
 */
package com.selnozo.rummy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, as Android does it: the manifest's Application, the MAIN/LAUNCHER activity (the
 * splash), then the screen it opens. Prints the resumed activity and the texts on screen, and
 * writes target/start.png. The README's start command runs this test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class StartTest {

    @Test
    public void launcherOpensDashboardAfterSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = startFrom(launch);
        Intent next = null;
        // The splash posts to its own background looper, which runs on the shared device clock.
        for (int waited = 0; next == null && waited < 5000; waited += 50) {
            // Each round moves device time 50 ms and lets 20 ms of real time pass, so the
            // background thread can run and post. There are at most 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            // The loop ends at the first activity the splash starts.
            next = shadowOf(app).getNextStartedActivity();
        }
        // As Android does, the splash pauses, the next screen comes up, then the finished splash
        // stops and is destroyed.
        splash.pause();
        startFrom(next);
        splash.stop();
        // Only a splash that called finish is destroyed; otherwise it just stays stopped.
        if (splash.get().isFinishing()) {
            splash.destroy();
        }
        // Two seconds of device time let the new screen's posted and delayed work run before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        // The first resumed activity in the monitor's order is taken as the front one.
        Activity front = resumed.iterator().next();
        View root = front.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Resumed activity: " + front.getClass().getName());
        System.out.println("Texts on screen: " + texts);
        // The decor view's size follows the 800x450 dp landscape qualifiers, and native graphics
        // mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertEquals(Dashboard.class, front.getClass());
    }

    private static ActivityController<? extends Activity> startFrom(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, and asSubclass throws ClassCastException for a class
        // that is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Collection is pre-order, a parent before its children. Buttons count as TextViews, and
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
