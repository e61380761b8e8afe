package com.seldanix;

import android.app.Application;

public class LydApplication extends Application {
    private static LydApplication instance;

    public static LydApplication me() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
