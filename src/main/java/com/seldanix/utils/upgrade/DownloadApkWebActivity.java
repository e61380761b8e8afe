package com.seldanix.utils.upgrade;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.seldanix.BaseActivity;

/**
 * Downloads the package named by "KEY_UPGRADE_DOWNLOAD_URL" under a progress dialog, then asks
 * to install it.
 */
public class DownloadApkWebActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new UpgradeAppUtils.ApkDownloadUpdate(this)
                .execute(getIntent().getStringExtra("KEY_UPGRADE_DOWNLOAD_URL"));
    }
}
