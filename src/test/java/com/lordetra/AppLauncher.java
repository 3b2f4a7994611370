package com.lordetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test): starts the backend stand-in, launches the manifest's launcher
 * activity under Robolectric, follows the pages that it opens, saves a screenshot of the page it
 * lands on to target/screenshot.png and prints that page's texts. See the README. The screen is
 * 1080 pixels wide, the width that the layouts are drawn for.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher extends AppTestCase {

    @Test
    public void launchApp() throws Exception {
        Activity page = launch();
        // Each started page may ask for another as it starts. The loop stops at the first page
        // that asks for none, so a page that keeps opening another would never end.
        while (shadowOf(app).peekNextStartedActivity() != null) {
            page = nextPage();
        }
        View screen = page.getWindow().getDecorView();
        // 1080 by 1920 is w360dp-h640dp at xxhdpi (360 × 3, 640 × 3). The decor view must be
        // measured and laid out before draw, or it draws at zero size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target directory must already exist,
        // or FileOutputStream throws.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] landed on " + page.getClass().getName());
        System.out.println("[app] screenshot: " + file.getAbsolutePath());
        for (String text : texts(screen)) {
            System.out.println("[app] " + text);
        }
    }
}
