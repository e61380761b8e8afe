package com.seldanix.borrower.model;

import com.seldanix.dto.response.body.AppInitResponseBody;

/**
 * Holds what the app fetched at start for the rest of the session.
 */
public class CacheManager {
    final static CacheManager instance = new CacheManager();
    private AppInitResponseBody appInitResponseBody;

    private CacheManager() {
    }

    public static CacheManager me() {
        return instance;
    }

    public AppInitResponseBody getAppInitResponseBody() {
        return appInitResponseBody;
    }

    public void setAppInitResponseBody(AppInitResponseBody appInitResponseBody) {
        this.appInitResponseBody = appInitResponseBody;
    }
}
