/*
 * Walks the app from its launcher screen through up to eight screens in one Robolectric test, with
 * ApiServer answering its requests through the proxy. Each pass builds the activity named by the
 * current intent and lets its work settle. It then prints that screen's visible text, saves a PNG
 * of it, and takes the next activity the screen started as the following intent. The run ends when
 * a screen starts nothing or after the eighth screen. The server is stopped in the finally block,
 * so a screen that throws still frees the proxy.
 */
package com.eltevik.club.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevik.club.client.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app here: starts the API stand-in, points the app at it by the proxy setting, launches the
 * launcher activity and follows the activities the app starts, printing each screen's text and
 * writing a screenshot to target/run/. Surefire leaves it out of `mvn test`; README names its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Started before any activity exists, so the splash screen's first requests already reach
        // it.
        ApiServer api = ApiServer.startProxy();
        try {
            // The path is relative to the working directory; mkdirs leaves an existing directory
            // as it is.
            File dir = new File("target/run");
            dir.mkdirs();
            // The same intent a launcher sends, so SplashActivity sees ACTION_MAIN with the
            // launcher category.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
            // n numbers the output and caps the run at eight screens, so an app that keeps
            // starting activities still ends the test.
            for (int n = 1; intent != null && n <= 8; n++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity a = Robolectric.buildActivity(cls, intent).setup().get();
                // Real time passes for the app's request threads, then idle runs the callbacks
                // they posted to the main looper.
                Thread.sleep(1500);
                shadowOf(Looper.getMainLooper()).idle();
                View root = a.getWindow().getDecorView();
                StringBuilder text = new StringBuilder();
                collect(root, text);
                System.out.println("== " + n + " " + cls.getSimpleName() + "\n" + text);
                // createBitmap refuses a zero width or height, so a decor view still at 0×0 yields
                // a 1×1 image.
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                // For example, n = 2 with MainActivity gives 02-MainActivity.png; the zero padding
                // keeps the files in run order.
                File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
                FileOutputStream out = new FileOutputStream(png);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                System.out.println("   screenshot: " + png.getPath());
                // Moves the looper clock two seconds ahead, so delayed posts such as a splash
                // timer fire and start the next screen.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Null when the screen started nothing, which ends the loop.
                intent = shadowOf(a).getNextStartedActivity();
            }
        } finally {
            api.stopProxy();
        }
    }

    /**
     * Depth first; a hidden view is skipped with its whole subtree, and each non-empty TextView,
     * buttons included, adds one indented line.
     */
    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("   ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
