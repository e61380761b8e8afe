/*
 * Stand-in for the Megvii liveness SDK's ConUtil (outside code that no registry serves).
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.widget.Toast;

import java.util.UUID;

public class ConUtil {
    /** This install's id: made once, then kept in SharedUtil's preferences. */
    public static String getUUIDString(Context context) {
        SharedUtil sharedUtil = new SharedUtil(context);
        String uuid = sharedUtil.preferences.getString("key_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sharedUtil.preferences.edit().putString("key_uuid", uuid).apply();
        }
        return uuid;
    }

    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
