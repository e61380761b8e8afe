/*
 * Shows the liveness success layout, with no logic of its own beyond the header, where the back
 * box finishes the activity.
 */
package com.seldanix.borrower.activity.rongocr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.seldanix.BaseActivity;
import com.seldanix.R;

public class RongLiveResultSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ronglive_result);
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        // Only the base setup runs; nothing in the layout is bound here.
        super.initViews();

    }

}
