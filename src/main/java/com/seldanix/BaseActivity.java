package com.seldanix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.seldanix.utils.ActivityController;

/**
 * Base of every screen. Each one is registered with ActivityController when created. Setting a
 * layout binds the header (vtitle and vbackbox, null where the layout has none) through initHeader
 * and then the screen's own views through initViews, so onCreate can use them right after
 * setContentView.
 */
public class BaseActivity extends FragmentActivity {

    protected TextView vtitle;
    protected View vbackbox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityController.me().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initHeader();
        initViews();
    }

    protected void initHeader() {
        vtitle = (TextView) findViewById(R.id.vtitle);
        vbackbox = findViewById(R.id.vbackbox);
    }

    public void initViews() {
    }
}
