/*
 * Runs the face-liveness step of an identity flow. On start it fetches a liveness license on a
 * background thread and posts the outcome to a main-thread handler, which shows either the start
 * button or a retry button. Tapping start checks the camera permission and then opens the liveness
 * activity for a result. A good result goes to a result controller, and the best image it returns
 * is Base64-encoded and combined with the user id and token and the earlier order id held by the
 * hosting activity; the request is then signed and posted. Acceptance opens the success screen and
 * closes the host, while any rejection, network failure or controller error goes back through the
 * permission check to rerun the capture.
 */
package com.seldanix.borrower.activity.rongocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldanix.BaseFragment;
import com.seldanix.R;
import com.seldanix.borrower.network.IOkHttpResult;
import com.seldanix.borrower.network.OKHttpUtils;
import com.seldanix.constants.ConstErrors;
import com.seldanix.dialogs.LoadingDialog;
import com.seldanix.dto.BaseHeader;
import com.seldanix.dto.request.RongLiveRequest;
import com.seldanix.dto.request.body.RongLiveRequestBody;
import com.seldanix.dto.response.RongLiveResponse;
import com.seldanix.dto.response.body.RongOcrIdcardResponseBody;
import com.seldanix.dto.sign.RongLiveSignParam;
import com.seldanix.utils.CommonUtils;
import com.seldanix.utils.bridge.params.NativeParamRongOcr;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenesslib.util.SharedUtil;

import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class RongOcrVedioFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;
    /**
     * Request code for the liveness activity; onActivityResult acts only when this code comes back
     * together with RESULT_OK.
     */
    private static final int PAGE_INTO_LIVENESS = 100;

    /**
     * Device id from ConUtil, set in init and passed to the license request, so init must run
     * before netWorkWarranty.
     */
    private String uuid;

    private View loading_layout_barbox;
    private LinearLayout barLinear;
    private TextView WarrantyText;
    private ProgressBar WarrantyBar;
    private Button againWarrantyBtn;
    private Button btn;

    private SharedUtil mSharedUtil;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_rongocr_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        netWorkWarranty();
    }

    /**
     * Looks up the views and wires the clicks. It needs getView() to be non-null, which is why it
     * runs from onActivityCreated, after onCreateView has inflated the layout.
     */
    private void init() {
        View view = getView();
        FragmentActivity activity = getActivity();
        mSharedUtil = new SharedUtil(activity);
        uuid = ConUtil.getUUIDString(activity);
        loading_layout_barbox = view.findViewById(R.id.loading_layout_barbox);
        barLinear = (LinearLayout) view.findViewById(R.id.loading_layout_barLinear);
        WarrantyText = (TextView) view.findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = (ProgressBar) view.findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = (Button) view.findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(this);
        btn = (Button) view.findViewById(R.id.loading_layout_livenessBtn);
        btn.setOnClickListener(this);
        view.findViewById(R.id.vbackbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Puts the screen into the progress state, with both buttons hidden and the bar box shown. It
     * then runs the license request on a new thread and reports back only through mHandler,
     * because the views must be changed on the main thread.
     */
    private void netWorkWarranty() {

        btn.setVisibility(View.GONE);
        barLinear.setVisibility(View.VISIBLE);
        loading_layout_barbox.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);

        WarrantyText.setText(R.string.meglive_auth_progress);
        WarrantyBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(getActivity());
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(getActivity());
                manager.registerLicenseManager(licenseManager);

                manager.takeLicenseFromNetwork(uuid);
                // A cached-license value above zero counts as success and sends message 1. Zero or
                // a negative value sends message 2, the failure state.
                if (licenseManager.checkCachedLicense() > 0) {
                    mHandler.sendEmptyMessage(1);

                } else {
                    mHandler.sendEmptyMessage(2);
                }

            }
        }).start();

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. Case 1
     * shows the liveness button and hides the progress box. Case 2 keeps the box visible with the
     * failure text and the retry button. Any other code is ignored.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    btn.setVisibility(View.VISIBLE);
                    barLinear.setVisibility(View.GONE);
                    loading_layout_barbox.setVisibility(View.GONE);
                    break;
                case 2:
                    againWarrantyBtn.setVisibility(View.VISIBLE);
                    WarrantyText.setText(R.string.meglive_auth_failed);
                    WarrantyBar.setVisibility(View.GONE);
                    loading_layout_barbox.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    public void onResume() {
        super.onResume();

    }

    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        // The start button leads to the permission check, while the retry button reruns the whole
        // license fetch from the progress state.
        int id = v.getId();
        if (id == R.id.loading_layout_livenessBtn) {
            requestCameraPerm();

        } else if (id == R.id.loading_layout_againWarrantyBtn) {
            netWorkWarranty();
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPerm() {
        if (Build.VERSION.SDK_INT >= 23) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                //没有权限，申请权限。
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        EXTERNAL_STORAGE_REQ_CAMERA_CODE);
            } else {
                //有权限，直接启动活体识别
                enterNextPage();
            }
        } else {
            //6.0以下，不需要动态申请权限
            enterNextPage();
        }
    }

    /**
     * 进入activity
     */
    private void enterNextPage() {
        Intent intent = new Intent(getActivity(), LivenessActivity.class);
        startActivityForResult(intent, PAGE_INTO_LIVENESS);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request code is handled. An empty results array, as from a cancelled
        // dialog, is treated as a denial: it shows a toast and does not launch the capture.
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ConUtil.showToast(getActivity(), "获取相机权限失败");
            } else {
                enterNextPage();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled capture, is ignored, which leaves the user on
        // this screen with the start button still visible.
        if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // The controller reads the liveness extras and calls back exactly one way:
            // uploadBestImageWithSuccess with the chosen frame, or retryWithError.
            new RongLiveResultController().init(getActivity(), extras, new RongLiveResultController.OnLiveResultHandler() {
                @Override
                public void uploadBestImageWithSuccess(byte[] bestImage) {
                    // The host is cast to RongOcrEntryActivity, which holds the parameters and the
                    // ID-card response from the earlier step. The null and finishing check stops
                    // the upload once the fragment has lost its activity.
                    RongOcrEntryActivity activity = (RongOcrEntryActivity) getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    NativeParamRongOcr nativeParamRongOcr = activity.getNativeParamRongOcr();
                    RongOcrIdcardResponseBody rongOcrIdcardResponseBody = activity.getRongOcrIdcardResponseBody();
                    // Either missing piece stops the upload with its own error toast, and no retry
                    // is started.
                    if (nativeParamRongOcr == null) {
                        CommonUtils.toast(ConstErrors.RONG_OCR_H5_LOST.getMsg());
                        return;
                    }
                    if (rongOcrIdcardResponseBody == null) {
                        CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_ORDERID_LOST.getMsg());
                        return;
                    }
                    RongLiveRequestBody rongLiveRequestBody = new RongLiveRequestBody();
                    // Base64 turns every 3 image bytes into 4 characters; for example, a
                    // 30000-byte image becomes a 40000-character string.
                    rongLiveRequestBody.livingPhoto = new String(Base64.encodeBase64(bestImage));
                    rongLiveRequestBody.userId = nativeParamRongOcr.userId;
                    rongLiveRequestBody.orderId = rongOcrIdcardResponseBody.orderId;

                    // The sign parameter copies the same three fields as the body, so the header
                    // signature covers exactly what is sent. The token travels only in the header.
                    RongLiveSignParam signParam = new RongLiveSignParam();
                    signParam.livingPhoto = rongLiveRequestBody.livingPhoto;
                    signParam.userId = rongLiveRequestBody.userId;
                    signParam.orderId = rongLiveRequestBody.orderId;
                    BaseHeader header = new BaseHeader();
                    header.sign = CommonUtils.sign(signParam);
                    header.token = nativeParamRongOcr.token;

                    RongLiveRequest rongLiveRequest = new RongLiveRequest();
                    rongLiveRequest.body = rongLiveRequestBody;

                    // The dialog is shown before the post and dismissed in both callbacks, which
                    // happens only while the activity is still alive.
                    final LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.show();
                    OKHttpUtils.postRongLiveVideoImage(header, rongLiveRequest, new IOkHttpResult() {
                        @Override
                        public void onSuccess(@Nullable String data) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            loadingDialog.dismiss();
                            // A response that parses to null is replaced by an empty response
                            // object, so the checks below treat it as a rejection instead of
                            // failing on null.
                            RongLiveResponse rongLiveResponse = OKHttpUtils.newGson().fromJson(data, RongLiveResponse.class);
                            if (rongLiveResponse == null) {
                                // An empty answer parses to null and counts as a rejection.
                                rongLiveResponse = new RongLiveResponse();
                            }
                            // Success needs two things: respCode equal to the SUCCESS code, and a
                            // result field of "1". For example, a success code with a result of
                            // "0" toasts respMsg and restarts the capture.
                            boolean success = false;
                            if (ConstErrors.SUCCESS.getCode().equals(rongLiveResponse.respCode)) {
                                if (rongLiveResponse.result != null && "1".equals(rongLiveResponse.result.result)) {
                                    success = true;
                                } else {
                                    CommonUtils.toast(rongLiveResponse.respMsg);
                                }
                            } else {
                                CommonUtils.toast(rongLiveResponse.respMsg);
                            }
                            if (success) {
                                getActivity().startActivity(new Intent(getActivity(), RongLiveResultSuccessActivity.class));
                                getActivity().finish();
                            } else {
                                // A rejection loops back through the permission check and reopens
                                // the liveness activity, so the user retries without pressing
                                // start again.
                                requestCameraPerm();
                            }
                        }

                        @Override
                        public void onFailure(@Nullable Response response) {
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            loadingDialog.dismiss();
                            CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                            // A network failure retries the same way as a rejection, after showing
                            // the generic network error.
                            requestCameraPerm();
                        }
                    });
                }

                @Override
                public void retryWithError() {
                    // A controller error also reruns the capture, but only while the activity is
                    // still alive.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    requestCameraPerm();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
