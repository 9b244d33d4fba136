/*
 * Runs a launch of the app under Robolectric. It starts ApiServer as a proxy, builds
 * WelcomeActivity, then builds whichever activity that screen started, using the same intent. It
 * then prints the texts that screen shows and renders its decor view to a 480x800 PNG. The server
 * is stopped in finally even when a step fails.
 */
package com.lorretix.apps.parenting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretix.apps.parenting.server.ApiServer;
import com.lorretix.apps.parenting.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: starts the API server stand-in, lets Robolectric (the app's Android host here)
 * create LorretixApplication and the launcher WelcomeActivity, follows it to the screen it opens,
 * prints that screen's texts and saves its picture as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in on 127.0.0.1:" + ApiServer.startAsProxy());
        try {
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // The intent WelcomeActivity passed to startActivity. The class named in its component
            // is loaded and built with this intent, so any extras reach it.
            Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Runs tasks posted to the main looper during setup, so their effect on the views
            // shows before the texts are read.
            ShadowLooper.idleMainLooper();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            printTexts(root);
            // The decor view is measured and laid out at exactly 480x800 so it fills the bitmap it
            // is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            ApiServer.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with all its children, so only texts a user
        // could see are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
