/*
 * Shows the result of a location permission request. The extras of the launching intent choose one
 * of two panels, and the back box in the header finishes the activity. initViews looks up both
 * panels, which are then toggled in onCreate.
 */
package com.seldanix.borrower.activity.userlocation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.seldanix.BaseActivity;
import com.seldanix.R;

public class UserLocationActivity extends BaseActivity {

    private RelativeLayout vlocationSuccess;
    private RelativeLayout vlocationFailure;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlocation);
        Intent intent = getIntent();
        if (intent != null) {
            // Only the presence of each key is checked, so its value is ignored. If both keys are
            // present, the success panel wins, and with neither key the layout's own visibility
            // stays.
            if (intent.hasExtra("KEY_PERM_SUCCESS")) {
                vlocationSuccess.setVisibility(View.VISIBLE);
                vlocationFailure.setVisibility(View.GONE);
            } else if (intent.hasExtra("KEY_PERM_FAILURE")) {
                vlocationSuccess.setVisibility(View.GONE);
                vlocationFailure.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vbackbox.setVisibility(View.VISIBLE);
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        vlocationFailure = (RelativeLayout) findViewById(R.id.vlocation_failure);
        vlocationSuccess = (RelativeLayout) findViewById(R.id.vlocation_success);
    }

}
