/*
 * Collects a name and identity number for the card flow, and shows the form only after a license
 * for the card quality library has been fetched over the network. onActivityCreated pre-fills the
 * fields from the host's stored OcrObject, then network() shows a progress view and runs the fetch
 * on a new thread. The result is posted to the UI thread, which either reveals the form or offers
 * a retry. Commit validates both fields, stores a new OcrObject on the host and switches it to the
 * image capture fragment.
 */
package com.seldanix.borrower.activity.rongocr;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldanix.BaseFragment;
import com.seldanix.R;
import com.seldanix.borrower.model.OcrObject;
import com.seldanix.utils.CommonUtils;
import com.seldanix.utils.Validator;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;

public class RongOcrTextFragment extends BaseFragment implements View.OnClickListener {

    private Button againWarrantyBtn;
    private LinearLayout contentRel;
    private LinearLayout barLinear;
    private TextView WarrantyText;
    private ProgressBar WarrantyBar;
    private EditText vname;
    private EditText videntity;
    private View loading_layout_barbox;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_rongocr_text, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        // init must run first because network() uses the views that init looks up.
        network();
    }

    private void init() {
        View view = getView();

        contentRel = ((LinearLayout) view.findViewById(R.id.loading_layout_contentRel));
        loading_layout_barbox = view.findViewById(R.id.loading_layout_barbox);
        barLinear = ((LinearLayout) view.findViewById(R.id.loading_layout_barLinear));
        WarrantyText = ((TextView) view.findViewById(R.id.loading_layout_WarrantyText));
        WarrantyBar = ((ProgressBar) view.findViewById(R.id.loading_layout_WarrantyBar));
        againWarrantyBtn = ((Button) view.findViewById(R.id.loading_layout_againWarrantyBtn));
        againWarrantyBtn.setOnClickListener(this);
        vname = (EditText) view.findViewById(R.id.vname);
        videntity = (EditText) view.findViewById(R.id.videntity);

        view.findViewById(R.id.vcommit).setOnClickListener(this);

        // Back here finishes the whole activity rather than stepping to an earlier fragment.
        view.findViewById(R.id.vbackbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Pre-filling keeps the earlier values when the flow returns here after a failed upload.
        OcrObject ocrObject = ((RongOcrEntryActivity) getActivity()).getOcrObject();
        if (ocrObject != null) {
            videntity.setText(ocrObject.identity);
            vname.setText(ocrObject.name);
        }

    }

    private void network() {
        // 第一次设置
        contentRel.setVisibility(View.GONE);
        // Hides the form and shows the progress area with spinner and status text. The same state
        // is set on the first run and on each retry.
        barLinear.setVisibility(View.VISIBLE);
        loading_layout_barbox.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);
        WarrantyText.setText("正在联网授权中...");
        WarrantyBar.setVisibility(View.VISIBLE);
        // The license fetch runs off the UI thread, and all view changes return through
        // UIAuthState.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String licenseName = "13213214321424";

                Manager manager = new Manager(getActivity());
                IDCardQualityLicenseManager legalLicenseManager = new IDCardQualityLicenseManager(
                        getActivity());
                manager.registerLicenseManager(legalLicenseManager);

                // 从网络获取授权
                manager.takeLicenseFromNetwork(licenseName);

                Log.w("ceshi", "contextStr====" + manager.getContext(licenseName));

                Log.w("ceshi", "idCardLicenseManager.checkCachedLicense()===" + legalLicenseManager.checkCachedLicense());
                // A positive value from checkCachedLicense counts as authorised. Zero or a
                // negative value shows the failure state.
                if (legalLicenseManager.checkCachedLicense() > 0) {
                    UIAuthState(true);
                } else {
                    UIAuthState(false);
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread, so the view changes are posted to the UI thread. Nothing is
     * posted once the user has left the screen.
     */
    private void UIAuthState(final boolean isSuccess) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authState(isSuccess);
            }
        });
    }

    /**
     * Success hides the whole progress area and shows the form. Failure keeps the area visible,
     * hides the spinner, shows the retry button and replaces the status text.
     */
    private void authState(boolean isSuccess) {
        if (isSuccess) {
            loading_layout_barbox.setVisibility(View.GONE);
            barLinear.setVisibility(View.GONE);
            WarrantyBar.setVisibility(View.GONE);
            againWarrantyBtn.setVisibility(View.GONE);
            contentRel.setVisibility(View.VISIBLE);
        } else {
            loading_layout_barbox.setVisibility(View.VISIBLE);
            barLinear.setVisibility(View.VISIBLE);
            WarrantyBar.setVisibility(View.GONE);
            againWarrantyBtn.setVisibility(View.VISIBLE);
            contentRel.setVisibility(View.GONE);
            WarrantyText.setText("联网授权失败！请检查网络或找服务商");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_layout_againWarrantyBtn:
                // Retry reruns the full fetch, starting a new thread each time.
                network();
                break;
            case R.id.vcommit:
                doCommit();
                break;
        }
    }

    private void doCommit() {
        // Both values are trimmed, so a name of only spaces counts as empty.
        String name = vname.getText().toString().trim();
        String identity = videntity.getText().toString().trim();

        if (name.length() == 0) {
            CommonUtils.toast("请填写姓名");
            return;
        }

        // The validator returns OK_CHECK on a pass. Any other return value is itself the message
        // shown to the user.
        String checkResult = Validator.checkIDcard(identity);
        if (!Validator.OK_CHECK.equals(checkResult)) {
            CommonUtils.toast(checkResult);
            return;
        }

        // If the host is not the entry activity, commit does nothing after the checks pass.
        if (getActivity() instanceof RongOcrEntryActivity) {
            OcrObject object = new OcrObject();
            object.name = name;
            object.identity = identity;
            ((RongOcrEntryActivity) getActivity()).setOcrObject(object);
            // The object is stored before the switch so the card fragment can read it when it
            // uploads.
            RongOcrEntryActivity.replaceOcrIDcardFragment(getActivity());
        }
    }
}
