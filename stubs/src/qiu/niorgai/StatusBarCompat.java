// Stand-in for StatusBarCompat (qiu.niorgai): colours the window's status bar.
package qiu.niorgai;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor, int alpha) {
        // This stub does nothing below Lollipop, unlike the library, which also tints KitKat
        // status bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        float a = 1 - alpha / 255f;
        int color = Color.argb(255, (int) (Color.red(statusColor) * a + 0.5), (int) (Color.green(statusColor) * a + 0.5),
                (int) (Color.blue(statusColor) * a + 0.5));
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
