package com.seldanix.borrower.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.seldanix.constants.LydConstants;
import com.seldanix.dto.BaseHeader;
import com.seldanix.dto.request.RongLiveRequest;
import com.seldanix.dto.request.RongOcrIdcardRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON POSTs to the backend at LydConstants.SERVER_URL. The header (sign and token) goes in the
 * request's "header" field beside its "body".
 */
public class OKHttpUtils {
    public static final String PATH_APP_INIT = "/app/init";
    public static final String PATH_RONG_OCR_IDCARD = "/rong/ocr/idcard";
    public static final String PATH_RONG_LIVE = "/rong/live";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static Gson newGson() {
        return new Gson();
    }

    public static void postAppInit(IOkHttpResult result) {
        post(PATH_APP_INIT, new Object(), result);
    }

    public static void postRongOcrIDcardImage(BaseHeader header, RongOcrIdcardRequest request, IOkHttpResult result) {
        request.header = header;
        post(PATH_RONG_OCR_IDCARD, request, result);
    }

    public static void postRongLiveVideoImage(BaseHeader header, RongLiveRequest request, IOkHttpResult result) {
        request.header = header;
        post(PATH_RONG_LIVE, request, result);
    }

    private static void post(String path, Object request, final IOkHttpResult result) {
        Request httpRequest = new Request.Builder()
                .url(LydConstants.SERVER_URL + path)
                .post(RequestBody.create(JSON, newGson().toJson(request)))
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(result, null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    deliver(result, response.body().string(), null);
                } else {
                    response.close();
                    deliver(result, null, response);
                }
            }
        });
    }

    private static void deliver(final IOkHttpResult result, final String json, final Response failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    result.onSuccess(json);
                } else {
                    result.onFailure(failure);
                }
            }
        });
    }
}
