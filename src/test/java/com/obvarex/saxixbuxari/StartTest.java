/*
 * Launches the app as the home screen does and checks the first screen. The launcher intent
 * resolves to MainActivity, which after create has already loaded the book and shows a loading
 * dialog. Once resumed and idled, the dialog is closed and the ad view shows its text. Native
 * graphics mode lets the decor view draw real pixels into a bitmap written to target/start.png.
 */
package com.obvarex.saxixbuxari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The README's start command: opens the app as the launcher does and saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheBookAndTheLoadingDialogWaitsForBilling() throws Exception {
        Intent launcher = launcherIntent();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        MainActivity activity = controller.get();
        // Only create has run, so the dialog stays up until the looper runs the posted work.
        assertTrue(activity.dialog.isShowing());
        assertEquals(BOOK, shadowOf(activity.webView).getLastLoadedUrl());

        controller.start().resume().visible();
        idleFor(Duration.ZERO);
        assertFalse(activity.dialog.isShowing());
        assertEquals("Реклама", ((TextView) activity.findViewById(R.id.adView)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The target directory must exist, since
        // FileOutputStream does not create it. PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
