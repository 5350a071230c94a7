package com.obnodex.android;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnodex.android.testing.Screens;
import com.obnodex.android.ui.view.HomeTabView;
import com.obnodex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would, under Robolectric: `mvn -B test -Dtest=StartApp -Dstart=true`.
 * Prints what the main screen shows and saves a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        assumeTrue("run with -Dstart=true", Boolean.getBoolean("start"));
        StubServer.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            System.out.println("Launcher: " + splash.getClass().getSimpleName());
            // The splash waits for the remote config, fetched on a thread of its own, then opens the main screen.
            Screens.waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
            Activity main = Robolectric.buildActivity(MainActivity.class, Screens.started(splash)).setup().get();
            Screens.idle(1000);
            View decor = main.getWindow().getDecorView();
            HomeTabView tabs = main.findViewById(R.id.tabs);
            System.out.println("Activity: " + main.getClass().getSimpleName());
            System.out.println("Title: " + main.getTitle());
            System.out.println("Selected tab: " + tabs.getSelectedTab() + " (1 flights, 2 hotels, 3 nomad)");
            System.out.println("Visible texts:");
            Screens.texts(decor).forEach(text -> System.out.println("  " + text));
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Into the build folder (target/), beside test-classes/.
            File png = new File(new File(StartApp.class.getResource("/").toURI()).getParentFile(), "start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        } finally {
            StubServer.stop();
        }
    }
}
