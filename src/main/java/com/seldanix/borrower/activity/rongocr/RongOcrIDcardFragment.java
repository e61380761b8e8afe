/*
 * Lets the user capture the front and back of an identity card with a scanning activity, then
 * uploads both images together with the name and identity number stored on the host activity.
 * Tapping either side opens a tutorial dialog, whose confirm button requests camera permission and
 * then starts the scanner. The side being scanned is kept in mSide so that the permission callback
 * and the scan result fill the right slot. The commit button stays disabled until both byte arrays
 * are set. The server answer decides whether the host moves on to the video step or back to text
 * entry.
 */
package com.seldanix.borrower.activity.rongocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.seldanix.BaseFragment;
import com.seldanix.R;
import com.seldanix.borrower.model.OcrObject;
import com.seldanix.borrower.network.IOkHttpResult;
import com.seldanix.borrower.network.OKHttpUtils;
import com.seldanix.constants.ConstErrors;
import com.seldanix.dialogs.LoadingDialog;
import com.seldanix.dialogs.RongOcrTutoriseDialog;
import com.seldanix.dto.BaseHeader;
import com.seldanix.dto.request.RongOcrIdcardRequest;
import com.seldanix.dto.request.body.RongOcrIdcardRequestBody;
import com.seldanix.dto.response.RongOcrIdcardResponse;
import com.seldanix.dto.response.body.RongOcrIdcardResponseBody;
import com.seldanix.dto.sign.RongOcrIdcardSignParam;
import com.seldanix.utils.CommonUtils;
import com.seldanix.utils.bridge.params.NativeParamRongOcr;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardlib.util.Util;

import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class RongOcrIDcardFragment extends BaseFragment implements View.OnClickListener {

    ImageView viconbackadder;
    ImageView viconfrontadder;
    ImageView viconfront;
    ImageView viconback;
    Button vcommit;

    public static final int SIDE_FRONT = 0;
    public static final int SIDE_BACK = 1;
    /**
     * Side whose scan is in progress. It is stored before permission is requested because
     * onRequestPermissionsResult gets only the request code, not the side.
     */
    int mSide = SIDE_FRONT;
    /**
     * Raw scanner bytes for each side, null until that side is scanned. Both must be non-null for
     * the commit button to enable and for uploadOcrImage to get past its checks.
     */
    byte[] frontImage = null;
    byte[] backImage = null;
    /**
     * Request code matched in onActivityResult to recognise the scanner's answer.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    /**
     * Request code matched in onRequestPermissionsResult for the camera permission.
     */
    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_rongocr_idcard,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because init reads the views through getView(),
        // which is only set once onCreateView has returned.
        init();
    }

    private void init() {
        View view = getView();
        viconbackadder = (ImageView) view.findViewById(R.id.viconbackadder);
        viconfrontadder = (ImageView) view.findViewById(R.id.viconfrontadder);
        viconfront = (ImageView) view.findViewById(R.id.viconfront);
        viconback = (ImageView) view.findViewById(R.id.viconback);
        vcommit = (Button) view.findViewById(R.id.vcommit);
        viconbackadder.setOnClickListener(this);
        viconfrontadder.setOnClickListener(this);
        viconback.setOnClickListener(this);
        viconfront.setOnClickListener(this);
        vcommit.setOnClickListener(this);
        // Sets the initial disabled state, since both images start null.
        showCommitButton();

        View header = view.findViewById(R.id.vheader);
        // The header back box returns the host to the text fragment. The cast requires the host to
        // be a RongOcrEntryActivity.
        header.findViewById(R.id.vbackbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RongOcrEntryActivity)getActivity()).replaceOcrTextFragment(getActivity());
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Refreshed on every click. The images themselves only change in onActivityResult, which
        // refreshes the button again.
        showCommitButton();
        switch (v.getId()) {
            // The adder icon and the preview of the same side open the same dialog, so a scanned
            // side can be rescanned by tapping its preview.
            case R.id.viconbackadder:
                showBackDialog();
                break;
            case R.id.viconfrontadder:
                showFrontDialog();
                break;
            case R.id.viconback:
                showBackDialog();
                break;
            case R.id.viconfront:
                showFrontDialog();
                break;
            case R.id.vcommit:
                uploadOcrImage();
                break;
            default:
                break;
        }
    }

    private void showFrontDialog() {
        RongOcrTutoriseDialog dialog = new RongOcrTutoriseDialog(getActivity());
        dialog.useIconFront();
        dialog.show();
        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request or scanner start is posted to the view's queue with a 10
                // ms delay instead of running directly inside the dialog's click handler.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraPerm(SIDE_FRONT);
                    }
                }, 10);
            }
        });
    }

    private void showBackDialog() {
        RongOcrTutoriseDialog dialog = new RongOcrTutoriseDialog(getActivity());
        dialog.useIconBack();
        dialog.show();
        dialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestCameraPerm(SIDE_BACK);
                    }
                }, 10);
            }
        });
    }

    private void showCommitButton() {
        // If either image is missing, the button is disabled with the upload prompt. With both
        // present, it is enabled and relabelled as the next step.
        if (frontImage == null || backImage == null) {
            vcommit.setEnabled(false);
            vcommit.setBackgroundResource(R.drawable.btn_ocr_disable);
            vcommit.setText("请上传身份证");
        } else {
            vcommit.setEnabled(true);
            vcommit.setBackgroundResource(R.drawable.btn_ocr_enable);
            vcommit.setText("下一步");
        }
    }

    private void uploadOcrImage() {
        // The host is needed both for its stored data and for the loading dialog, so nothing is
        // sent once it is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        RongOcrEntryActivity activity = (RongOcrEntryActivity) getActivity();
        final NativeParamRongOcr nativeParamRongOcr = activity.getNativeParamRongOcr();
        OcrObject ocrObject = activity.getOcrObject();

        // Images are checked first, then the name and number from the text step, then the
        // parameters carrying the user id and token. Each failure shows its own message and stops.
        if (frontImage==null){
            CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_FRONT_LOST.getMsg());
            return;
        }

        if (backImage==null){
            CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_BACK_LOST.getMsg());
            return;
        }

        if (ocrObject == null) {
            CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_LOST.getMsg());
            return;
        }

        if (nativeParamRongOcr == null) {
            CommonUtils.toast(ConstErrors.RONG_OCR_H5_LOST.getMsg());
            return;
        }

        RongOcrIdcardRequestBody body = new RongOcrIdcardRequestBody();
        // Both images are sent as Base64 text. encodeBase64 with one argument inserts no line
        // breaks.
        body.idBack = new String(Base64.encodeBase64(backImage));
        body.idFront = new String(Base64.encodeBase64(frontImage));
        body.idNo = ocrObject.identity;
        body.name = ocrObject.name;
        body.userId = nativeParamRongOcr.userId;

        // The sign object mirrors the body field by field, and the header signature is computed
        // from it, so the two must be kept in step whenever a body field changes.
        RongOcrIdcardSignParam bodyParam = new RongOcrIdcardSignParam();
        bodyParam.idBack = body.idBack;
        bodyParam.idFront = body.idFront;
        bodyParam.idNo = body.idNo;
        bodyParam.name = body.name;
        bodyParam.userId = body.userId;

        BaseHeader header = new BaseHeader();
        header.sign = CommonUtils.sign(bodyParam);
        header.token = nativeParamRongOcr.token;

        // Only the body goes into the request wrapper. The signature and token travel separately
        // in the header.
        RongOcrIdcardRequest postParam = new RongOcrIdcardRequest();
        postParam.body = body;

        // Shown before the post and dismissed in whichever callback runs, after its host check.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        OKHttpUtils.postRongOcrIDcardImage(header, postParam, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String json) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                loadingDialog.dismiss();

                // The JSON is parsed with the shared Gson from OKHttpUtils.
                RongOcrIdcardResponse response = OKHttpUtils.newGson().fromJson(json, RongOcrIdcardResponse.class);
                boolean isIdcardSuccess = false;
                // Success needs both the top-level success code and a result of "1" in the body. A
                // body message, when present, is shown in preference to the generic error. An empty
                // answer parses to null and takes the generic error.
                if (response != null && ConstErrors.SUCCESS.getCode().equals(response.respCode)) {
                    RongOcrIdcardResponseBody body = response.result;
                    if (body != null && "1".equals(body.result)) {
                        isIdcardSuccess = true;
                    } else {
                        if (body != null && body.msg != null) {
                            CommonUtils.toast(body.msg);
                        } else {
                            CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_ERROR.getMsg());
                        }
                    }
                } else {
                    CommonUtils.toast(ConstErrors.RONG_OCR_IDCARD_ERROR.getMsg());
                }

                // On success the response body is stored on the activity before switching to the
                // video fragment. Any other outcome goes back to the text fragment. For example, a
                // success respCode with result "0" and a msg shows that msg and returns to text
                // entry.
                if (isIdcardSuccess) {
                    ((RongOcrEntryActivity) getActivity()).setRongOcrIdcardResponseBody(response.result);
                    RongOcrEntryActivity.replaceOcrVedioFragment(getActivity());
                } else {
                    RongOcrEntryActivity.replaceOcrTextFragment(getActivity());
                }

            }

            @Override
            public void onFailure(@Nullable Response response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();
                // A network failure leaves this fragment in place with both images kept, so the
                // user can press commit again.
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }
        });

    }


    private void requestCameraPerm(int side) {
        // Runtime permission checks exist from API 23. Below that, the scanner is started
        // directly.
        mSide = side;
        if (Build.VERSION.SDK_INT >= 23) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used so that the answer arrives in this
                // fragment's onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        EXTERNAL_STORAGE_REQ_CAMERA_CODE);
            } else {
                enterNextPage(side);
            }
        } else {
            enterNextPage(side);
        }
    }

    private void enterNextPage(int side) {
        Intent in = new Intent(getActivity(), IDCardScanActivity.class);
        // The scanner reads the side under "side", using the same 0/1 values as SIDE_FRONT and
        // SIDE_BACK.
        in.putExtra("side", side);
        in.putExtra("isvertical", false);
        startActivityForResult(in, INTO_IDCARDSCAN_PAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            // an interrupted request delivers no results and counts as denied
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // A denial only shows a toast, and the side stays unscanned.
                Util.showToast(getActivity(), "获取相机权限失败");
            } else {
                // The side comes from mSide, saved in requestCameraPerm before the request.
                enterNextPage(mSide);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves any earlier image and preview untouched.
        if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {
            // The bytes under "idcardImg" are decoded only for the preview. The raw bytes are what
            // get uploaded.
            byte[] image = data.getByteArrayExtra("idcardImg");
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0,
                    image.length);
            // 显示身份证人像
            if (mSide == SIDE_FRONT) {
                // Rescanning a side replaces both its bytes and its preview.
                frontImage = image;
                viconfront.setImageBitmap(bitmap);
                viconfrontadder.setVisibility(View.GONE);
                showCommitButton();
            } else if (mSide == SIDE_BACK) {
                backImage = image;
                viconback.setImageBitmap(bitmap);
                viconbackadder.setVisibility(View.GONE);
                showCommitButton();
            }
        }
    }
}
