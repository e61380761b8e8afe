/*
 * Stand-in for the Megvii ID-card SDK's Util (outside code that no registry serves).
 */
package com.megvii.idcardlib.util;

import android.content.Context;
import android.widget.Toast;

public class Util {
    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
