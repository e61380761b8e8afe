/*
 * Hands payment URLs that use the alipays scheme to whichever installed app handles them, and
 * shows a toast when none can.
 */
package com.seldanix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppOpenHelper {
    public static boolean isAlipayUrl(String str) {
        if (str == null) {
            return false;
        }
        if (str.startsWith("alipays")) {
            return true;
        }
        return false;
    }

    public static void openAlipay(Context ctx, String url) {
        if (isAlipayUrl(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because ctx may be a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            } catch (Exception ex) {
                CommonUtils.toast("无法打开支付宝，请先安装");
            }
        }
    }
}
