/*
 * Stand-in for the Megvii liveness SDK's SharedUtil (outside code that no registry serves): the
 * SDK's own preferences.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {
    final SharedPreferences preferences;

    public SharedUtil(Context context) {
        preferences = context.getSharedPreferences("megvii_liveness", Context.MODE_PRIVATE);
    }
}
