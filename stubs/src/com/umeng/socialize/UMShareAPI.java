// Stand-in for umeng social share: the share API entry; it keeps the app context, results need no handling.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.ContextUtil;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        ContextUtil.setContext(context.getApplicationContext());
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Empty here, unlike the real API, which routes results to share handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
