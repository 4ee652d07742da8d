package com.cyretra.essenzaapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import memberclicks.aira.org.R;

/**
 * The README's start command: runs the app against the stand-in API server until home shows,
 * then prints the screen and saves it as target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        System.out.println("API server: " + server.baseUrl());
        MainActivity activity = startReadyApp();
        waitFor("the screen to settle", () -> !activity.isFinishing() && settle());

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer rows: " + String.join(", ", titles(drawerRows())));
        System.out.println("Home tiles: " + String.join(", ", titles(activity.findViewById(R.id.home_module_grid))));

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private int settled;

    /** True after two seconds of running the looper, so images and pages can load. */
    private boolean settle() {
        return ++settled > 100;
    }
}
