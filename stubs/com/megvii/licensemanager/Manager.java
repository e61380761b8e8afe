/*
 * Stand-in for the Megvii SDK's licence manager (outside code that no registry serves). It stands
 * for the licence server, which always refuses: no licence is ever taken, so every registered
 * manager's checkCachedLicense() stays at 0.
 */
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {
    /** What the ID-card and liveness licence managers have in common. */
    public interface LicenseManager {
        long checkCachedLicense();
    }

    public Manager(Context context) {
    }

    public void registerLicenseManager(LicenseManager licenseManager) {
    }

    /** The licence server refuses, so nothing is cached. */
    public void takeLicenseFromNetwork(String uuid) {
    }

    /** The request context for that id: only the id itself here. */
    public String getContext(String uuid) {
        return uuid;
    }
}
