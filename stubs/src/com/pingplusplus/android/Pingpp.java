// Stand-in for the Ping++ payment SDK: no payment is made; the activity gets "pay_result" back in onActivityResult.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 3841;

    /**
     * Unlike the real SDK, this opens no payment screen. A blank or null charge gives "fail" and
     * any other charge gives "cancel", always with RESULT_CANCELED, posted to onActivityResult on
     * the main thread.
     */
    public static void createPayment(final Activity activity, String charge) {
        final String result = charge == null || charge.trim().length() == 0 ? "fail" : "cancel";
        final Intent data = new Intent();
        data.putExtra("pay_result", result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
