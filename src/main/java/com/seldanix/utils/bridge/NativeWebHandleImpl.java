/*
 * Bridges page JavaScript to native code. createWebView picks a WebView class by API level, and
 * installHybridHandler uses the same cutoff to enable JavaScript and register a handler under
 * NATIVE_HANDLER. The page then calls send with a handler id and a JSON string. send maps the id
 * to a MessageType and a parameter class, parses the JSON with Gson and passes both to the
 * protected send overload.
 */
package com.seldanix.utils.bridge;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.seldanix.borrower.model.message.MessageType;
import com.seldanix.utils.LogUtil;
import com.seldanix.utils.bridge.params.NativeBaseParam;
import com.seldanix.utils.bridge.params.NativeParamCropImage;
import com.seldanix.utils.bridge.params.NativeParamGeoLocation;
import com.seldanix.utils.bridge.params.NativeParamRong360;
import com.seldanix.utils.bridge.params.NativeParamRongOcr;
import com.seldanix.utils.bridge.params.NativeParamUploadPhoneBook;
import com.tencent.smtt.sdk.WebView;

public class NativeWebHandleImpl implements INativeWebHandle {
    public static View createWebView(Activity activity) {
        // Below API 19 the com.tencent.smtt.sdk WebView is used; from 19 on, the platform one.
        if (Build.VERSION.SDK_INT < 19) {
            return new WebView(activity);
        }
        return new android.webkit.WebView(activity);
    }

    public static void installHybridHandler(View webView, INativeWebHandle handler) {
        if (webView == null) {
            return;
        }
        // A view whose type does not match the branch for this API level is skipped without error,
        // so views should come from createWebView.
        if (Build.VERSION.SDK_INT < 19) {
            if (webView instanceof WebView) {
                installWebViewHandler((WebView)webView, handler);
            }
        } else {
            if (webView instanceof android.webkit.WebView) {
                installNativeWebViewHandler((android.webkit.WebView) webView, handler);
            }
        }
    }

    public static void installWebViewHandler(WebView webView, INativeWebHandle jsCallFunc) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the handler as a global object under the NATIVE_HANDLER name.
        webView.addJavascriptInterface(jsCallFunc, NativeWebHandlerId.NATIVE_HANDLER);
    }

    public static void installNativeWebViewHandler(android.webkit.WebView webView,
                                                   INativeWebHandle jsCallFunc) {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsCallFunc, NativeWebHandlerId.NATIVE_HANDLER);
    }

    @JavascriptInterface
    @Keep
    @Override
    public void send(String handlerId, String requestStr) {
        NativeBaseParam ret = null;
        Gson gson = new Gson();
        LogUtil.println("NativeWebHandleImpl send handlerId is " + handlerId + ",json is " + requestStr);

        // A null handlerId throws NullPointerException from the string switch, and an unknown id
        // matches no case and is ignored.
        switch (handlerId) {
            case NativeWebHandlerId.HANDLER_ID_0_UPLOAD_PHONEBOOK:
                MessageType eventId = MessageType.MT_UPLOAD_PHONEBOOK;
                // A null requestStr makes Gson return null, so the overload can receive null
                // params; malformed JSON throws JsonSyntaxException back to the caller.
                ret = gson.fromJson(requestStr, NativeParamUploadPhoneBook.class);
                send(handlerId, eventId, ret);
                break;
            case NativeWebHandlerId.HANDLER_ID_1_CROP_IMAGE:
                eventId = MessageType.MT_CROP_IMAGE;
                ret = gson.fromJson(requestStr, NativeParamCropImage.class);
                send(handlerId, eventId, ret);
                break;
            case NativeWebHandlerId.HANDLER_ID_2_GEO_LOCATION:
                eventId = MessageType.MT_GEO_LOCATION;
                ret = gson.fromJson(requestStr, NativeParamGeoLocation.class);
                send(handlerId, eventId, ret);
                break;
            case NativeWebHandlerId.HANDLER_ID_3_RONG360:
                eventId = MessageType.MT_OPERATOR_RONG360;
                ret = gson.fromJson(requestStr, NativeParamRong360.class);
                send(handlerId, eventId, ret);
                break;
            case NativeWebHandlerId.HANDLER_ID_4_OCR:
                eventId = MessageType.MT_RONG_OCR;
                ret = gson.fromJson(requestStr, NativeParamRongOcr.class);
                send(handlerId, eventId, ret);
                break;
        }
    }

    /**
     * Receives each parsed request; its body is empty here, so nothing happens unless a subclass
     * overrides it.
     */
    protected void send(String handlerId, MessageType event, NativeBaseParam ret) {

    }
}
