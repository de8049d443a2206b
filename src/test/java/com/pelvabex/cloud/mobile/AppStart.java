/*
 * Drives a launch of the app as a user would and records what each screen shows. start follows the
 * chain of started activities: it builds each one, lets the main looper run, then prints and draws
 * the window and any shown dialog through show. It then takes the next started intent, tapping the
 * agree view if nothing has started yet and waiting longer if there is still nothing. show uses
 * collect to gather visible texts and writes each picture under target/screens, numbered through
 * shots.
 */
package com.pelvabex.cloud.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import stubserver.MockBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): Robolectric as the host. Starts the replacement server, points the app at it, launches the
 * manifest's launcher activity, lets time run as a user waits, prints each screen (activity, visible texts) and writes a PNG
 * of it under target/screens/. On the consent screen it taps Agree, as a user does on a first launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class AppStart {

    /**
     * Counts the written pictures so that file names sort in the order the screens appeared, for
     * example 01-SplashActivity.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the drawer's server setting, pointed at the replacement server on this machine; the client is built on first use
        TestEnv.startServer();
        // The package's launch intent is preferred; SplashActivity is used only when the package
        // has none.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (next == null) {
            next = new Intent(app, SplashActivity.class);
        }
        TestEnv.grantPermissions();
        // At most six screens are visited, so a chain that keeps starting activities cannot loop
        // forever.
        for (int screens = 0; next != null && screens < 6; screens++) {
            // An intent with no component names no activity class to build, so the walk stops
            // there.
            if (next.getComponent() == null) {
                System.out.println("[start] the app hands on " + next);
                break;
            }
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Half a second of main looper time lets posted work run before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // When a dialog is showing, the agree view is searched for in the dialog's window
            // rather than the activity's.
            View window = activity.getWindow().getDecorView();
            if (dialog != null && dialog.isShowing()) {
                window = dialog.getWindow().getDecorView();
                show(activity.getClass().getSimpleName() + "-dialog", window);
            }
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                // A tap is tried only when the screen started nothing by itself.
                View agree = window.findViewById(R.id.agree);
                if (agree != null && agree.isShown()) {
                    System.out.println("[start] the user taps " + ((TextView) agree).getText());
                    agree.performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    next = shadowOf(app).getNextStartedActivity();
                }
            }
            // If there is still nothing, three more seconds give timed screens the chance to start
            // the next activity.
            if (next == null) {
                System.out.println("[start] waiting 3 s");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        // A last idle lets the final screen finish its work before the server is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MockBackend.stop();
    }

    private void show(String name, View decor) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("[start] screen " + name + ": " + texts);
        // 540 by 1080 pixels is 360 by 720 dp at the 1.5 scale of hdpi, so the drawing matches the
        // screen set in Config.
        int w = 540, h = 1080;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // ++shots numbers files from 01 upward, and %02d keeps two digits so the names sort
        // correctly up to 99.
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + png);
    }

    /**
     * Walks the view tree depth-first in child order and skips a hidden view together with all of
     * its children. It adds the text of each TextView whose text is not empty.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
