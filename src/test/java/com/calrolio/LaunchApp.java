/*
 * Runs the app's launch path as a JUnit method. It builds SplashActivity through its whole
 * lifecycle and takes the Intent that screen started. It then builds the target screen with that
 * Intent and idles the main looper so replies can land. Finally it walks the visible view tree for
 * texts and draws the decor view into a PNG.
 */
package com.calrolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrolio.ui.start.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launches the app under Robolectric, its host here, against the server stand-in that runs beside
 * it (README "Start"): the launcher SplashActivity, then the screen it reaches, printed (activity
 * and visible texts) and saved as target/screenshot.png. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Robolectric records started activities instead of launching them, so the splash screen's
        // Intent is read back here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screenClass =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Passing the recorded Intent gives the screen the same extras the splash screen sent.
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        // A condition that never holds makes Await idle the main looper for the full 3 seconds,
        // giving server replies time to reach and update the screen.
        Await.until(() -> false, 3000);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // Native graphics mode lets the view tree really draw into this bitmap, which is sized to
        // the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist relative to the working directory;
        // try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as buttons count too; empty ones print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
