/*
 * Reads the result bundle of a liveness session and reports it through one OnLiveResultHandler
 * callback, chosen in init. init parses the bundle's result JSON and compares its result field
 * with the verify_success string. On a match it pulls image_best from the serialized images map,
 * and a non-empty best image means success while everything else means retry. imageVerify is
 * independent of init: it builds a multipart form from fixed fields, the delta string and every
 * entry of the images map, posts it asynchronously, and logs and parses the reply.
 */
package com.seldanix.borrower.activity.rongocr;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.seldanix.R;
import com.seldanix.constants.LydConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a liveness session result into one callback: success with the best image, or failure so
 * the caller can retry. imageVerify posts images to the face-verify service at
 * LydConstants.FACE_VERIFY_URL.
 */
public class RongLiveResultController {

    /**
     * Set by init and read only within that call, to reach string resources.
     */
    Activity context = null;

    /**
     * 传出会话结果
     */
    public interface OnLiveResultHandler {
        /**
         * 成功
         * @param bestImage
         */
        void uploadBestImageWithSuccess(byte[] bestImage);

        /**
         * 失败、重试
         */
        void retryWithError();
    }

    /**
     * May be null, in which case both dispatch methods drop the outcome silently.
     */
    OnLiveResultHandler resultHandler;

    public void init(Activity context, Bundle bundle, OnLiveResultHandler resultHandler) {
        this.context = context;
        this.resultHandler = resultHandler;

       // The result string must be JSON with a result field; if it is missing or cannot be parsed,
       // the catch leaves success false.
       final String result = bundle.getString("result");
        byte[] image_best = null;
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            Resources resources = context.getResources();
            success = jsonObject.getString("result").equals(resources.getString(R.string.verify_success));
            if (success) {
                // If the bundle has no images map, images is null and containsKey throws. The
                // catch then leaves success true but image_best null, so the check below still
                // dispatches failure.
                Map<String, byte[]> images = (Map<String, byte[]>) bundle.getSerializable("images");
                if (images.containsKey("image_best")) {
                    image_best = images.get("image_best");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success needs all three: a matching result string, a best image that is present, and at
        // least one byte. For example, a matching result with a zero-length image_best array still
        // leads to retryWithError.
        if(success && image_best != null && image_best.length > 0){
            dispatchLiveSuccess(image_best);
        }else{
            dispatchLiveFailure();
        }

    }

    public void imageVerify(Map<String, byte[]> images, String delta) {

        RequestParams params = new RequestParams();
        params.put("name", "身份证姓名");
        params.put("idcard", "身份证号码");
        try {
            params.put("image_ref1", new FileInputStream(new File("image_idcard")));
        } catch (Exception e) {
        }
        params.put("delta", delta);
        params.put("api_key", "API_KEY");
        params.put("api_secret", "API_SECRET");

        // set comparison type
        params.put("comparison_type", "1");
        params.put("face_image_type", "meglive");
        // Each image is sent as a stream part named after its map key, so the keys become the form
        // field names.
        for (Map.Entry<String, byte[]> entry : images.entrySet()) {
            params.put(entry.getKey(), new ByteArrayInputStream(entry.getValue()));
        }

        // The post returns at once; the handler below runs later, and nothing from it reaches
        // resultHandler.
        AsyncHttpClient client = new AsyncHttpClient();
        // send request
        client.post(LydConstants.FACE_VERIFY_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int rcode, Header[] headers,
                                          byte[] response) {
                        // The response bytes are decoded with the platform default charset.
                        String result = new String(response);
                        Log.i("result", "verify成功：" + result);

                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // A reply carrying an error key skips all parsing. Otherwise
                            // result_faceid and face_genuineness are required, and a missing one
                            // throws JSONException, which is caught below.
                            if (!jsonObject.has("error")) {
                                double confidence = jsonObject
                                        .getJSONObject("result_faceid")
                                        .getDouble("confidence");
                                JSONObject thresholds = jsonObject
                                        .getJSONObject("result_faceid")
                                        .getJSONObject("thresholds");
                                double confidence_e3 = thresholds
                                        .getDouble("1e-3");
                                double confidence_e4 = thresholds
                                        .getDouble("1e-4");
                                double confidence_e5 = thresholds
                                        .getDouble("1e-5");

                                // The result_ref1 block is read in its own try so that a reply
                                // without it still goes on to the face_genuineness fields.
                                try {
                                    double confidence_idreal = jsonObject
                                            .getJSONObject("result_ref1")
                                            .getDouble("confidence");
                                    double confidence_idreal_e3 = jsonObject
                                            .getJSONObject("result_ref1")
                                            .getJSONObject("thresholds")
                                            .getDouble("1e-3");
                                    double confidence_idreal_e4 = jsonObject
                                            .getJSONObject("result_ref1")
                                            .getJSONObject("thresholds")
                                            .getDouble("1e-4");
                                    double confidence_idreal_e5 = jsonObject
                                            .getJSONObject("result_ref1")
                                            .getJSONObject("thresholds")
                                            .getDouble("1e-5");
                                } catch (Exception e) {
                                }

                                //活体检测
                                JSONObject genuinessObject = jsonObject
                                        .getJSONObject("face_genuineness");
                                double mask_confidence = genuinessObject
                                        .getDouble("mask_confidence");
                                double mask_threshold = genuinessObject
                                        .getDouble("mask_threshold");
                                double screen_replay_confidence = genuinessObject
                                        .getDouble("screen_replay_confidence");
                                double screen_replay_threshold = genuinessObject
                                        .getDouble("screen_replay_threshold");
                                double synthetic_face_confidence = genuinessObject
                                        .getDouble("synthetic_face_confidence");
                                double synthetic_face_threshold = genuinessObject
                                        .getDouble("synthetic_face_threshold");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int rcode, Header[] headers,
                                          byte[] response, Throwable throwable) {
                        // Failures are only logged, and the caller is not told.
                        Log.i("result", "verify失败");
                    }
                });
    }

    /**
     * Both dispatchers forward to the handler only when one was given.
     */
    private void dispatchLiveSuccess(byte[] bestImage){
        if(resultHandler != null){
            resultHandler.uploadBestImageWithSuccess(bestImage);
        }
    }

    private void dispatchLiveFailure(){
        if(resultHandler != null){
            resultHandler.retryWithError();
        }
    }
}
