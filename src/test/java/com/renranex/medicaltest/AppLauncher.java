package com.renranex.medicaltest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher activity against the stand-in server, prints the screen it
 * reached with its texts and saves a screenshot to target/screen.png. Not part of the test suite:
 * the README says how to run it; -Dlogin=user:password goes on to log in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Activity screen = AppTestSupport.launch();
        String login = System.getProperty("login");
        // Only a value with a colon counts as a login; the limit of 2 keeps any further colons in
        // the password.
        if (login != null && login.contains(":")) {
            String[] credentials = login.split(":", 2);
            screen = AppTestSupport.login(credentials[0], credentials[1]);
            // The condition never holds, so this just runs the main looper for three seconds
            // before the screen is read.
            AppTestSupport.waitUntil(() -> false, 3000);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target directory must already exist, relative to the working directory;
        // FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText().toString().trim());
            } else if (text.getHint() != null) {
                System.out.println("  (" + text.getHint() + ")");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
