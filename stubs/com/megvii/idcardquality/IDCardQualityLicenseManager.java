/*
 * Stand-in for the Megvii SDK's ID-card licence (outside code that no registry serves). The licence
 * server always refuses, so no licence is ever cached.
 */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.Manager;

public class IDCardQualityLicenseManager implements Manager.LicenseManager {
    public IDCardQualityLicenseManager(Context context) {
    }

    /** The licence's expiry time when one is cached; never, here. */
    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
