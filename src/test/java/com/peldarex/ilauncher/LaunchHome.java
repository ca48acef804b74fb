package com.peldarex.ilauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): installs a handful of apps, starts the launcher, prints the dock's
 * and each page's labels and writes the window to target/home.png.
 *   mvn -q test -Dtest=LaunchHome
 * Not a test: surefire's default includes don't match its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHome {
    /**
     * Index 0 of the labels is the dock; index i after it is page i.
     */
    @Test
    public void start() throws Exception {
        HomeScreen.installApps();
        LauncherActivity launcher = HomeScreen.start().get();
        List<List<String>> places = HomeScreen.labels(launcher);
        for (int i = 0; i < places.size(); i++) {
            System.out.println((i == 0 ? "dock" : "page " + i) + ": " + places.get(i));
        }
        View root = launcher.getWindow().getDecorView();
        // Sized to the decor view; native graphics give the drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/home.png");
        // FileOutputStream fails when the folder is missing, so target is made first.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out.getAbsolutePath());
    }
}
