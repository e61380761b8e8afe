/*
 * Shared helpers for setting up and tearing down both WebView kinds the app uses, the
 * com.tencent.smtt.sdk one and the platform one, plus view snapshots, toasts, request signing and
 * reading the app label. Toast and app name both use LydApplication.me() as their context, so they
 * need no Activity but do need the application to be running.
 */
package com.seldanix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.seldanix.LydApplication;
import com.seldanix.utils.md5.Md5Signer;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class CommonUtils {
    public static void uninstallWebView(View source) {
        if (source == null) {
            return;
        }
        try {
            // The view leaves its parent before it is destroyed, so the layout no longer holds it.
            if (source.getParent() != null) {
                ((ViewGroup) source.getParent()).removeView(source);
            }

            // clearCache(true) also drops cached disk files before destroy releases the view's
            // resources.
            if (source instanceof WebView) {
                ((WebView) source).clearCache(true);
                ((WebView) source).destroy();
            }
            if (source instanceof android.webkit.WebView) {
                ((android.webkit.WebView) source).clearCache(true);
                ((android.webkit.WebView) source).destroy();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 是否可以打开JS窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // 是否显示放大缩小按钮
        webSettings.setDisplayZoomControls(false);
        // 是否支持捏合缩放
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, so pages are never served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginsEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Mixed-content blocking exists only from API 21; on older releases this step is skipped
        // and the platform default applies.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setLoadsImagesAutomatically(true); // 显示图片
    }

    public static void configureNativeWebView(android.webkit.WebView webView) {
        if (webView == null) {
            return;
        }
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 是否可以打开JS窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // 是否显示放大缩小按钮
        webSettings.setDisplayZoomControls(false);
        // 是否支持捏合缩放
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Remote debugging is on only for debuggable builds, and this static switch covers every
        // platform WebView in the process, not just this one.
        if (Build.VERSION.SDK_INT >= 19) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(
                    (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        webSettings.setLoadsImagesAutomatically(true); // 显示图片
    }

    /**
     * Returns the view's own drawing cache rather than a copy and leaves caching enabled
     * afterwards; a view that has not been laid out can yield null.
     */
    public static Bitmap cropImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 弹出提示
     */
    public static void toast(String msg) {
        if (msg == null) {
            return;
        }
        // Throwable is caught because Toast fails on a thread without a Looper; the error is only
        // printed and no toast appears.
        try {
            Toast.makeText(LydApplication.me(), msg, Toast.LENGTH_SHORT).show();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Strings go to makeMd5SignWords and any other object, including null, goes to makeMd5Sign,
     * both with the same literal first argument.
     */
    public static String sign(Object obj) {
        if (obj instanceof String) {
            return Md5Signer.makeMd5SignWords("key", obj.toString());
        }
        return Md5Signer.makeMd5Sign("key", obj);
    }

    public static String getAppName() {
        try {
            Context ctx = LydApplication.me();
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // An app whose label is a literal string has labelRes 0, so getString throws and the
            // method falls back to 'app'.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return ctx.getResources().getString(labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "app";
    }
}
