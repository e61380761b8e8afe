/*
 * Hosts the steps of an OCR and liveness flow as fragments swapped in the vframe container: text,
 * ID card and video. onCreate turns the KEY_RONG_OCR_LIVE extra into a NativeParamRongOcr and then
 * shows the text fragment. The static replace methods let any code holding an Activity switch
 * steps. The getters and setters keep the OCR object and the ID card response on the activity, so
 * they survive those swaps.
 */
package com.seldanix.borrower.activity.rongocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.seldanix.BaseActivity;
import com.seldanix.R;
import com.seldanix.borrower.model.OcrObject;
import com.seldanix.dto.response.body.RongOcrIdcardResponseBody;
import com.seldanix.utils.bridge.params.NativeParamGeoLocation;
import com.seldanix.utils.bridge.params.NativeParamRongOcr;
import com.seldanix.utils.bridge.params.NativeParamUploadPhoneBook;

import java.io.Serializable;

public class RongOcrEntryActivity extends BaseActivity{

    /**
     * These are the fragment tags used with each replace. Each replace discards the previous
     * fragment and creates a fresh one.
     */
    static final String FRAGMENT_TEXT = "FRAGMENT_TEXT";
    static final String FRAGMENT_VIDEO = "FRAGMENT_VIDEO";
    static final String FRAGMENT_IDCARD = "FRAGMENT_IDCARD";

    private OcrObject ocrObject = null;
    public void setOcrObject(OcrObject ocrObject) {
        this.ocrObject = ocrObject;
    }
    public OcrObject getOcrObject() {
        return ocrObject;
    }

    /**
     * Stays null when the extra is missing or is of none of the three accepted types.
     */
    private NativeParamRongOcr nativeParamRongOcr = null;
    public NativeParamRongOcr getNativeParamRongOcr() {
        return nativeParamRongOcr;
    }

    private RongOcrIdcardResponseBody rongOcrIdcardResponseBody;

    public void setRongOcrIdcardResponseBody(RongOcrIdcardResponseBody rongOcrIdcardResponseBody) {
        this.rongOcrIdcardResponseBody = rongOcrIdcardResponseBody;
    }

    public RongOcrIdcardResponseBody getRongOcrIdcardResponseBody() {
        return rongOcrIdcardResponseBody;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rongocr);
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("KEY_RONG_OCR_LIVE")){
            // Three payload types are accepted. A NativeParamRongOcr is used as is. A geolocation
            // or phone-book parameter contributes only its mobno, token and userId, which are
            // copied into a new NativeParamRongOcr, so any other fields it has are dropped.
            Serializable serializable = intent.getSerializableExtra("KEY_RONG_OCR_LIVE");
            if(serializable != null){
                if(serializable instanceof NativeParamRongOcr){
                    nativeParamRongOcr = (NativeParamRongOcr)serializable;
                }
                if(serializable instanceof NativeParamGeoLocation){
                    NativeParamGeoLocation geoLocation = (NativeParamGeoLocation)serializable;
                    NativeParamRongOcr rongOcr = new NativeParamRongOcr();
                    rongOcr.mobno = geoLocation.mobno;
                    rongOcr.token = geoLocation.token;
                    rongOcr.userId = geoLocation.userId;
                    nativeParamRongOcr = rongOcr;
                }
                if(serializable instanceof NativeParamUploadPhoneBook){
                    NativeParamUploadPhoneBook uploadPhoneBook = (NativeParamUploadPhoneBook)serializable;
                    NativeParamRongOcr rongOcr = new NativeParamRongOcr();
                    rongOcr.mobno = uploadPhoneBook.mobno;
                    rongOcr.token = uploadPhoneBook.token;
                    rongOcr.userId = uploadPhoneBook.userId;
                    nativeParamRongOcr = rongOcr;
                }
            }
        }

        // Runs on every onCreate, including recreation, so the flow always restarts at the text
        // step.
        RongOcrEntryActivity.replaceOcrTextFragment(this);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
    }

    /**
     * The instanceof guard makes each of these methods a no-op for any other activity, so callers
     * can pass their host without checking its type.
     */
    public static void replaceOcrTextFragment(Activity activity){
        if(!(activity instanceof RongOcrEntryActivity)){
            return;
        }

        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity)activity;
        rongOcrEntryActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vframe, new RongOcrTextFragment(), FRAGMENT_TEXT)
                .commit();

    }

    public static void replaceOcrIDcardFragment(Activity activity){
        if(!(activity instanceof RongOcrEntryActivity)){
            return;
        }

        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity)activity;
        rongOcrEntryActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vframe, new RongOcrIDcardFragment(), FRAGMENT_IDCARD)
                .commit();
    }

    /**
     * Commits are not immediate: the new fragment is attached when the transaction runs on the
     * main thread's queue.
     */
    public static void replaceOcrVedioFragment(Activity activity){
        if(!(activity instanceof RongOcrEntryActivity)){
            return;
        }

        RongOcrEntryActivity rongOcrEntryActivity = (RongOcrEntryActivity)activity;
        rongOcrEntryActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.vframe, new RongOcrVedioFragment(), FRAGMENT_VIDEO)
                .commit();
    }

}
